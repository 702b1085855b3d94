package com.sybenex.android.mop;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the game's callbacks that the SDK answers later, from another screen: one callback
 * per CallbackId. Unlike InternalCallbackHelper, a lookup leaves the callback registered.
 */
public class CallbackHelper {
    private static CallbackHelper mInstance = null;

    public enum CallbackId {
        Login,
        WebLogout,
        ShowAgreement
    }

    private final Map<CallbackId, NcCallback> mCallbacks = new HashMap<>();

    private CallbackHelper() {
    }

    public static synchronized CallbackHelper get() {
        if (mInstance == null) {
            mInstance = new CallbackHelper();
        }
        return mInstance;
    }

    public synchronized NcCallback getCallback(CallbackId callbackId) {
        return mCallbacks.get(callbackId);
    }

    public synchronized void registerCallback(CallbackId callbackId, NcCallback callback) {
        mCallbacks.put(callbackId, callback);
    }

    public synchronized void unregisterCallback(CallbackId callbackId) {
        mCallbacks.remove(callbackId);
    }
}
