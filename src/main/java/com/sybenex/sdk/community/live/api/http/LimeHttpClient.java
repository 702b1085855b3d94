package com.sybenex.sdk.community.live.api.http;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseGetSubscriptionInfo;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseLoginWithNpToken;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponsePreConditionIdentify;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomList;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * The live server's HTTP API (RuntimeEnvironment.LIME_URL): the live login with the platform's
 * authn token, which gives the live access token and the socket subscription, the character's
 * live check, the subscription again for a reconnect, and the list of rooms.
 */
public class LimeHttpClient extends LiveHttpClient {
    private static LimeHttpClient instance;

    /** The live access token of the last login; later calls are signed with it. */
    private String accessToken;

    public static synchronized LimeHttpClient get() {
        if (instance == null) {
            instance = new LimeHttpClient();
        }
        return instance;
    }

    @Override
    protected String baseUrl() {
        return RuntimeEnvironment.LIME_URL;
    }

    private Request.Builder signed(Request.Builder builder) {
        return accessToken == null ? builder : builder.header("Authorization", "Bearer " + accessToken);
    }

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    public void loginWithNpToken(String npToken, String gameKey, String uuid, String characterId, String serverId, String locale,
                                 final MediaApiManager.RequestCallback<ResponseLoginWithNpToken> callback) {
        Request request = new Request.Builder().url(url("lime/v1.0/login", map()))
                .post(json(map("npToken", npToken, "gameKey", gameKey, "uuid", uuid, "characterId", characterId, "serverId", serverId, "locale", locale)))
                .build();
        call(request, ResponseLoginWithNpToken.class, new MediaApiManager.RequestCallback<ResponseLoginWithNpToken>() {
            @Override
            public void onResponse(ResponseLoginWithNpToken response, CommunityLiveError error) {
                if (response != null && response.isSucceed()) {
                    accessToken = response.accessToken;
                }
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        });
    }

    public void preConditionIdentify(String gameKey, String characterId, String serverId, MediaApiManager.RequestCallback<ResponsePreConditionIdentify> callback) {
        Request request = new Request.Builder().url(url("lime/v1.0/precondition", map()))
                .post(json(map("gameKey", gameKey, "characterId", characterId, "serverId", serverId))).build();
        call(request, ResponsePreConditionIdentify.class, callback);
    }

    /** The socket subscription for the login kept from before; without one the server refuses. */
    public void getSubscriptionInfo(MediaApiManager.RequestCallback<ResponseGetSubscriptionInfo> callback) {
        call(signed(new Request.Builder().url(url("lime/v1.0/subscription", map()))).build(), ResponseGetSubscriptionInfo.class, callback);
    }

    /**
     * The rooms on air (streamTypes LIVE) or with a published recording (VOD), of the given open
     * types, in order VIEW or DATE; null items of the arrays are left out.
     */
    public void getRoomList(String[] openTypes, Integer page, Integer size, String order, String[] streamTypes,
                            MediaApiManager.RequestCallback<ResponseGetRoomList> callback) {
        Request request = signed(new Request.Builder().url(url("lime/v1.0/rooms",
                map("openTypes", openTypes, "page", page, "size", size, "order", order, "streamTypes", streamTypes)))).build();
        call(request, ResponseGetRoomList.class, callback);
    }
}
