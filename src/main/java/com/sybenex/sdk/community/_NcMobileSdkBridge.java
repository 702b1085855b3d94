package com.sybenex.sdk.community;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcGoogleAchievement;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcUtil;
import com.sybenex.sdk.community.board.session.OnRefreshedSession;
import com.sybenex.sdk.community.internal._InternalCallback;

import org.json.JSONObject;

/**
 * Joins the community SDK to the mobile SDK (NcPlatformSdk) in the same app: its app id, signature
 * and version, the advertising id and the login session.
 */
public class _NcMobileSdkBridge {

    /** True once the game has initialized the mobile SDK. */
    public static boolean hasNcMobileSdk() {
        return NcPlatformSdk.isInitialized();
    }

    public static void assertHasNcMobileSdk() {
        if (!hasNcMobileSdk()) {
            throw new IllegalStateException("NcPlatformSdk is not initialized: call NcPlatformSdk.initialize first.");
        }
    }

    public static String getAppId() {
        return NcPlatformSdk.getAppId();
    }

    public static String getAppSignature() {
        return NcPlatformSdk.getAppSignature();
    }

    public static String getAppVersion() {
        return NcPlatformSdk.getAppVersion();
    }

    /** The advertising id, "" when the device has none, null when the lookup fails. */
    public static void getAdid(Context context, final _InternalCallback<String> callback) {
        NcUtil.getAdvertisingId(context, result -> callback.onResult(
                result.isSucceed() ? result.getData().optString("adid", "") : null));
    }

    /** The mobile SDK's login session, or null without one. */
    public static String session() {
        JSONObject session = NcAuth.getCurrentSession();
        return session == null ? null : session.optString("session", null);
    }

    /** Has the mobile SDK verify (and so refresh) its session. */
    public static void verifySession(final OnRefreshedSession onRefreshedSession) {
        NcAuth.verifySession(result -> {
            if (result.isSucceed()) {
                onRefreshedSession.onSuccess();
            } else {
                onRefreshedSession.onFail();
            }
        });
    }

    /** How the achievements screen ended, for the widget's toast. */
    public enum AchievementsResult {
        SUCCESS,
        ERROR_ON_CONTENTS,
        UNABLE_GOOGLE_PLAY_GAME_SERVICE
    }

    public interface OnShowAchievementsListener {
        void onResult(AchievementsResult code);
    }

    /** Shows Google Play Games' achievements through the mobile SDK. */
    public static void showAchievements(Activity activity, final OnShowAchievementsListener listener) {
        NcGoogleAchievement.showAchievements(activity, result -> {
            if (result.isSucceed()) {
                listener.onResult(AchievementsResult.SUCCESS);
            } else if (result.getError().optInt(NcError.KEY_ERROR) == NcError.Error.SERVICE_UNAVAILABLE.getErrorCode()) {
                listener.onResult(AchievementsResult.UNABLE_GOOGLE_PLAY_GAME_SERVICE);
            } else {
                listener.onResult(AchievementsResult.ERROR_ON_CONTENTS);
            }
        }, null);
    }
}
