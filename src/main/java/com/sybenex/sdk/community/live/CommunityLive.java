package com.sybenex.sdk.community.live;

import com.sybenex.sdk.community.board.BuildConfig;

/**
 * The live module of the community SDK (rooms, chat and media). The board finds it by this
 * class's name; its version is the SDK's.
 */
public class CommunityLive {
    private static final String STRING_FORMAT_LIVE_VERSION = "Live Ver %s";

    public static String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDisplayVersion() {
        return String.format(STRING_FORMAT_LIVE_VERSION, BuildConfig.SDK_VERSION_NAME);
    }
}
