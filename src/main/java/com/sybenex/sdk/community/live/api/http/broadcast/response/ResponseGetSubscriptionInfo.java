package com.sybenex.sdk.community.live.api.http.broadcast.response;

import com.sybenex.sdk.community.live.api.response.LimeResponse;

/**
 * Where the live socket is and the token it takes: what LimeSocketClient connects with.
 */
public class ResponseGetSubscriptionInfo extends LimeResponse {
    public String webSocketUrl;
    public String accessToken;
}
