package com.sybenex.sdk.community.ui.widget;

/**
 * The widget button's state, and the menu's opening and closing as BWidgetCallback reports them.
 */
public enum Nc2WidgetStatus {
    IDLE,
    OPENED_WIDGET_MENU,
    CLOSED_WIDGET_MENU,
    READY_TO_RECORDING,
    ON_GOING_RECORDING,
    ON_GOING_UPLOADING,
    ON_GOING_YOUTUBE_PROCESSING,
    COMPLETE_UPLOAD_VIDEO,
    HIDDEN_COMMUNITY_VIEW
}
