package com.sybenex.sdk.community.ui.board.common.profile;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.ui.board.ui.BProfileView;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

/**
 * Builds the URI that opens a user's profile: nc2://profile with the user and, for a game
 * character, the character's parameters.
 */
public class ProfileUriBuilder {
    private final Uri.Builder builder;

    public ProfileUriBuilder(String userId, String userName) {
        // The authority is the Profile host name in lower case, "profile"; IUri.getHost matches
        // host names in any case.
        builder = new Uri.Builder().scheme("nc2").authority(IUri.Host.Profile.toString().toLowerCase());
        put(IUri.Param.userId, userId);
        put(IUri.Param.userName, userName);
    }

    public ProfileUriBuilder setGameAccountId(String gameAccountId) {
        return put(IUri.Param.gameAccountId, gameAccountId);
    }

    public ProfileUriBuilder setServerId(int serverId) {
        // String.valueOf never gives an empty string, so a server id of 0 is still written as
        // serverId=0; setLevel behaves the same way.
        return put(IUri.Param.serverId, String.valueOf(serverId));
    }

    public ProfileUriBuilder setServerName(String serverName) {
        return put(IUri.Param.serverName, serverName);
    }

    public ProfileUriBuilder setCharacterId(String characterId) {
        return put(IUri.Param.characterId, characterId);
    }

    public ProfileUriBuilder setCharacterName(String characterName) {
        return put(IUri.Param.characterName, characterName);
    }

    public ProfileUriBuilder setGroupId(String groupId) {
        return put(IUri.Param.groupId, groupId);
    }

    public ProfileUriBuilder setGroupName(String groupName) {
        return put(IUri.Param.groupName, groupName);
    }

    public ProfileUriBuilder setLevel(int level) {
        return put(IUri.Param.level, String.valueOf(level));
    }

    /** The page the profile opens on; null leaves the choice to the profile. */
    public ProfileUriBuilder setTab(BProfileView.ProfileTab tab) {
        return put(IUri.Param.tab, tab == null ? null : tab.toString());
    }

    public Uri build() {
        return builder.build();
    }

    /**
     * Uri.Builder.appendQueryParameter adds rather than replaces, so calling a setter twice writes
     * that parameter twice.
     */
    private ProfileUriBuilder put(IUri.Param name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name.toString(), value);
        }
        return this;
    }
}
