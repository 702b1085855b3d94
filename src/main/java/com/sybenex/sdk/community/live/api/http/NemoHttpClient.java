/*
 * A lazily created singleton for the sticker server, with its base URL taken from
 * RuntimeEnvironment.NEMO_URL. Each method builds a plain GET request through the inherited url()
 * and call(), and its typed answer or error arrives on the main thread.
 */
package com.sybenex.sdk.community.live.api.http;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.live.api.http.nemo.response.ResponseStickers;
import com.sybenex.sdk.community.live.api.http.nemo.response.ResponseUserBook;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * The sticker server (RuntimeEnvironment.NEMO_URL): a character's emoticon book and the stickers
 * of a sheet, in one media type (gif or png).
 */
public class NemoHttpClient extends LiveHttpClient {
    private static NemoHttpClient instance;

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NemoHttpClient get() {
        if (instance == null) {
            instance = new NemoHttpClient();
        }
        return instance;
    }

    @Override
    protected String baseUrl() {
        return RuntimeEnvironment.NEMO_URL;
    }

    public void getUserBook(String characterId, String gameKey, String mediaType, MediaApiManager.RequestCallback<ResponseUserBook> callback) {
        // LinkedHashMap keeps the query in the order characterId, gameKey, mediaType; url() leaves
        // out any of them that is null.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("characterId", characterId);
        query.put("gameKey", gameKey);
        query.put("mediaType", mediaType);
        // No method is set on the builder, so OkHttp sends a GET, and no Authorization header is
        // added.
        call(new Request.Builder().url(url("nemo/v1.0/books", query)).build(), ResponseUserBook.class, callback);
    }

    public void getStickers(String sheetId, String mediaType, MediaApiManager.RequestCallback<ResponseStickers> callback) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("mediaType", mediaType);
        // sheetId is placed into the path exactly as written, between "sheets/" and "/stickers";
        // mediaType is the only query parameter.
        call(new Request.Builder().url(url("nemo/v1.0/sheets/" + sheetId + "/stickers", query)).build(), ResponseStickers.class, callback);
    }
}
