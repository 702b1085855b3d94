/*
 * Reports whether an optional SDK is present at runtime by trying to load one known class for each
 * name; a failed load means absent. The live SDK also needs RuntimeEnvironment.LIVE_ENABLE and a
 * non-empty LIME_URL before its class is tried.
 */
package com.sybenex.sdk.community.ui.iu;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SdkBridge {

    public static final String BOARD = "board";
    public static final String MOP = "mopSdk";
    public static final String LIVE = "live";

    /**
     * Source-only marker for parameters that take one of the three name constants above; the
     * compiler discards it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SDK {
    }

    /**
     * Check if SDK is included in the build<br>
     *
     * @param sdk "mopSdk" for mop sdk, "board" for board sdk, "live" for live sdk
     * @return if it's found or not
     */
    public static boolean hasSdk(@SDK String sdk) {

        // A null name throws NullPointerException from the string switch; any name other than the
        // three constants returns false.
        switch (sdk) {
            case MOP:
                try {
                    Class.forName("com.sybenex.android.mop.NcPlatformSdk");
                    return true;
                } catch (ClassNotFoundException e) {
                }
                break;
            case BOARD:
                try {
                    Class.forName("com.sybenex.sdk.community.board.CommunityBoard");
                    return true;
                } catch (ClassNotFoundException e) {
                }
                break;
            case LIVE:
                if (RuntimeEnvironment.LIVE_ENABLE && !TextUtils.isEmpty(RuntimeEnvironment.LIME_URL)) {

                    try {
                        Class.forName("com.sybenex.sdk.community.live.CommunityLive");
                        return true;
                    } catch (ClassNotFoundException e) {
                    }
                }
                break;
            default:
                return false;
        }

        return false;
    }
}
