package com.sybenex.android.mop.ncstreaming.callback;

/**
 * Told of each touch the viewer makes: its MotionEvent action and where, in the game's input
 * coordinates.
 */
public interface OnTouchEventListener {

    void onTouchEvent(int type, float x, float y);
}
