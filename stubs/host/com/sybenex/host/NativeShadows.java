/*
 * Stand-ins for the engine's native side: Robolectric shadows of the bridges' native methods,
 * which the engine's native library implements in a game. Each hands what it gets to the engine
 * stand-in. Listed in src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import com.sybenex.android.mop.unreal.NcOneStorePaymentV2Unreal;
import com.sybenex.android.mop.unreal.NcPaymentV2Unreal;
import com.sybenex.android.mop.unreal.NcPlatformSdkUnreal;
import com.sybenex.android.mop.unreal.NcSamsungPaymentUnreal;
import com.sybenex.android.mop.unreal.NcUtilUnreal;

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
}
