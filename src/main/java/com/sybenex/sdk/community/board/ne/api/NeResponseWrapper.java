package com.sybenex.sdk.community.board.ne.api;

/**
 * Wraps the HTTP client's response (null when none came) for the generic work queue.
 */
public abstract class NeResponseWrapper {
    protected Object response;

    public NeResponseWrapper(Object response) {
        this.response = response;
    }

    public Object getResponse() {
        return response;
    }

    public abstract boolean isSuccess();

    public abstract String responseText();
}
