/*
 * Holds a page of room users for getRoomUserList, next to the inherited result code and messages.
 */
package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import java.util.List;

/**
 * The users in a room.
 */
public class ResponseGetRoomUserList extends LimeResponse {
    public List<StreamRoomUserInfo> streamRoomUserInfoList;
}
