package com.sybenex.android.mop;

/**
 * Receives the custom values that a page in the SDK's web views sends to the game
 * (custom_value?values=...).
 */
public interface OnWebViewEventListener {
    void onCustomValueEvent(String customValue);
}
