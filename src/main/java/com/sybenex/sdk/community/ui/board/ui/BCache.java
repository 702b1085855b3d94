/*
 * Keeps process-wide caches in the mutable cache field of each CacheType constant and fills them
 * from network requests. buildCache maps boards by aliasName into BOARD, or maps game-data servers
 * by numeric id into SERVER; PROFILE_IMAGE_SIGNATURE is never fetched here. clearCache empties Map
 * caches in place, and hasCache reports whether a cache holds a value. Readers such as
 * BArticleListView cast the field to the Map type they expect.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BCache {
    public static void buildCache(final CacheType type) {
        buildCache(type, null);
    }

    /**
     * Only BOARD and SERVER post a request; other types return without any network call. Only the
     * BOARD path calls onCompletedBuildCache, once per response with its success flag.
     */
    public static void buildCache(final CacheType type, final OnCompletedBuildCache onCompletedBuildCache) {
        Nc2NeApi.Builder builder;
        switch (type) {
            case BOARD: {
                builder = new Nc2NeApi.Builder(Api.BoardAll);
                builder.setCallBack(new NeNetworkCallBack<Nc2Board[]>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2Board[]> response) {
                        // The BOARD map is created on the first board and then merged into. Boards
                        // from earlier builds stay until cleared, the same alias overwrites, and
                        // an empty result leaves a null cache still null.
                        if (response.isSuccess()) {
                            for (Nc2Board board : response.getResult()) {
                                if (CacheType.BOARD.cache == null) CacheType.BOARD.cache = new HashMap<String, Nc2Board>();
                                ((Map<String, Nc2Board>) CacheType.BOARD.cache).put(board.aliasName, board);
                            }
                        }
                        if (onCompletedBuildCache != null) {
                            onCompletedBuildCache.onCompletedBuildCache(response.isSuccess());
                        }
                    }
                });
                builder.addParams("service_alias", CommunityUI.serviceAlias());
                break;
            }

            case SERVER: {
                // With no game-data server URL configured, the server list is requested by game
                // key; otherwise the new-server API is called with that URL.
                if (TextUtils.isEmpty(RuntimeEnvironment.GAMEDATA_SERVER)) {
                    builder = new Nc2NeApi.Builder(Api.GameDataServerAll);
                    builder.addParams("game_code", RuntimeEnvironment.GAMEDATA_GAME_KEY);
                } else {
                    builder = new Nc2NeApi.Builder(Api.GameDataNewServerAll);
                    builder.addParams("url", RuntimeEnvironment.GAMEDATA_SERVER);
                }

                builder.setCallBack(new NeNetworkCallBack<Nc2CommonGameData.Server[]>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2CommonGameData.Server[]> response) {
                        if (response.isSuccess()) {
                            // Each successful response replaces the SERVER map. A serverId that is
                            // not numeric makes Integer.parseInt throw a NumberFormatException.
                            CacheType.SERVER.cache = new HashMap<Integer, Nc2CommonGameData.Server>();
                            for (Nc2CommonGameData.Server server : response.getResult()) {
                                ((Map<Integer, Nc2CommonGameData.Server>) CacheType.SERVER.cache).put(Integer.parseInt(server.serverId), server);
                            }

                            // Updates the session's server name from the new map. Any failure,
                            // such as a missing server id, is ignored.
                            if (BSession.hasGameData()) {
                                try {
                                    BSession.get().getGameInfo().setServerName(((Map<Integer, Nc2CommonGameData.Server>) CacheType.SERVER.cache).get(BSession.get().getGameInfo().serverId).serverName);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                });
                break;
            }

            default:
                return;
        }
        Ne.Companion.get().postWorkAsync(builder.toWork());
    }

    public interface OnCompletedBuildCache {
        void onCompletedBuildCache(boolean result);
    }


    private static void clearAll() {
        for (CacheType type : CacheType.values()) {
            type.clear();
        }
    }

    /**
     * A null type clears every constant. That is the only path here that reaches
     * PROFILE_IMAGE_SIGNATURE.
     */
    public static void clearCache(CacheType type) {
        if (type == null) {
            clearAll();
            return;
        }
        switch (type) {
            case SERVER:
                CacheType.SERVER.clear();
                break;
            case BOARD:
                CacheType.BOARD.clear();
                break;
        }
    }

    /**
     * Sets, collections and strings count only when they are non-empty. Any other non-null value
     * counts as present. A Map is not a Collection, so a cleared but non-null BOARD map returns
     * true, and PROFILE_IMAGE_SIGNATURE's initial 0 also returns true.
     */
    public static boolean hasCache(CacheType type) {
        if (type.cache == null) {
            return false;
        }

        Object cache = type.cache;
        if (cache instanceof Set) {
            return !((Set) cache).isEmpty();
        }

        if (cache instanceof Collection) {
            return !((Collection) cache).isEmpty();
        }

        if (cache instanceof String) {
            return !TextUtils.isEmpty((String) cache);
        }
        return cache != null;
    }

    public enum CacheType {
        BOARD(null),
        SERVER(null),
        PROFILE_IMAGE_SIGNATURE(0);

        /**
         * Public and mutable, shared by every caller in the process.
         */
        public Object cache;

        CacheType(Object cache) {
            this.cache = cache;
        }

        /**
         * An unchecked cast: the class argument only fixes T for the caller and is never checked.
         */
        public <T> T cache(Class<T> _class) {
            return (T) cache;
        }

        /**
         * Only Map values are emptied, and the same Map object is kept. Other values, such as the
         * Integer of PROFILE_IMAGE_SIGNATURE, are left unchanged.
         */
        public void clear() {
            if (cache == null) {
                return;
            }
            if (cache instanceof Map) {
                ((Map) cache).clear();
            }
        }
    }
}
