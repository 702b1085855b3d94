package com.sybenex.sdk.community.ui.board.ui.home;

/**
 * A banner of the home feed: its image, the link it opens, and whom it shows to (the stores by
 * upper-case platform name, and the build age or "ALL").
 */
public class BHomeBanner {
    public String imageUrl;
    public String link;
    public String age;
    public String[] store;
}
