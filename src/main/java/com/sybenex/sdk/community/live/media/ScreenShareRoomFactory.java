/*
 * Builds a MediaRoom that sends screen video and microphone audio but does not take in the other
 * members' media, using the endpoint, key and callback it was given.
 */
package com.sybenex.sdk.community.live.media;

import com.sybenex.sdk.community.live.media.room.MediaRoom;

/**
 * A broadcast of the screen and the microphone.
 */
public class ScreenShareRoomFactory extends MediaRoomFactory {

    public ScreenShareRoomFactory(String endpoint, String authKey, MediaRoom.Callback callback) {
        super(endpoint, authKey, callback);
    }

    @Override
    protected MediaRoom createMediaRoom() {
        return new MediaRoom(endpoint, authKey, callback, "screen", true, false);
    }
}
