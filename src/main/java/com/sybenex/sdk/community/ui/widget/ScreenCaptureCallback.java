package com.sybenex.sdk.community.ui.widget;

/**
 * The game captures the screen itself, at once: the path of the image it saved, or an empty one
 * when the capture failed.
 */
public interface ScreenCaptureCallback {
    String getCapturedImagePath();
}
