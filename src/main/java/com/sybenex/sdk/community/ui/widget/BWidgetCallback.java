package com.sybenex.sdk.community.ui.widget;

/**
 * What the game learns of its widget (set through WidgetConfig.Builder.setbWidgetCallback).
 */
public interface BWidgetCallback {
    void onChangeStatus(Nc2WidgetStatus status);

    /** The community view opened from the widget's menu closed, with its result code. */
    void onClosedCommunityView(int result);

    void onInvalidSession(BWidget widget);

    /** The widget closed: deleted by the user (true) or shut down (false). */
    void onShutdownWidget(boolean deleted);
}
