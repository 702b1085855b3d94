/*
 * Shows an error message inside the content area, with an optional action button. The constructor
 * sets the text only for a non-empty message and shows the button only when a listener is given.
 * The navigation offers menu, home and BI, and a Back floating button appears only when the parent
 * can go back.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sybenex.sdk.community.ui.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BErrorContents extends BContentsView {
    public int layout() {
        return R.layout.board_view_error_on_contents;
    }

    public String getTitle() {
        return "";
    }

    protected Set<NavigationAttribute> navigationAttributes() {
        // This navigation set has no back attribute; returning is left to the Back floating button
        // below.
        return new HashSet(Arrays.asList(new NavigationAttribute[]{NavigationAttribute.NavigationMenu, NavigationAttribute.ToHome, NavigationAttribute.BI}));
    }

    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return parents().canGoBack() ? new HashSet(Arrays.asList(new BCommunityView.FloatingButton[]{BCommunityView.FloatingButton.Back})) : new HashSet();
    }

    public BErrorContents(BCommunityView boardMainView, String message, View.OnClickListener onClickListener) {
        super(boardMainView);
        // An empty or null message leaves the layout's default text in place.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) findViewById(R.id.nc2_view_error_on_contents_text)).setText(message);
        }
        if (onClickListener != null) {
            findViewById(R.id.nc2_view_error_on_contents_button).setVisibility(View.VISIBLE);
            findViewById(R.id.nc2_view_error_on_contents_button).setOnClickListener(onClickListener);
        }
    }
}
