package com.sybenex.sdk.community.board.utils;

import android.text.Html;

/**
 * Text from the board's HTML (article titles): entities such as &amp;amp; turned back into characters.
 */
public class Nc2HtmlUtils {

    public static String unescape(String html) {
        return html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
