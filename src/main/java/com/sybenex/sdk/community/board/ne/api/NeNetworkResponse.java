package com.sybenex.sdk.community.board.ne.api;

import org.json.JSONObject;

/**
 * The outcome of one work: the HTTP response (or null), its text, the error code (0 without an
 * error; the servers' "error" field of a refused request, or the SDK's own code) and the result read
 * from the text.
 */
public class NeNetworkResponse<T> {
    public String responseText;
    public int errorCode;
    public T result;
    private final NeWork<T> neApiWork;
    private final NeResponseWrapper response;

    public NeNetworkResponse(NeWork<T> neApiWork, NeResponseWrapper response) {
        this.neApiWork = neApiWork;
        this.response = response;
        if (response != null) {
            responseText = response.responseText();
            if (!response.isSuccess()) {
                try {
                    errorCode = new JSONObject(responseText).optInt("error", 0);
                } catch (Exception e) {
                    // not the servers' error format
                }
            }
        }
    }

    public NeWork<T> getNeApiWork() {
        return neApiWork;
    }

    public NeResponseWrapper getResponse() {
        return response;
    }

    public String getResponseText() {
        return responseText;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
