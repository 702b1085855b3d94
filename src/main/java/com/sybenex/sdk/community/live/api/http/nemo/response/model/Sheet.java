package com.sybenex.sdk.community.live.api.http.nemo.response.model;

/**
 * A sheet of stickers, with the tab images of the emoticon book.
 */
public class Sheet {
    public String id;
    public String name;
    public Attribute attribute;

    public static class Attribute {
        public String tabOnImg;
        public String tabOffImg;
    }
}
