package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;

/**
 * The room made, with its owner as its first user.
 */
public class ResponseCreateRoom extends LimeResponse {
    public StreamRoomInfo streamRoomInfo;
    public StreamRoomUserInfo streamRoomUserInfo;
}
