package com.sybenex.android.mop;

/**
 * The callback of every asynchronous SDK call: it receives the call's NcResult once.
 */
public interface NcCallback {
    void onCompleted(NcResult result);
}
