package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import java.util.List;

/**
 * The users banned from a room's chat.
 */
public class ResponseGetBannedUserList extends LimeResponse {
    public List<StreamRoomUserInfo> streamRoomUserInfoList;
}
