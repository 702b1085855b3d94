package com.sybenex.sdk.community.live.api.socket.broadcast.notification;

import com.sybenex.sdk.community.live.api.response.model.GameUserInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;

/**
 * A chat message in a room (type PUBLISH, or NEMO for a sticker whose JSON is in optional; subType NORMAL or WHISPER). mine tells the receiver it sent it.
 */
public class NotificationSendMessage {
    public StreamRoomInfo streamRoomInfo;
    public GameUserInfo gameUserInfo;
    public GameUserInfo targetGameUserInfo;
    public String type;
    public String subType;
    public String content;
    public String attribute;
    public Object optional;
    public boolean mine;
}
