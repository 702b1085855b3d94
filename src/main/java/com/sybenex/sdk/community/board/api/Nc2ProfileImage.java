/*
 * Deletes or registers the user's profile image through Nc2NeApi requests. Both calls send the
 * session's game account id and add game_server_key and char_key from the session's game info when
 * it is present and set. Both wrap the network response with Nc2ApiResponse.createFrom for the
 * callback and hand the work to execute, with true only when a callback was given. register takes
 * its image_key from an upload result's id.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;

public class Nc2ProfileImage extends Nc2Api {
    public String url;
    public String imageType;

    public Nc2ProfileImage() {
    }

    /**
     * Both nulls: no app group code and no callback.
     */
    public static Nc2ApiResponse<BaseApi> delete() {
        return delete(null, null);
    }

    public static Nc2ApiResponse<BaseApi> delete(Nc2ApiCallback<BaseApi> callback) {
        return delete(null, callback);
    }

    public static Nc2ApiResponse<BaseApi> delete(String appGroupCode) {
        return delete(appGroupCode, null);
    }

    public static Nc2ApiResponse<BaseApi> delete(String appGroupCode, Nc2ApiCallback<BaseApi> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ProfileImageDelete);
        builder.addParams("game_account_id", BSession.get().getGameAccountId());
        // The callback is captured by this listener and only called when non-null.
        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse neNetworkResponse) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                }
            }
        });

        // Without game info no server, character or app group keys are sent; app_group_code is
        // added only when a non-empty code was passed.
        if(BSession.get().getGameInfo() != null) {
            // Only a positive serverId is sent, here as an int.
            if(BSession.get().getGameInfo().serverId > 0) {
                builder.addParams("game_server_key", BSession.get().getGameInfo().serverId);
            }

            String characterId = BSession.get().getGameInfo().characterId;
            if (!TextUtils.isEmpty(characterId)) {
                builder.addParams("char_key", characterId);
            }

            if (!TextUtils.isEmpty(appGroupCode)) {
                builder.addParams("app_group_code", appGroupCode);
            }
        }
        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<Nc2ProfileImage> register(Nc2FileServer.FileUploadResultDetail details) {
        return register(details, null, null);
    }

    public static Nc2ApiResponse<Nc2ProfileImage> register(Nc2FileServer.FileUploadResultDetail details, Nc2ApiCallback<Nc2ProfileImage> callback) {
        return register(details, null, callback);
    }

    public static Nc2ApiResponse<Nc2ProfileImage> register(Nc2FileServer.FileUploadResultDetail details, String appGroupCode) {
        return register(details, appGroupCode, null);
    }

    public static Nc2ApiResponse<Nc2ProfileImage> register(Nc2FileServer.FileUploadResultDetail details, String appGroupCode, Nc2ApiCallback<Nc2ProfileImage> callback) {

        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ProfileImageRegister);
        builder.addParams("game_account_id", BSession.get().getGameAccountId());
        // details must be non-null, since its id is read here.
        builder.addParams("image_key", details.id);
        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse neNetworkResponse) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                }
            }
        });

        if(BSession.get().getGameInfo() != null) {
            if(BSession.get().getGameInfo().serverId > 0) {
                // Only a positive serverId is sent, converted to a string.
                builder.addParams("game_server_key", String.valueOf(BSession.get().getGameInfo().serverId));
            }

            String characterId = BSession.get().getGameInfo().characterId;
            if (!TextUtils.isEmpty(characterId)) {
                builder.addParams("char_key", characterId);
            }
        }

        // Unlike the server and character keys, app_group_code is always sent, falling back to
        // RuntimeEnvironment.APP_GROUP_CODE when the argument is null or empty.
        if (TextUtils.isEmpty(appGroupCode)) {
            builder.addParams("app_group_code", RuntimeEnvironment.APP_GROUP_CODE);
        } else {
            builder.addParams("app_group_code", appGroupCode);
        }

        return execute(builder.toWork(), callback != null);
    }
}
