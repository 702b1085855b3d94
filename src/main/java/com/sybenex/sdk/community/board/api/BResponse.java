package com.sybenex.sdk.community.board.api;

/**
 * A plain result; a null result means the call failed.
 */
public class BResponse<T> implements IResponse {
    public T result;

    public BResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }
}
