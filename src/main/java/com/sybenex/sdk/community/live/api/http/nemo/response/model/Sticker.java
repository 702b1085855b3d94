package com.sybenex.sdk.community.live.api.http.nemo.response.model;

import java.util.List;

/**
 * A sticker: its media, one per type (gif, png), each with its image and thumbnail.
 */
public class Sticker {
    public String id;
    public String sheetId;
    public List<Media> media;

    public static class Media {
        public String type;
        public String url;
        public String thumbnail;
    }
}
