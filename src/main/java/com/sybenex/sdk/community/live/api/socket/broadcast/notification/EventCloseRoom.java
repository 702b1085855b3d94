/*
 * Carries the closed room's info together with the event's type string.
 */
package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;

/**
 * The room was closed.
 */
public class EventCloseRoom {
    public String type;
    public StreamRoomInfo streamRoomInfo;
}
