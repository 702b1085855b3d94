package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;

/**
 * The room's name, type or description changed.
 */
public class EventUpdateRoomInfo {
    public String type;
    public StreamRoomInfo streamRoomInfo;
}
