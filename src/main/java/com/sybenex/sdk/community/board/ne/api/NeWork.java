/*
 * One unit of network work: it carries the request, converts the response into a T and decides
 * whether processing must pause. When it must, onPauseInternal keeps the async handler and calls
 * onPause. A later resumeWork or stop forwards to that handler once and clears it, so repeating
 * either call does nothing. The common-error hooks default to reporting no error and taking no
 * action.
 */
package com.sybenex.sdk.community.board.ne.api;

import android.os.Handler;

import com.sybenex.sdk.community.board.ne.internal.NeAsyncHandler;

public abstract class NeWork<T> {

    public NeRequest neRequest;
    public Handler mainThreadHandler;
    private NeAsyncHandler neAsyncHandler;

    public NeWork(NeRequest neRequest) {
        this.neRequest = neRequest;
    }

    public abstract T convert(NeNetworkResponse<T> response);

    public void doInCommonError(NeNetworkResponse<T> response) {
    }

    public boolean hasCommonError(NeNetworkResponse<T> response) {
        return false;
    }

    public abstract boolean isNeedPause(NeNetworkResponse<T> response);

    public abstract void onPause();

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public NeRequest getNeRequest() {
        return neRequest;
    }

    public NeAsyncHandler getNeAsyncHandler() {
        return neAsyncHandler;
    }

    public void onPauseInternal(NeAsyncHandler neAsyncHandler) {
        this.neAsyncHandler = neAsyncHandler;
        onPause();
    }

    public void resumeWork() {
        if (neAsyncHandler != null) {
            neAsyncHandler.resumeWork();
        }
        neAsyncHandler = null;
    }

    public void stop() {
        if (neAsyncHandler != null) {
            neAsyncHandler.stopWorks();
        }
        neAsyncHandler = null;
    }
}
