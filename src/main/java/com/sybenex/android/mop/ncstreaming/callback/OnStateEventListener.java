package com.sybenex.android.mop.ncstreaming.callback;

/**
 * Told each time the streaming connection changes state (NcYetiStreaming.STATE_*).
 */
public interface OnStateEventListener {

    void onStateEvent(int code);
}
