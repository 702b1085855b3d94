package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

/**
 * The guild of a GUILD room changed its members.
 */
public class EventGuildStatus {
    public String type;
    public String guildId;
}
