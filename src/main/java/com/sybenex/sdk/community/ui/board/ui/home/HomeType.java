package com.sybenex.sdk.community.ui.board.ui.home;

public enum HomeType {
    BANNER,
    PROFILE,
    PROFILE_CALENDAR,
    LIST,
    LIST_THUMBNAIL,
    IMAGE1,
    IMAGE2;

    /**
     * Compares the upper-cased input with each constant name. Any unrecognized value yields LIST,
     * never null, so callers always get a constant.
     */
    public static HomeType of(String type) {
        if (type.toUpperCase().equals(BANNER.toString())) {
            return BANNER;
        } else if (type.toUpperCase().equals(PROFILE.toString())) {
            return PROFILE;
        } else if (type.toUpperCase().equals(PROFILE_CALENDAR.toString())) {
            return PROFILE_CALENDAR;
        } else if (type.toUpperCase().equals(LIST.toString())) {
            return LIST;
        } else if (type.toUpperCase().equals(LIST_THUMBNAIL.toString())) {
            return LIST_THUMBNAIL;
        } else if (type.toUpperCase().equals(IMAGE1.toString())) {
            return IMAGE1;
        } else if (type.toUpperCase().equals(IMAGE2.toString())) {
            return IMAGE2;
        } else return LIST;
    }
}
