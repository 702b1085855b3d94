package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to stopping a stream.
 */
public class ResponseStopStream extends LimeResponse {
}
