package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.response.model.ViewMessage;

/**
 * A user was deported from the room (type STREAM_ROOM_DEPORT) or may come back (STREAM_ROOM_DEPORT_RELEASE).
 */
public class EventDeportRoom {
    public String type;
    public StreamRoomUserInfo streamRoomUserInfo;
    public ViewMessage viewMessage;
}
