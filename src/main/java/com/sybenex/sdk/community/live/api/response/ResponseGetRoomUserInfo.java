package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.GameUserAccountInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;

/**
 * A user of a room, and their account for the profile.
 */
public class ResponseGetRoomUserInfo extends LimeResponse {
    public StreamRoomUserInfo streamRoomUserInfo;
    public GameUserAccountInfo gameUserAccountInfo;
}
