/*
 * Builds NcHttpRequest objects for the session service: getting an authentication token, logging
 * in, finishing and refreshing a session, logging out, and reading user credentials. Every builder
 * wraps the caller's token in a SESSION-type NcAccessToken, chooses the HTTP method and a path
 * from Apis, and passes the listener through, so results come back to the caller only through that
 * listener. The private login helper holds the body-building used by token login.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcAuthProvider;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class AuthRequest {

    public static NcHttpRequest getAuthnToken(String appId, String sessionToken, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        NcJSONObject body = new NcJSONObject();
        body.put("app_id", appId);
        return new NcHttpRequest(Request.Method.POST, Apis.AUTHN_TOKEN, body, accessToken, listener);
    }

    public static NcHttpRequest getUserCredential(String sessionToken, String userCredentialType, BaseHttpRequest.Listener listener) {
        // The credential type becomes the last path segment; the GET carries no body.
        String url = String.format(Apis.USER_CREDENTIAL, userCredentialType);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.GET, url, null, accessToken, listener);
    }

    /**
     * A null provider is treated as Np. Np sends no auth_provider_code, while the eight listed
     * providers send their code. Any enum constant missing from the switch also sends none.
     */
    private static NcHttpRequest login(String loginSessionApi, String authnToken, NcAuthProvider authProvider, boolean isLongSession,
                                              BaseHttpRequest.Listener listener) {
        authProvider = (authProvider != null) ? authProvider : NcAuthProvider.Np;


        NcJSONObject body = new NcJSONObject();
        switch (authProvider) {
            case Np:
                // do not fill provider code for NP
                break;

            case Facebook:
            case Google:
            case Beanfun:
            case Guest:
            case Twitter:
            case Line:
            case Appleid:
            case NpAccount: {
                body.put("auth_provider_code", authProvider.getCode());
                break;
            }


        }

        body.put("authn_token", authnToken);
        // persistent is sent as an integer: 1 for a long session and 0 otherwise, so isLongSession
        // true gives "persistent": 1.
        body.put("persistent", isLongSession ? 1 : 0);

        // The same authn token appears both in the body and as the SESSION access token of the
        // request.
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, authnToken);
        return new NcHttpRequest(Request.Method.POST, loginSessionApi, body, accessToken, listener);
    }

    public static NcHttpRequest loginFinish(String sessionToken, String loginSessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        NcJSONObject body = new NcJSONObject();
        body.put("login_session_id", loginSessionId);
        return new NcHttpRequest(Request.Method.POST, Apis.LOGIN_SESSIONS, body, accessToken, listener);
    }

    public static NcHttpRequest loginSessionToken(String authnToken, NcAuthProvider authProvider, boolean isLongSession,
                                                        BaseHttpRequest.Listener listener) {
        return login(Apis.LOGIN_SESSION_TOKEN, authnToken, authProvider, isLongSession, listener);
    }

    public static NcHttpRequest logout(String loginSessionId, BaseHttpRequest.Listener listener) {
        // The SESSIONS pattern is passed unformatted inside UrlFormatWithSession. The login
        // session id becomes the access token, not a path argument.
        NcHttpRequest.UrlFormatWithSession logoutUrl = new NcHttpRequest.UrlFormatWithSession(Apis.SESSIONS);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, loginSessionId);
        return new NcHttpRequest(Request.Method.DELETE, logoutUrl, null, accessToken, listener);
    }

    public static NcHttpRequest refreshSession(String sessionId, String sessionSecret, BaseHttpRequest.Listener listener){
        // The session id is used twice, as the path segment and as the access token, while the
        // secret travels only in the body.
        String url = String.format(Apis.SESSIONS, sessionId);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = new NcJSONObject();
        body.put("session_secret", sessionSecret);
        return new NcHttpRequest(Request.Method.POST, url, body, accessToken, listener);
    }
}
