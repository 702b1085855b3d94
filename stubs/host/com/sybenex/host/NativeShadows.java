/*
 * Stand-ins for the engine's native side: Robolectric shadows of the bridges' native methods,
 * which the engine's native library implements in a game. Each hands what it gets to the engine
 * stand-in. ShadowBaseNdk stands in for the game's native key holder. Listed in
 * src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import com.sybenex.android.mop.ndk.BaseNdk;
import com.sybenex.android.mop.unreal.NcAuthUnreal;
import com.sybenex.android.mop.unreal.NcBackupAuthUnreal;
import com.sybenex.android.mop.unreal.NcCampaignUnreal;
import com.sybenex.android.mop.unreal.NcConfigurationUnreal;
import com.sybenex.android.mop.unreal.NcCouponUnreal;
import com.sybenex.android.mop.unreal.NcDailyStampUnreal;
import com.sybenex.android.mop.unreal.NcExtraUnreal;
import com.sybenex.android.mop.unreal.NcFacebookAppEventLoggerUnreal;
import com.sybenex.android.mop.unreal.NcFacebookAuthUnreal;
import com.sybenex.android.mop.unreal.NcFacebookSdkUnreal;
import com.sybenex.android.mop.unreal.NcFacebookShareUnreal;
import com.sybenex.android.mop.unreal.NcFacebookUserUnreal;
import com.sybenex.android.mop.unreal.NcGoogleAchievementUnreal;
import com.sybenex.android.mop.unreal.NcGoogleAuthUnreal;
import com.sybenex.android.mop.unreal.NcGoogleLeaderboardUnreal;
import com.sybenex.android.mop.unreal.NcGoogleSdkUnreal;
import com.sybenex.android.mop.unreal.NcItemTradeUnreal;
import com.sybenex.android.mop.unreal.NcLoggerUnreal;
import com.sybenex.android.mop.unreal.NcMobileTradeV2Unreal;
import com.sybenex.android.mop.unreal.NcOneStorePaymentV2Unreal;
import com.sybenex.android.mop.unreal.NcPaymentV2Unreal;
import com.sybenex.android.mop.unreal.NcPlatformSdkUnreal;
import com.sybenex.android.mop.unreal.NcPushUnreal;
import com.sybenex.android.mop.unreal.NcSamsungPaymentUnreal;
import com.sybenex.android.mop.unreal.NcSecondaryAuthUnreal;
import com.sybenex.android.mop.unreal.NcShopUnreal;
import com.sybenex.android.mop.unreal.NcStorageUnreal;
import com.sybenex.android.mop.unreal.NcUserUnreal;
import com.sybenex.android.mop.unreal.NcUtilUnreal;
import com.sybenex.android.mop.unreal.NcYetiStreamingUnreal;
import com.sybenex.sdk.community.ges.CommunityLiveSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeShadows {

    @Implements(NcPlatformSdkUnreal.class)
    public static class ShadowNcPlatformSdkUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcPlatformSdkUnreal", "nativeCallback", callbackId, result);
        }

        @Implementation
        protected static void nativeWebViewEvent(String customData) {
            Engine.receive("NcPlatformSdkUnreal", "nativeWebViewEvent", "-", customData);
        }
    }

    @Implements(NcUtilUnreal.class)
    public static class ShadowNcUtilUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcUtilUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcPushUnreal.class)
    public static class ShadowNcPushUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcPushUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcConfigurationUnreal.class)
    public static class ShadowNcConfigurationUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcConfigurationUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcCampaignUnreal.class)
    public static class ShadowNcCampaignUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcCampaignUnreal", "nativeCallback", callbackId, result);
        }

        @Implementation
        protected static void nativeWebViewEvent(String result) {
            Engine.receive("NcCampaignUnreal", "nativeWebViewEvent", "-", result);
        }
    }

    @Implements(NcExtraUnreal.class)
    public static class ShadowNcExtraUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcExtraUnreal", "nativeCallback", callbackId, result);
        }
    }

    /**
     * The game's native library holds the configuration's private key; this stand-in hands the
     * one matching the stand-in configuration server's key pair.
     */
    @Implements(BaseNdk.class)
    public static class ShadowBaseNdk {
        @Implementation
        protected static String getConfigPrivateKey() throws Exception {
            return ConfigurationServer.privateKey();
        }
    }

    @Implements(NcSecondaryAuthUnreal.class)
    public static class ShadowNcSecondaryAuthUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcSecondaryAuthUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcYetiStreamingUnreal.class)
    public static class ShadowNcYetiStreamingUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcYetiStreamingUnreal", "nativeCallback", callbackId, result);
        }

        @Implementation
        protected static void nativeStateEvent(int code) {
            Engine.receive("NcYetiStreamingUnreal", "nativeStateEvent", "-", String.valueOf(code));
        }

        @Implementation
        protected static void nativeTextEvent(String commandId, String code) {
            Engine.receive("NcYetiStreamingUnreal", "nativeTextEvent", "-", commandId + " " + code);
        }

        @Implementation
        protected static void nativeTouchEvent(int type, float x, float y) {
            Engine.receive("NcYetiStreamingUnreal", "nativeTouchEvent", "-", type + " " + x + " " + y);
        }
    }

    @Implements(NcAuthUnreal.class)
    public static class ShadowNcAuthUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcAuthUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcUserUnreal.class)
    public static class ShadowNcUserUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcUserUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcBackupAuthUnreal.class)
    public static class ShadowNcBackupAuthUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcBackupAuthUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcLoggerUnreal.class)
    public static class ShadowNcLoggerUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcLoggerUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcShopUnreal.class)
    public static class ShadowNcShopUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcShopUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcCouponUnreal.class)
    public static class ShadowNcCouponUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcCouponUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcItemTradeUnreal.class)
    public static class ShadowNcItemTradeUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcItemTradeUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcMobileTradeV2Unreal.class)
    public static class ShadowNcMobileTradeV2Unreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcMobileTradeV2Unreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcStorageUnreal.class)
    public static class ShadowNcStorageUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcStorageUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcDailyStampUnreal.class)
    public static class ShadowNcDailyStampUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcDailyStampUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcPaymentV2Unreal.class)
    public static class ShadowNcPaymentV2Unreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcPaymentV2Unreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcSamsungPaymentUnreal.class)
    public static class ShadowNcSamsungPaymentUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcSamsungPaymentUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcOneStorePaymentV2Unreal.class)
    public static class ShadowNcOneStorePaymentV2Unreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcOneStorePaymentV2Unreal", "nativeCallback", callbackId, result);
        }
    }

    /** The media room natives of the Unity bridge; each payload is a JSON object of the arguments. */
    @Implements(CommunityLiveSupport.class)
    public static class ShadowCommunityLiveSupport {
        private static void receive(String method, Object... namesAndValues) {
            JSONObject payload = new JSONObject();
            try {
                for (int i = 0; i < namesAndValues.length; i += 2) {
                    payload.put((String) namesAndValues[i], namesAndValues[i + 1]);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Engine.receive("CommunityLiveSupport", method, "-", payload.toString());
        }

        @Implementation
        protected void nativeMediaRoomOnError(String domain, String uri, int error, String message) {
            receive("nativeMediaRoomOnError", "domain", domain, "uri", uri, "error", error, "message", message);
        }

        @Implementation
        protected void nativeMediaRoomOnStarted() {
            receive("nativeMediaRoomOnStarted");
        }

        @Implementation
        protected void nativeMediaRoomOnStopped() {
            receive("nativeMediaRoomOnStopped");
        }

        @Implementation
        protected void nativeOnReceivedStatsReports(String summary, String bwe, String token, String sendSSRC, String recvSSRC) {
            receive("nativeOnReceivedStatsReports", "summary", summary, "bwe", bwe, "token", token, "sendSSRC", sendSSRC, "recvSSRC", recvSSRC);
        }
    }

    @Implements(NcGoogleSdkUnreal.class)
    public static class ShadowNcGoogleSdkUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcGoogleSdkUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcGoogleAuthUnreal.class)
    public static class ShadowNcGoogleAuthUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcGoogleAuthUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcGoogleAchievementUnreal.class)
    public static class ShadowNcGoogleAchievementUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcGoogleAchievementUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcGoogleLeaderboardUnreal.class)
    public static class ShadowNcGoogleLeaderboardUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcGoogleLeaderboardUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcFacebookSdkUnreal.class)
    public static class ShadowNcFacebookSdkUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcFacebookSdkUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcFacebookAuthUnreal.class)
    public static class ShadowNcFacebookAuthUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcFacebookAuthUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcFacebookUserUnreal.class)
    public static class ShadowNcFacebookUserUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcFacebookUserUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcFacebookShareUnreal.class)
    public static class ShadowNcFacebookShareUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcFacebookShareUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcFacebookAppEventLoggerUnreal.class)
    public static class ShadowNcFacebookAppEventLoggerUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcFacebookAppEventLoggerUnreal", "nativeCallback", callbackId, result);
        }
    }

    /** The native callback of the community UI's Unity bridge (the game's plugin library registers it). */
    @Implements(className = "com.sybenex.sdk.community.ges.CommunityUISupport")
    public static class ShadowCommunityUISupport {
        @Implementation
        protected static void CommunityUISupportCallback(String message) {
            Engine.receive("CommunityUISupport", "CommunityUISupportCallback", "-", message);
        }
    }
}
