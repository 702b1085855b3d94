package com.sybenex.sdk.community.ui.board.ui.home;

/**
 * A home list card and its entries, both of this one shape: a card has a title, a "more" link and
 * its entries in data; an entry has a title, link, writer (a name, or an emoticon image URL) and
 * thumbnail.
 */
public class BHomeList {
    public String title;
    public String link;
    public String writer;
    public String thumbnailUrl;
    public boolean isVideo;
    public BHomeList[] data;
}
