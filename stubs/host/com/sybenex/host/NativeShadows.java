/*
 * Stand-ins for the engine's native side: Robolectric shadows of the bridges' native methods,
 * which the engine's native library implements in a game. Each hands what it gets to the engine
 * stand-in. Listed in src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import com.sybenex.android.mop.unreal.NcPlatformSdkUnreal;
import com.sybenex.android.mop.unreal.NcSecondaryAuthUnreal;
import com.sybenex.android.mop.unreal.NcUtilUnreal;
import com.sybenex.android.mop.unreal.NcYetiStreamingUnreal;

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
}
