package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import java.util.List;

/**
 * The users whose chat the asking user has hidden.
 */
public class ResponseGetHideUserList extends LimeResponse {
    public List<StreamRoomUserInfo> streamRoomUserInfoList;
}
