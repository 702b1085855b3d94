package com.sybenex.sdk.community.internal;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds at most one callback per CallbackId until its result comes: the helper activities
 * (runtime permission, screen capture) answer the code that started them through this registry.
 */
public class _InternalCallbackHelper {

    public enum CallbackId {
        REQUEST_RUNTIME_PERMISSION,
        REQUEST_SCREEN_CAPTURE
    }

    private static final _InternalCallbackHelper instance = new _InternalCallbackHelper();

    private final Map<CallbackId, _InternalCallback> callbacks = new EnumMap<>(CallbackId.class);

    private _InternalCallbackHelper() {
    }

    public static _InternalCallbackHelper get() {
        return instance;
    }

    /** A later registration replaces the earlier one; a null callback is ignored. */
    public synchronized void registerCallback(CallbackId id, _InternalCallback callback) {
        if (callback != null) {
            callbacks.put(id, callback);
        }
    }

    /** Hands the result to the registered callback once; without one it does nothing. */
    @SuppressWarnings("unchecked")
    public void executeCallback(CallbackId id, Object result) {
        _InternalCallback callback;
        synchronized (this) {
            callback = callbacks.remove(id);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
