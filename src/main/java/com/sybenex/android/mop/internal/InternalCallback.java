package com.sybenex.android.mop.internal;

/**
 * A callback between two parts of the SDK, registered in InternalCallbackHelper. The arguments
 * depend on the CallbackId it is registered under.
 */
public interface InternalCallback {
    Object callback(Object... args);
}
