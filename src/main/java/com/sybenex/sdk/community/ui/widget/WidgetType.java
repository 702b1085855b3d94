package com.sybenex.sdk.community.ui.widget;

/**
 * The kind of a widget menu item, which picks its action in Nc2WidgetExtensionWrapper.
 */
public enum WidgetType {
    OPEN_COMMUNITY,
    CAPTURE,
    VIDEO_CAPTURE,
    SHARE_IMAGE,
    ACHIEVEMENT,
    OPEN_BROADCASTER,
    WIDGET_FUNCTION
}
