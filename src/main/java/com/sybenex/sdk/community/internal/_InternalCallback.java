package com.sybenex.sdk.community.internal;

/**
 * A result handed between two parts of the community SDK, registered in _InternalCallbackHelper.
 */
public interface _InternalCallback<T> {
    void onResult(T result);
}
