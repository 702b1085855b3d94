package com.sybenex.sdk.community.ui.widget;

/**
 * The game captures the screen itself, later: the widget asks for it here, and the game hands the
 * image's path back through CommunityUI.Widget.postScreenShot.
 */
public interface AsyncScreenCaptureCallback {
    void callCaptureImage();
}
