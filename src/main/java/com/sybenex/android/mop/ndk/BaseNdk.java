package com.sybenex.android.mop.ndk;

/**
 * Holds the key that decrypts the configuration's policy key. The key lives in native code, as
 * the engine bridges' native methods do: the game's native library registers it.
 */
public class BaseNdk {
    public static native String getConfigPrivateKey();
}
