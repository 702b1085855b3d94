package com.sybenex.sdk.community.ui.iu;

/**
 * A top-level view of a window panel: it is offered the back key and decides which touches it
 * takes; the rest pass to the game beneath.
 */
public interface IUWindow {
    boolean onBackKeyPressed();

    boolean isConsumedTouchEvent(float x, float y);
}
