package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to a chat message; the message itself comes back as a notification.
 */
public class ResponseSendMessage extends LimeResponse {
}
