package com.sybenex.sdk.community.ui.widget;

/**
 * What a menu item does inside the widget: open the write form, or delete the widget.
 */
public enum Nc2WidgetFunctionType {
    WRITE,
    DELETE
}
