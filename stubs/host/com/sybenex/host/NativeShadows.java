/*
 * Stand-ins for the engine's native side: Robolectric shadows of the bridges' native methods,
 * which the engine's native library implements in a game. Each hands what it gets to the engine
 * stand-in. Listed in src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import com.sybenex.android.mop.unreal.NcPlatformSdkUnreal;
import com.sybenex.android.mop.unreal.NcUtilUnreal;
import com.sybenex.android.mop.unreal.NcLoggerUnreal;
import com.sybenex.android.mop.unreal.NcExtraUnreal;
import com.sybenex.android.mop.unreal.NcShopUnreal;
import com.sybenex.android.mop.unreal.NcCouponUnreal;
import com.sybenex.android.mop.unreal.NcItemTradeUnreal;
import com.sybenex.android.mop.unreal.NcMobileTradeV2Unreal;
import com.sybenex.android.mop.unreal.NcStorageUnreal;
import com.sybenex.android.mop.unreal.NcDailyStampUnreal;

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

    @Implements(NcLoggerUnreal.class)
    public static class ShadowNcLoggerUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcLoggerUnreal", "nativeCallback", callbackId, result);
        }
    }

    @Implements(NcExtraUnreal.class)
    public static class ShadowNcExtraUnreal {
        @Implementation
        protected static void nativeCallback(String callbackId, String result) {
            Engine.receive("NcExtraUnreal", "nativeCallback", callbackId, result);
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
}
