package com.sybenex.sdk.community.board.ne.api;

/**
 * Receives a work's response, on the main thread unless the request asked for the background.
 */
public interface NeNetworkCallBack<T> {
    void onResult(NeNetworkResponse<T> response);
}
