/*
 * Session-related API models and calls: the user and token fields returned by the server plus two
 * deprecated requests. Each request builds an Ne work item with one parameter, posts it
 * asynchronously, and converts the network response with Nc2ApiResponse.createFrom before calling
 * the caller's callback. Nc2ApiHandler.callback exempts this result class from its API-enabled
 * check.
 */
package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;

public class Nc2Auth extends Nc2Api {
    public String loginName;
    public String portalName;
    public String userCenter;
    public String userId;
    public String userName;
    public String userStatus;
    public String authnToken;
    public Nc2ExternalAccount externalAccount;


    @Deprecated
    public static void authNToken(final Nc2ApiCallback<Nc2Auth> apiCallback) {
        // Uses the runtime environment's default app id.
        authNToken(RuntimeEnvironment.PLAYNC_APP_ID, apiCallback);
    }

    @Deprecated
    public static void authNToken(final String appId,final Nc2ApiCallback<Nc2Auth> apiCallback) {
        // Sends the app id as the app_id parameter; a null callback still sends the request, but
        // the result is discarded.
        NeWork neApiWork = new Nc2NeApi.Builder(Api.AuthNToken)
                .addParams("app_id", appId)
                .setCallBack(new NeNetworkCallBack<Nc2Auth>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2Auth> response) {
                        if (apiCallback != null) {
                            apiCallback.onResult(Nc2ApiResponse.createFrom(response));
                        }
                    }
                })
                .toWork();

        Ne.Companion.get().postWorkAsync(neApiWork);
    }

    @Deprecated
    public static void verifySession(String accessToken, final Nc2ApiCallback<Nc2Auth> apiCallback) {
        // Sends the given token as access_token; the result reaches the callback on whatever
        // thread the Ne callback uses, without going through Nc2ApiHandler.
        NeWork neApiWork = new Nc2NeApi.Builder(Api.VerifySession)
                .addParams("access_token", accessToken)
                .setCallBack(new NeNetworkCallBack<Nc2Auth>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2Auth> response) {
                        if (apiCallback != null) {
                            apiCallback.onResult(Nc2ApiResponse.createFrom(response));
                        }
                    }
                })
                .toWork();

        Ne.Companion.get().postWorkAsync(neApiWork);
    }

    public static class Nc2ExternalAccount {
        public String authProviderCode;
    }

    @Override
    public String toString() {
        return "Nc2Auth{" +
                "loginName='" + loginName + '\'' +
                ", portalName='" + portalName + '\'' +
                ", userCenter='" + userCenter + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", authnToken='" + authnToken + '\'' +
                '}';
    }
}
