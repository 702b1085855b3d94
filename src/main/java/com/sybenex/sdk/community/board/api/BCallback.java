package com.sybenex.sdk.community.board.api;

/**
 * Receives the result of a board call that has no HTTP response of its own.
 */
public interface BCallback<T> {
    void onResult(BResponse<T> response);
}
