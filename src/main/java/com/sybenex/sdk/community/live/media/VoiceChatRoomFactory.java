package com.sybenex.sdk.community.live.media;

import com.sybenex.sdk.community.live.media.room.MediaRoom;

/**
 * A voice chat: the microphone out, the others' sound in.
 */
public class VoiceChatRoomFactory extends MediaRoomFactory {

    public VoiceChatRoomFactory(String endpoint, String authKey, MediaRoom.Callback callback) {
        super(endpoint, authKey, callback);
    }

    @Override
    protected MediaRoom createMediaRoom() {
        return new MediaRoom(endpoint, authKey, callback, null, true, true);
    }
}
