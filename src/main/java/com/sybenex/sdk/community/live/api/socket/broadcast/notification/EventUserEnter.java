/*
 * Carries the entering user's room info together with the event's type string.
 */
package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;

/**
 * A user entered the room.
 */
public class EventUserEnter {
    public String type;
    public StreamRoomUserInfo streamRoomUserInfo;
}
