package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;

/**
 * A user was banned from the chat (type STREAM_ROOM_BAN) or the ban was lifted (STREAM_ROOM_BAN_RELEASE).
 */
public class EventBanChat {
    public String type;
    public StreamRoomUserInfo streamRoomUserInfo;
}
