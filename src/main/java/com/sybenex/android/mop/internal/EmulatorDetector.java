/*
 * Checks fixed strings in android.os.Build fields and returns the first matching emulator type, or
 * null. The checks run in a set order, so a build that matches several is named by the first.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.os.Build;

/**
 * Tells from the build properties whether the app runs on a known Android emulator.
 */
public class EmulatorDetector {

    public enum EmulatorType {
        ANDROID_SDK("Android SDK"),
        GENYMOTION("Genymotion"),
        NOX("Nox"),
        BLUESTACKS("BlueStacks");

        private final String mEmulatorName;

        EmulatorType(String emulatorName) {
            mEmulatorName = emulatorName;
        }

        public String getEmulatorName() {
            return mEmulatorName;
        }
    }

    public static EmulatorDetector get(Context context) {
        return new EmulatorDetector();
    }

    /**
     * The emulator the build properties name, or null on a device.
     */
    public EmulatorType detect() {
        // This manufacturer test is case-sensitive, while the Nox and BlueStacks tests lower-case
        // the field first.
        if (Build.MANUFACTURER.contains("Genymotion")) {
            return EmulatorType.GENYMOTION;
        }
        if (Build.MODEL.toLowerCase().contains("nox") || Build.BOARD.toLowerCase().contains("nox")) {
            return EmulatorType.NOX;
        }
        if (Build.MODEL.toLowerCase().contains("bluestacks") || Build.MANUFACTURER.toLowerCase().contains("bluestacks")) {
            return EmulatorType.BLUESTACKS;
        }
        // Stock SDK images are tested last, so a Nox build whose fingerprint starts with generic,
        // for example, is reported as NOX.
        if (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.startsWith("sdk_gphone")) {
            return EmulatorType.ANDROID_SDK;
        }
        return null;
    }
}
