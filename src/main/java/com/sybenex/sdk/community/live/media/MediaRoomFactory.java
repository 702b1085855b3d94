package com.sybenex.sdk.community.live.media;

import com.sybenex.sdk.community.live.media.room.MediaRoom;

/**
 * Makes the media room of one kind (camera broadcast, screen share, video watching, voice chat)
 * for a media server's endpoint and the room's auth key.
 */
public abstract class MediaRoomFactory {
    protected final String endpoint;
    protected final String authKey;
    protected final MediaRoom.Callback callback;

    protected MediaRoomFactory(String endpoint, String authKey, MediaRoom.Callback callback) {
        this.endpoint = endpoint;
        this.authKey = authKey;
        this.callback = callback;
    }

    protected abstract MediaRoom createMediaRoom();

    public static MediaRoom create(MediaRoomFactory factory) {
        return factory.createMediaRoom();
    }
}
