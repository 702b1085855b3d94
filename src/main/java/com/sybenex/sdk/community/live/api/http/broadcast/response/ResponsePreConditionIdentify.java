package com.sybenex.sdk.community.live.api.http.broadcast.response;

import com.sybenex.sdk.community.live.api.response.LimeResponse;

/**
 * Whether the character may use live (succeeds when it may).
 */
public class ResponsePreConditionIdentify extends LimeResponse {
}
