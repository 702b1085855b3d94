package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to pausing a stream.
 */
public class ResponsePauseStream extends LimeResponse {
}
