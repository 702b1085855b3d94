package com.sybenex.sdk.community.ui.board.ui.home;

/**
 * One section of the home feed, as the "sdk_home" bucket lists it: its type (a HomeType name), the
 * bucket alias its content comes from, and its review visibility ("HIDE" while on review,
 * "PRIVATE" otherwise). The feed pairs two adjacent non-banner sections into one row.
 */
public class BHome {
    public String type;
    public String alias;
    public String onReview;
    /** The section shown beside this one in a two-column row; set by the feed, not the bucket. */
    public transient BHome pair;
}
