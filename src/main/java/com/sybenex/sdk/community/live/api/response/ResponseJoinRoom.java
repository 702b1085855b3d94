package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;

/**
 * The room joined, and the user as the room sees them.
 */
public class ResponseJoinRoom extends LimeResponse {
    public StreamRoomInfo streamRoomInfo;
    public StreamRoomUserInfo streamRoomUserInfo;
}
