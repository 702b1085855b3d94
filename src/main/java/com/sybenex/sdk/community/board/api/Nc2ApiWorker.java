/*
 * Deprecated unit of work for the handler queue: doInBackground performs the request and its
 * callback receives the result.
 */
package com.sybenex.sdk.community.board.api;

/**
 * API Call 내용
 */
@Deprecated
public abstract class Nc2ApiWorker {
    private Nc2ApiCallback apiCallback;

    public Nc2ApiWorker(Nc2ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
    }
    abstract public <T> Nc2ApiResponse<T> doInBackground();
    public Nc2ApiCallback getApiCallback() {
        return apiCallback;
    }
}
