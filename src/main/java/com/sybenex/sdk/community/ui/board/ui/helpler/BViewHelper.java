package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.text.Html;
import android.text.TextUtils;

/**
 * Text helpers of the board's views.
 */
public class BViewHelper {

    /**
     * A title as a text view shows it: markup tags (a title may carry &lt;b&gt; or an entity) are
     * rendered, plain text stays as it is; null is empty.
     */
    public static CharSequence textViewTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.indexOf('<') < 0 && text.indexOf('&') < 0) {
            return text;
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
