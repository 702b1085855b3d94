package com.sybenex.sdk.community.live.api.response.model;

/**
 * A chat colour a user can pick ("#rrggbb").
 */
public class ThemeColorInfo {
    public String themeColor;
}
