package com.sybenex.sdk.community.live.api.response.model;

/**
 * A live room: its name, open type (PUBLIC, GUILD), stream status (READY, ON_AIR, PAUSE,
 * ACCIDENT, OFF_AIR), its owner and its counts.
 */
public class StreamRoomInfo {
    public String roomId;
    public String name;
    public String type;
    public String description;
    public String streamStatus;
    public int closeRemainSecond;
    public String thumbnailUrl;
    public boolean vodPublished;
    public int watchingCount;
    public int viewCount;
    public StreamInfo streamInfo;
    public StreamRoomUserInfo ownerUserInfo;

    /** The recorded stream of the room. */
    public static class StreamInfo {
        public int viewCount;
    }
}
