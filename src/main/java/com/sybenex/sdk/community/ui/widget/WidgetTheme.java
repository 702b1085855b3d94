package com.sybenex.sdk.community.ui.widget;

/**
 * A menu item's look: the name of its icon drawable, looked up by name so a game may ship its own
 * drawable under the same name.
 */
public class WidgetTheme {

    public String icon;

    public WidgetTheme(String icon) {
        this.icon = icon;
    }

    public static WidgetTheme communityIcon() {
        return new WidgetTheme("nc2_widget_ic_community");
    }

    public static WidgetTheme guideBookIcon() {
        return new WidgetTheme("nc2_widget_ic_guide");
    }

    public static WidgetTheme serverBoard() {
        return new WidgetTheme("nc2_widget_ic_server_board");
    }

    public static WidgetTheme calendarIcon() {
        return new WidgetTheme("nc2_widget_ic_calendar");
    }

    public static WidgetTheme writeIcon() {
        return new WidgetTheme("nc2_widget_ic_write");
    }

    public static WidgetTheme screenCaptureIcon() {
        return new WidgetTheme("nc2_widget_ic_capture");
    }

    public static WidgetTheme screenRecordIcon() {
        return new WidgetTheme("nc2_widget_ic_record");
    }

    public static WidgetTheme removeIcon() {
        return new WidgetTheme("nc2_widget_ic_remove");
    }

    public static WidgetTheme powerAchievement() {
        return new WidgetTheme("nc2_widget_ic_achievement");
    }
}
