package com.sybenex.sdk.community.live.api.response.model;

/**
 * The game character behind a chat message.
 */
public class GameUserInfo {
    public String gameUserId;
    public String characterName;
    public String userThemeColor;
}
