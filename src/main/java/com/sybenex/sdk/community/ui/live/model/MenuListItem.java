package com.sybenex.sdk.community.ui.live.model;

/**
 * A menu row: an icon and a title. Rows are told apart by identity.
 */
public class MenuListItem {
    private final int iconDrawable;
    private String titleText;

    public MenuListItem(int iconDrawable, String titleText) {
        this.iconDrawable = iconDrawable;
        this.titleText = titleText;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
