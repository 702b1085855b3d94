package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

/**
 * The stream's status changed (type STREAM_STREAMING_START, _PAUSE, _STOP, or _FORCE_QUIT when the
 * operator ended it), with the room's new status and count.
 */
public class EventStreaming {
    public String type;
    public StreamRoomUpdateStatusInfo streamRoomUpdateStatusInfo;

    public static class StreamRoomUpdateStatusInfo {
        public String streamStatus;
        public Integer closeRemainSecond;
        public int watchingCount;
    }
}
