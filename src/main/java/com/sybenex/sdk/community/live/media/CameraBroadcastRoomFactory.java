/*
 * Builds a MediaRoom that sends camera video and microphone audio but does not take in the other
 * members' media, using the endpoint, key and callback it was given.
 */
package com.sybenex.sdk.community.live.media;

import com.sybenex.sdk.community.live.media.room.MediaRoom;

/**
 * A broadcast of the camera and the microphone.
 */
public class CameraBroadcastRoomFactory extends MediaRoomFactory {

    public CameraBroadcastRoomFactory(String endpoint, String authKey, MediaRoom.Callback callback) {
        super(endpoint, authKey, callback);
    }

    @Override
    protected MediaRoom createMediaRoom() {
        return new MediaRoom(endpoint, authKey, callback, "camera", true, false);
    }
}
