/*
 * Carries the leaving user's room info together with the event's type string.
 */
package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;

/**
 * A user left the room.
 */
public class EventUserLeave {
    public String type;
    public StreamRoomUserInfo streamRoomUserInfo;
}
