package com.sybenex.sdk.community.live.api.http.broadcast.response;

/**
 * A live login: the user's live id, and the socket subscription it opens.
 */
public class ResponseLoginWithNpToken extends ResponseGetSubscriptionInfo {
    public String gameUserId;
}
