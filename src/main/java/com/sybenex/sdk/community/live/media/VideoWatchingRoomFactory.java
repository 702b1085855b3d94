/*
 * Builds a VideoWatchingRoom from the endpoint, key and callback it was given; that room sends
 * nothing, receives the others' media and gives each sender a view of its own.
 */
package com.sybenex.sdk.community.live.media;

import com.sybenex.sdk.community.live.media.room.MediaRoom;
import com.sybenex.sdk.community.live.media.room.VideoWatchingRoom;

/**
 * Watching a broadcast: a VideoWatchingRoom.
 */
public class VideoWatchingRoomFactory extends MediaRoomFactory {

    public VideoWatchingRoomFactory(String endpoint, String authKey, MediaRoom.Callback callback) {
        super(endpoint, authKey, callback);
    }

    @Override
    protected MediaRoom createMediaRoom() {
        return new VideoWatchingRoom(endpoint, authKey, callback);
    }
}
