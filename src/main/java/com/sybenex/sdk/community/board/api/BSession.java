/*
 * Holds process-wide session state for community board requests in one lazily created instance:
 * the session provider, the user's auth record, the current game character info, and the write and
 * guest flags. getAuthorization wraps the provider's session string in a header built by NcJwt.
 * getCommunityAuth turns the locale, local IP and game info into a Base64 JSON string and caches
 * it. Replacing the game info through updateGameInfo drops that cached string, so the next
 * getCommunityAuth call rebuilds it from the new data. clear() resets this state but keeps the
 * session provider.
 */
package com.sybenex.sdk.community.board.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.jwt.NcAccessToken;
import com.sybenex.sdk.community.board.jwt.NcJwt;
import com.sybenex.sdk.community.board.session.SessionProvider;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.DeviceUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BSession {
    private static final String TAG = BSession.class.getSimpleName();

    /**
     * Game account and character data for the current player; append writes only the fields that
     * are set into the community auth JSON, and every setter except setGameCode returns this so
     * calls can be chained.
     */
    public static class Nc2GameInfo {
        public String gameAccountId;
        public int serverId;
        public String serverName;
        public String characterId;
        public String characterName;
        public String groupId;
        public String groupName;
        public String gameCode;
        public int level;

        /**
         * Leaves serverName, groupName and gameCode null; the other constructors chain through
         * this one and then fill in their extra fields.
         */
        @Deprecated
        public Nc2GameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId, int level) {
            this.gameAccountId = gameAccountId;
            this.serverId = serverId;
            this.characterId = characterId;
            this.characterName = characterName;
            this.groupId = groupId;
            this.level = level;
        }

        @Deprecated
        public Nc2GameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId, String groupName, int level) {
            this(gameAccountId, serverId, characterId, characterName, groupId, level);
            this.groupName = groupName;
        }

        /**
         * Calls the seven-argument constructor, which calls the six-argument one, and then sets
         * gameCode; serverName is set only through setServerName.
         */
        public Nc2GameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId, String groupName, String gameCode, int level) {
            this(gameAccountId, serverId, characterId, characterName, groupId, groupName, level);
            this.gameCode = gameCode;
        }

        /**
         * Skips empty strings, a serverId of 0 and a level of 0 or below, so unset values never
         * reach the JSON; for example, serverId 0 with level 5 writes game_character_level=5 and
         * no game_server_id. A key already present in json is replaced by put.
         */
        public void append(JSONObject json) throws JSONException {
            if (!TextUtils.isEmpty(gameAccountId))
                json.put("game_user_uid", gameAccountId);
            if (serverId != 0)
                json.put("game_server_id", serverId);
            if (!TextUtils.isEmpty(serverName))
                json.put("game_server_name", serverName);
            if (!TextUtils.isEmpty(characterId))
                json.put("game_character_id", characterId);
            if (!TextUtils.isEmpty(characterName))
                json.put("game_character_name", characterName);
            if (!TextUtils.isEmpty(groupId))
                json.put("game_group_id", groupId);
            if (!TextUtils.isEmpty(groupName))
                json.put("game_group_name", groupName);
            if(level > 0)
                json.put("game_character_level", level);
            if (!TextUtils.isEmpty(gameCode))
                json.put("game_code", gameCode);
        }

        @Override
        public String toString() {
            return "Nc2GameInfo{" +
                    "gameAccountId='" + gameAccountId + '\'' +
                    ", serverId=" + serverId +
                    ", serverName='" + serverName + '\'' +
                    ", characterId='" + characterId + '\'' +
                    ", characterName='" + characterName + '\'' +
                    ", groupId=" + groupId +
                    ", groupName='" + groupName + '\'' +
                    ", gameCode='" + gameCode + '\'' +
                    ", level=" + level +
                    '}';
        }

        public String getGameAccountId() {
            return gameAccountId;
        }

        public int getServerId() {
            return serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public String getCharacterId() {
            return characterId;
        }

        public String getCharacterName() {
            return characterName;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getLevel() {
            return level;
        }

        public String getGameCode() {
            return gameCode;
        }


        public Nc2GameInfo setGameAccountId(String gameAccountId) {
            this.gameAccountId = gameAccountId;
            return this;
        }

        public Nc2GameInfo setServerId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public Nc2GameInfo setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Nc2GameInfo setCharacterId(String characterId) {
            this.characterId = characterId;
            return this;
        }

        public Nc2GameInfo setCharacterName(String characterName) {
            this.characterName = characterName;
            return this;
        }

        public Nc2GameInfo setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Nc2GameInfo setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Nc2GameInfo setLevel(int level) {
            this.level = level;
            return this;
        }

        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }
    }

    /**
     * Created by the first get() call; clear() resets its fields but keeps this same instance.
     */
    private static BSession instance;
    public static BSession get() {
        if (instance == null) {
            instance = new BSession();
        }
        return instance;
    }

    /**
     * Source of getUserId and getUserName; both return null while this is unset.
     */
    private Nc2Auth nc2Auth;
    private SessionProvider sessionProvider;
    /**
     * Read by makeCommunityAuth and getDisplayName; replacing it through updateGameInfo also drops
     * communityAuth.
     */
    private Nc2GameInfo gameInfo;
    private boolean enableWrite;
    private boolean isGuestAccount;

    /**
     * Cached Base64 community auth string; a null or empty value makes getCommunityAuth rebuild
     * it.
     */
    private String communityAuth;

    /**
     * sessionProvider is not reset, so getAuthorization keeps using the same provider after a
     * clear.
     */
    public static void clear() {
        get().gameInfo = null;
        get().nc2Auth = null;
        get().communityAuth = null;
        get().enableWrite = false;
        get().isGuestAccount = false;
    }

    public static boolean hasGameData() {
        return get().gameInfo != null;
    }

    public String getAuthorization() {
        return getAuthorization(null, null);
    }

    /**
     * A non-empty displayName skips the provider, so the token is built with a null session. An
     * empty displayName uses the provider's current session. With no provider, an error is logged
     * and the session stays null.
     */
    public String getAuthorization(String displayName, String emailHash) {
        String session = null;
        if (sessionProvider != null && TextUtils.isEmpty(displayName)) {
            session = sessionProvider.getSession();
        } else if (sessionProvider == null) {
            CLog.e(TAG, "Missing Session Provider. Call BSession.setSessionProvider()");
        }
        CLog.d(TAG, "SESSION: " + session);

        // NcJwt.header receives the session wrapped as a SESSION-type access token, even when the
        // session is null.
        return NcJwt.header(displayName, emailHash, new NcAccessToken(NcAccessToken.Type.SESSION, session), null);
    }

    /**
     * Builds a JSON object of remote_addr, language and any game info fields, then adds each map
     * entry; a map key equal to an earlier key replaces that value. The JSON text is
     * Base64-encoded with NO_WRAP so the result has no line breaks, and a JSONException is logged
     * and yields null.
     */
    private String makeCommunityAuth(Map<String, String> map) {
        try {
            JSONObject json = new JSONObject();
            json.put("remote_addr", DeviceUtils.getLocalIpAddress(1));
            json.put("language", CommunityCore.getLocale());

            if (gameInfo != null)
                gameInfo.append(json);

            if (map != null && !map.isEmpty()) {
                Set<Map.Entry<String, String>> set = map.entrySet();
                for (Map.Entry entry : set) {
                    json.put((String) entry.getKey(), (String) entry.getValue());
                }
            }

            return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
        } catch (JSONException e) {
            CLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Builds lazily with no extra entries; a null result from makeCommunityAuth leaves the cache
     * empty, so the next call tries again.
     */
    public String getCommunityAuth() {
        if (TextUtils.isEmpty(communityAuth)) {
            communityAuth = makeCommunityAuth(null);
        }
        return communityAuth;
    }

    /**
     * Prefers the character name; without one it falls back to the user name, which is null until
     * setNc2Auth has been given a record.
     */
    public String getDisplayName() {
        return (gameInfo != null && !TextUtils.isEmpty(gameInfo.characterName)) ? gameInfo.characterName : getUserName();
    }

    /**
     * An empty account id is returned as null rather than as an empty string.
     */
    public String getGameAccountId() {
        return (gameInfo != null && !TextUtils.isEmpty(gameInfo.gameAccountId)) ? gameInfo.gameAccountId : null;
    }

    public Nc2GameInfo getGameInfo() {
        return gameInfo;
    }

    public SessionProvider getSessionProvider() {
        return sessionProvider;
    }

    public String getUserId() {
        return (nc2Auth == null) ? null : nc2Auth.userId;
    }

    public String getUserName() {
        return (nc2Auth == null) ? null : nc2Auth.userName;
    }

    /**
     * Fills the six placeholders of USER_AGENT in order: SDK version, app id, runtime version,
     * device name, locale and Android API level. Every slash is removed from the runtime version
     * so it adds no extra separators to the slash-delimited format.
     */
    public static String userAgent() {
        return String.format(USER_AGENT,
                             CommunityBoard.getSdkVersion(),
                             CommunityCore.getAppId(),
                             RuntimeEnvironment.VERSION.replace("/", ""),
                             Build.DEVICE,
                             CommunityCore.getLocale(),
                             Build.VERSION.SDK_INT);

    }

    public boolean isEnableWrite() {
        return enableWrite;
    }

    public boolean isGuestAccount() {
        return isGuestAccount;
    }

    /**
     * Stores the given string as is; an empty value is rebuilt on the next getCommunityAuth call.
     */
    public void setCommunityAuth(String authorization) {
        communityAuth = authorization;
    }

    /**
     * Builds the string now from the current game info plus these entries; a later updateGameInfo
     * discards it, and the rebuilt string no longer contains the map entries.
     */
    public void setCommunityAuth(Map<String, String> map) {
        communityAuth = makeCommunityAuth(map);
    }

    public void setEnableWrite(boolean b) {
        CLog.force(TAG, "setEnableWrite : " + b);
        enableWrite = b;
    }

    public void setGuestAccount(boolean isGuest) {
        CLog.force(TAG, "setGuestAccount : " + isGuest);
        isGuestAccount = isGuest;
    }

    public void setNc2Auth(Nc2Auth nc2Auth) {
        this.nc2Auth = nc2Auth;
    }

    public void setSessionProvider(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    /**
     * Clearing communityAuth forces getCommunityAuth to rebuild with the new info; passing null
     * removes the game data, so hasGameData returns false.
     */
    public void updateGameInfo(Nc2GameInfo gameInfo) {
        this.gameInfo = gameInfo;
        communityAuth = null;

        if (gameInfo != null)
            CLog.d(TAG, gameInfo.toString());
    }

    /**
     * Passes level 0, which append leaves out of the JSON.
     */
    @Deprecated
    public void updateGameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId) {
        updateGameInfo(gameAccountId, serverId, characterId, characterName, groupId, 0);
    }

    public void updateGameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId, int characterLevel) {
        Nc2GameInfo info = new Nc2GameInfo(gameAccountId, serverId, characterId, characterName, groupId, characterLevel);
        updateGameInfo(info);
    }

    /**
     * Differs from the int overload only by the type of its last parameter; groupName is null and
     * the level is 0, so append writes neither.
     */
    public void updateGameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId, String gameCode) {
        Nc2GameInfo info = new Nc2GameInfo(gameAccountId, serverId, characterId, characterName, groupId, null, gameCode, 0);
        updateGameInfo(info);
    }

    public void updateGameInfo(String gameAccountId, int serverId, String characterId, String characterName, String groupId, String groupName, String gameCode, int characterLevel) {
        Nc2GameInfo info = new Nc2GameInfo(gameAccountId, serverId, characterId, characterName, groupId, groupName, gameCode, characterLevel);
        updateGameInfo(info);
    }

    /**
     * Six placeholders filled by userAgent(); the order of the format arguments there must match
     * them.
     */
    private static String USER_AGENT = "Community/NcMop/%s (%s/%s; %s; %s ; Android %s)";
}
