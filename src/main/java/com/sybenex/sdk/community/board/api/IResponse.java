package com.sybenex.sdk.community.board.api;

/**
 * A result that tells whether its call succeeded.
 */
public interface IResponse {
    boolean isSuccess();
}
