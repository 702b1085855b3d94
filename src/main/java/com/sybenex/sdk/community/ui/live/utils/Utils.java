package com.sybenex.sdk.community.ui.live.utils;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;

/**
 * Whether the community's live features are on: watching needs live enabled, going on air also
 * the live beta that LiveUI.preConditionIdentify grants.
 */
public class Utils {
    public static boolean enableSpecatator() {
        return RuntimeEnvironment.LIVE_ENABLE;
    }

    public static boolean enableOnAir() {
        return RuntimeEnvironment.LIVE_ENABLE && RuntimeEnvironment.LIVE_BETA_ENABLE;
    }
}
