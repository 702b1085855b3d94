package com.sybenex.sdk.community.board.api;

/**
 * Receives a board API call's response, on the main thread.
 */
public interface Nc2ApiCallback<T> {
    void onResult(Nc2ApiResponse<T> response);
}
