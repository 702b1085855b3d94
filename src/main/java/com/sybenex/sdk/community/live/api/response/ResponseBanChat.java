package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to banning a user from the chat, or lifting it.
 */
public class ResponseBanChat extends LimeResponse {
}
