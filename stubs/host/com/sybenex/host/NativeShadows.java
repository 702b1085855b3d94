/*
 * Stand-ins for the engine's native side: Robolectric shadows of the bridges' native methods,
 * which the engine's native library implements in a game. Each hands what it gets to the engine
 * stand-in. Listed in src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import com.sybenex.android.mop.unreal.NcAuthUnreal;
import com.sybenex.android.mop.unreal.NcBackupAuthUnreal;
import com.sybenex.android.mop.unreal.NcPlatformSdkUnreal;
import com.sybenex.android.mop.unreal.NcUserUnreal;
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
}
