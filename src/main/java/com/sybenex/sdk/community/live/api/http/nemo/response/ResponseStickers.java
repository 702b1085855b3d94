/*
 * Wraps the sticker list one level down, read as _embedded.stickers, and has no LimeResponse
 * result code.
 */
package com.sybenex.sdk.community.live.api.http.nemo.response;

import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;

import java.util.List;

/**
 * The stickers of one sheet.
 */
public class ResponseStickers {
    public Embedded _embedded;

    public static class Embedded {
        public List<Sticker> stickers;
    }
}
