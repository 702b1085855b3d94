package com.sybenex.sdk.community.live.api.response.model;

/**
 * A user as a room sees them: name and chat colour, and the room owner's rulings on them.
 */
public class StreamRoomUserInfo {
    public String gameUserId;
    public String name;
    public String userThemeColor;
    public String profileImageSmall;
    public String lastMessage;
    public boolean banned;
    public boolean deported;
    public boolean hide;
}
