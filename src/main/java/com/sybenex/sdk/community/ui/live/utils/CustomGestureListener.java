/*
 * Subclasses override onSwipeDown; the default returns false, leaving the fling unhandled.
 */
package com.sybenex.sdk.community.ui.live.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a downward fling into onSwipeDown.
 */
public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts as down when its vertical drop exceeds its horizontal shift; when e1 is
        // null nothing fires.
        if (e1 != null && e2.getY() - e1.getY() > Math.abs(e2.getX() - e1.getX())) {
            return onSwipeDown();
        }
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }
}
