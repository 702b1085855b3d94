package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to leaving a room.
 */
public class ResponseLeaveRoom extends LimeResponse {
}
