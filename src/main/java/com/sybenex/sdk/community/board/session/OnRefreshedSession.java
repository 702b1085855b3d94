package com.sybenex.sdk.community.board.session;

/**
 * The answer of SessionProvider.refreshSession.
 */
public interface OnRefreshedSession {
    void onSuccess();

    void onFail();
}
