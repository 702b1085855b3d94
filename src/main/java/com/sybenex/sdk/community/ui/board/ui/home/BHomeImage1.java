package com.sybenex.sdk.community.ui.board.ui.home;

/**
 * A one-image home card: title, link, writer (a name, or an emoticon image URL) and image.
 */
public class BHomeImage1 {
    public String title;
    public String link;
    public String writer;
    public String imageUrl;
    public boolean isVideo;
}
