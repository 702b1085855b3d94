package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;

/**
 * The room the user owns and has not closed, or none (null).
 */
public class ResponseGetUnclosedRoomInfo extends LimeResponse {
    public StreamRoomInfo streamRoomInfo;
}
