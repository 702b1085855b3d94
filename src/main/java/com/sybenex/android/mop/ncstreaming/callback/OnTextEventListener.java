package com.sybenex.android.mop.ncstreaming.callback;

/**
 * Told of each text input the viewer sends: the game's command id and the text.
 */
public interface OnTextEventListener {

    void onInputEvent(String commandId, String value);
}
