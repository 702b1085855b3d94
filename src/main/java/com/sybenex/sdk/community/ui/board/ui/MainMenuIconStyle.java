package com.sybenex.sdk.community.ui.board.ui;

/**
 * The style of the main menu's icons, named by the theme's iconStyle code. An icon's drawable is
 * "ic_ncc_&lt;prefix&gt;_&lt;type postfix&gt;".
 */
public enum MainMenuIconStyle {
    BASIC_LINE("0", "line");

    public final String code;
    public final String prefix;

    MainMenuIconStyle(String code, String prefix) {
        this.code = code;
        this.prefix = prefix;
    }

    /** The style with the given code or name; an unknown one is the line style. */
    public static MainMenuIconStyle get(String codeOrName) {
        for (MainMenuIconStyle style : values()) {
            if (style.code.equals(codeOrName) || style.name().equalsIgnoreCase(codeOrName)) {
                return style;
            }
        }
        return BASIC_LINE;
    }
}
