package com.sybenex.sdk.community.board;

/**
 * Hears the session errors (3100-3102, 3325) of the board's API calls (Nc2ApiHandler).
 */
public interface OnErrorSession {
    void onErrorSession(int error);
}
