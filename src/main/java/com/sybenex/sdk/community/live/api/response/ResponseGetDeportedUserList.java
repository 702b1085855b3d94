package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import java.util.List;

/**
 * The users deported from a room.
 */
public class ResponseGetDeportedUserList extends LimeResponse {
    public List<StreamRoomUserInfo> streamRoomUserInfoList;
}
