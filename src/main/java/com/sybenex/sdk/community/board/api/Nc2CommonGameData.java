/*
 * Wraps lookups of game-side data (characters, guild members, guilds and server lists) as static
 * request calls, with each nested class holding the fields of one result. Character, member and
 * guild lookups send RuntimeEnvironment.GAMEDATA_GAME_KEY as game_code. The exception is
 * Guild.getByGuildId, which first maps a caller key through checkLms and falls back to the default
 * when the result is empty. Server.getAll does the same mapping, but sends a url instead of a game
 * code when RuntimeEnvironment.GAMEDATA_SERVER is set. Each request goes to execute with a flag
 * that is true only when a callback was given, and Server.getAll also stores successful raw
 * responses in one static map shared by every caller.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;

import java.util.HashMap;
import java.util.Map;

public class Nc2CommonGameData extends Nc2Api {
    // Maps the "lineagem" game key to the game-data code "lms".
    private static String checkLms(String gameKey) {
        // A null or empty key is returned as is, so callers can swap in the default game key. Any
        // key other than "lineagem", including "l2m", also comes back unchanged.
        if (TextUtils.isEmpty(gameKey)) {
            return gameKey;
        }
        
        if ("lineagem".equals(gameKey)) {
            gameKey = "lms";
        } else if ("l2m".equals(gameKey)) {
            gameKey = "l2m";
        }
        
        return gameKey;
    }
    
    public static class Character {
        public String accountId;
        public String characterId;
        public String characterName;
        public String rank;
        public String serverId;
        public String serverName;

        public static Nc2ApiResponse<Character> getByCharacterId(int serverId, String characterId) {
            return getByCharacterId(serverId, characterId, null);
        }

        /**
         * Always queries the default game key, since this class offers no game key overload.
         * serverId is sent as an int although results carry it as a String.
         */
        public static Nc2ApiResponse<Character> getByCharacterId(int serverId, String characterId, Nc2ApiCallback<Character> callback) {
            return execute(makeWork(Api.GameDataCharacterById, callback,
                    "game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY,
                    "server_id", serverId,
                    "character_id", characterId), callback != null);
        }

        public static Nc2ApiResponse<Character> getByCharacterName(int serverId, String characterName) {
            return getByCharacterName(serverId, characterName, null);
        }

        /**
         * Same request shape as getByCharacterId, but the character is looked up by character_name
         * instead of character_id.
         */
        public static Nc2ApiResponse<Character> getByCharacterName(int serverId, String characterName, Nc2ApiCallback<Character> callback) {
            return execute(makeWork(Api.GameDataCharacterByName, callback,
                    "game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY,
                    "server_id", serverId,
                    "character_name", characterName), callback != null);
        }

        @Override
        public String toString() {
            return "Character{" +
                    "accountId='" + accountId + '\'' +
                    "characterId='" + characterId + '\'' +
                    ", characterName='" + characterName + '\'' +
                    ", rank='" + rank + '\'' +
                    "serverId='" + serverId + '\'' +
                    ", serverName='" + serverName + '\'' +
                    '}';
        }
    }

    public static class Member {
        public String characterId;
        public String characterName;
        public String rank;
        public String serverId;
        public String serverName;

        public static Nc2ApiResponse<Member> get(int serverId, String guildId, String characterId) {
            return get(serverId, guildId, characterId, null);
        }

        public static Nc2ApiResponse<Member> get(int serverId, String guildId, String characterId, Nc2ApiCallback<Member> callback) {
            Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.GameDataGuildMember);
            // The listener is always attached but forwards only to a non-null callback; execute's
            // flag still follows callback != null.
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse neNetworkResponse) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                    }
                }
            });
            builder.addParams("game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY);
            builder.addParams("guild_id", guildId);
            builder.addParams("character_id", characterId);
            builder.addParams("server_id", serverId);

            return execute(builder.toWork(), callback != null);
        }

        public static Nc2ApiResponse<Member[]> getAll(int serverId, String guildId, int page, int size) {
            return getAll(serverId, guildId, page, size, null);
        }

        public static Nc2ApiResponse<Member[]> getAll(int serverId, String guildId, int page, int size, Nc2ApiCallback<Member[]> callback) {
            Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.GameDataGuildMemberAll);
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse neNetworkResponse) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                    }
                }
            });
            builder.addParams("game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY);
            builder.addParams("guild_id", guildId);
            builder.addParams("server_id", serverId);

            // page and size are sent only when positive, so 0 or less leaves each out. For
            // example, getAll(3, "g1", 0, 50) sends size=50 and no page.
            if (page > 0) {
                builder.addParams("page", page);
            }

            if (size > 0) {
                builder.addParams("size", size);
            }

            return execute(builder.toWork(), callback != null);
        }

        @Override
        public String toString() {
            return "Member{" +
                    "characterId='" + characterId + '\'' +
                    ", characterName='" + characterName + '\'' +
                    ", rank='" + rank + '\'' +
                    "serverId='" + serverId + '\'' +
                    ", serverName='" + serverName + '\'' +
                    '}';
        }
    }

    public static class Guild {
        public String guildId;
        public String guildName;
        public String serverId;
        public String serverName;

        public static Nc2ApiResponse<Guild> getByCharacterId(int serverId, String characterId) {
            return getByCharacterId(serverId, characterId, null);
        }

        public static Nc2ApiResponse<Guild> getByCharacterId(int serverId, String characterId, Nc2ApiCallback<Guild> callback) {
            return execute(makeWork(Api.GameDataGuildByCharacterId, callback,
                    "game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY,
                    "character_id", characterId,
                    "server_id", serverId), callback != null);
        }

        public static Nc2ApiResponse<Guild> getByGuildId(int serverId, String guildId) {
            return getByGuildId(serverId, guildId, null);
        }

        public static Nc2ApiResponse<Guild> getByGuildId(int serverId, String guildId, Nc2ApiCallback<Guild> callback) {
            // Passes a null game key, which checkLms returns unchanged, so the default
            // GAMEDATA_GAME_KEY ends up as game_code.
            return getByGuildId(null, serverId, guildId, callback);
        }

        public static Nc2ApiResponse<Guild> getByGuildId(String gameKey, int serverId, String guildId, Nc2ApiCallback<Guild> callback) {
            // For example, "lineagem" becomes "lms" and is sent; null or "" falls back to
            // GAMEDATA_GAME_KEY; any other key is sent unchanged.
            gameKey = checkLms(gameKey);
            
            return execute(makeWork(Api.GameDataGuildByGuildId, callback,
                    "game_code", TextUtils.isEmpty(gameKey) ? RuntimeEnvironment.GAMEDATA_GAME_KEY : gameKey,
                    "server_id", serverId,
                    "guild_id", guildId), callback != null);
        }

        @Override
        public String toString() {
            return "Guild{" +
                    "guildId='" + guildId + '\'' +
                    ", guildName='" + guildName + '\'' +
                    "serverId='" + serverId + '\'' +
                    ", serverName='" + serverName + '\'' +
                    '}';
        }
    }

    public static class Server {
        public String serverId;
        public String serverName;
        
        // Raw server list responses, keyed by game key.
        public static Map<String, String> cache = new HashMap<>();
        
        public static Nc2ApiResponse<Server[]> getAll() {
            return getAll(null);
        }

        public static Nc2ApiResponse<Server[]> getAll(Nc2ApiCallback<Server[]> callback) {
            return getAll(null, callback);
        }

        public static Nc2ApiResponse<Server[]> getAll(String gameKey, final Nc2ApiCallback<Server[]> callback) {
            // The mapped key serves both as game_code and as the cache key. It may be null, for
            // example via getAll(): the request then sends the default game code, but the text is
            // cached under the null key, which HashMap permits.
            String finalGameKey = checkLms(gameKey);
            
            NeWork work = null;
            String serverUrl = RuntimeEnvironment.GAMEDATA_SERVER;
            // With no GAMEDATA_SERVER set, the server list is queried by game_code. Otherwise
            // GameDataNewServerAll gets only the configured url, and the game key is used solely
            // as the cache key.
            if (TextUtils.isEmpty(serverUrl)) {
                Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.GameDataServerAll);
                builder.addParams(
                        "game_code", TextUtils.isEmpty(finalGameKey) ? RuntimeEnvironment.GAMEDATA_GAME_KEY : finalGameKey
                );
                builder.setCallBack(new NeNetworkCallBack() {
                    @Override
                    public void onResult(NeNetworkResponse neNetworkResponse) {
                        // Only successful responses are cached, and before the caller's callback
                        // runs, so that callback can already read the new entry through getCache.
                        if (neNetworkResponse.isSuccess()) {
                            cache.put(finalGameKey, neNetworkResponse.getResponse().responseText());
                        }

                        if (callback != null) {
                            callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                        }
                    }
                });
                work = builder.toWork();
                
            } else {
                Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.GameDataNewServerAll);
                builder.addParams(
                        "url", serverUrl
                );
                builder.setCallBack(new NeNetworkCallBack() {
                    @Override
                    public void onResult(NeNetworkResponse neNetworkResponse) {
                        // Same caching rule as the game_code branch, so both endpoints fill the
                        // map under the same key.
                        if (neNetworkResponse.isSuccess()) {
                            cache.put(finalGameKey, neNetworkResponse.getResponse().responseText());
                        }

                        if (callback != null) {
                            callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                        }
                    }
                });
                work = builder.toWork();
            }
            
            // The listener above is attached in both branches. execute's flag is true only when a
            // caller callback exists.
            return execute(work, callback != null);
        }

        public static Map<String, String> getCache() {
            // Returns the live static map rather than a copy, so changes made through it affect
            // every later reader.
            return cache;
        }

        @Override
        public String toString() {
            return "Server{" +
                    "serverId='" + serverId + '\'' +
                    ", serverName='" + serverName + '\'' +
                    '}';
        }
    }
}
