package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.ui.iu.uri.IUri;

/**
 * What a main menu entry opens, which picks its icon. A menu entry names its type, or else its link
 * tells it.
 */
public enum MainMenuIconType {
    Home("home"),
    Board("board"),
    Group("group"),
    My("my"),
    Alarm("alarm"),
    Search("search"),
    Calendar("calendar"),
    Event("event"),
    Live("live"),
    Cs("cs"),
    Setting("setting"),
    Link("link");

    public final String postfix;

    MainMenuIconType(String postfix) {
        this.postfix = postfix;
    }

    /** The postfix of the type named so (any case); an unknown name is a board. */
    public static String resourcePostfix(String iconType) {
        for (MainMenuIconType type : values()) {
            if (type.name().equalsIgnoreCase(iconType) || type.postfix.equalsIgnoreCase(iconType)) {
                return type.postfix;
            }
        }
        return Board.postfix;
    }

    /** The postfix for what the link opens: an outside link, or the screen its host names. */
    public static String findTypePostfix(String link) {
        if (TextUtils.isEmpty(link)) {
            return Board.postfix;
        }
        if (IUri.isExternalLink(link)) {
            return Link.postfix;
        }
        IUri.Host host = IUri.getHost(Uri.parse(link));
        if (host == null) {
            return Board.postfix;
        }
        switch (host) {
            case Home:
                return Home.postfix;
            case Group:
                return Group.postfix;
            case My:
            case Profile:
                return My.postfix;
            case Alarm:
                return Alarm.postfix;
            case Search:
                return Search.postfix;
            case Calendar:
            case Schedules:
                return Calendar.postfix;
            case Event:
                return Event.postfix;
            case Live:
                return Live.postfix;
            case Cs:
                return Cs.postfix;
            case Setting:
                return Setting.postfix;
            case Webview:
            case External:
                return Link.postfix;
            default:
                return Board.postfix;
        }
    }
}
