package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to closing a room.
 */
public class ResponseCloseRoom extends LimeResponse {
}
