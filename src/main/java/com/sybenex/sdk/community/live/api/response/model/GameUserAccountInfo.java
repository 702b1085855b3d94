package com.sybenex.sdk.community.live.api.response.model;

/**
 * The platform account and game character of a room user, for their profile.
 */
public class GameUserAccountInfo {
    public String gameUserId;
    public String npGameAccountId;
    public String characterId;
    public String characterName;
    public String serverId;
}
