package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to changing a room's name, type or description.
 */
public class ResponseUpdateRoom extends LimeResponse {
}
