/*
 * Describes one menu entry: a label, a theme supplying the icon, and an action type, with an
 * optional uri or function type depending on which constructor built it; any field a constructor
 * does not take stays null.
 */
package com.sybenex.sdk.community.ui.widget;

public class WidgetItem {

    public String name;
    public WidgetTheme theme;
    public WidgetType type;
    public String uri;
    public Nc2WidgetFunctionType functionType;

    public WidgetItem(String name, WidgetTheme theme, WidgetType type) {
        this.name = name;
        this.theme = theme;
        this.type = type;
    }

    public WidgetItem(String name, WidgetTheme theme, WidgetType type, String uri) {
        this.name = name;
        this.theme = theme;
        this.type = type;
        this.uri = uri;
    }

    public WidgetItem(String name, WidgetTheme theme, WidgetType type, Nc2WidgetFunctionType functionType) {
        this.name = name;
        this.theme = theme;
        this.type = type;
        this.functionType = functionType;
    }
}
