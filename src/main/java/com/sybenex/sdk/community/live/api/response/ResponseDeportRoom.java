package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to deporting a user from the room, or lifting it.
 */
public class ResponseDeportRoom extends LimeResponse {
}
