package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to reporting a room.
 */
public class ResponseReportRoom extends LimeResponse {
}
