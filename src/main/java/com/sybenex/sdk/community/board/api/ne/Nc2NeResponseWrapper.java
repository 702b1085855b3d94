/*
 * Adapts an OkHttp Response, held as a plain Object, to NeResponseWrapper. Success means a
 * non-null response with a 2xx status, and responseText reads the body as a string.
 */
package com.sybenex.sdk.community.board.api.ne;

import com.sybenex.sdk.community.board.ne.api.NeResponseWrapper;

import okhttp3.Response;

public class Nc2NeResponseWrapper extends NeResponseWrapper {

    /**
     * Keeps the last text read. An OkHttp body can be consumed only once, so a later read that
     * throws returns this earlier value. It stays null if the response is null or the first read
     * fails.
     */
    String responseText = null;

    public Nc2NeResponseWrapper(Object response) {
        super(response);
    }

    @Override
    public boolean isSuccess() {
        if (response == null) {
            return false;
        }
        return ((Response)response).isSuccessful();
    }

    @Override
    public String responseText() {
        if (response != null) {
            try {
                responseText = ((Response)response).body().string();
            } catch (Exception e) {

            }
        }
        return responseText;
    }
}
