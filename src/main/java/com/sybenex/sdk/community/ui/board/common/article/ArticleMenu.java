/*
 * Lists the actions an article's menu can offer, each holding the string resource id of its label
 * for display.
 */
package com.sybenex.sdk.community.ui.board.common.article;

import com.sybenex.sdk.community.ui.R;

/**
 * The entries of an article's menu, each with its label.
 */
public enum ArticleMenu {
    REFRESH(R.string.nc2_article_menu_refresh),
    REPORT(R.string.nc2_article_menu_report),
    URL_COPY(R.string.nc2_article_menu_url_copy),
    MODIFY(R.string.nc2_article_menu_modify),
    DELETE(R.string.nc2_article_menu_delete);

    private final int label;

    ArticleMenu(int label) {
        this.label = label;
    }

    public int getLabel() {
        return label;
    }
}
