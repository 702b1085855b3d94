/*
 * Builds NcHttpRequest objects for account, user profile, signup, agreement and game profile image
 * endpoints. Each static method formats a URL path, makes an NcAccessToken and hands the method,
 * path, optional JSON body, token and caller's listener to an NcHttpRequest constructor, then
 * returns that request. Most methods use a SESSION token built from the caller's session string.
 * agreementsMarketPolicies and signup use an APP token with a null value. Both of those place a
 * market policy map under "market_policy_token" through makeSubMarketPolicyToken.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

import java.util.HashMap;

import org.json.JSONObject;

public class UserRequest {
    
    public static NcHttpRequest getAccountInfo(String sessionString, BaseHttpRequest.Listener listener) {
        // With no format arguments, String.format leaves the path as written, as long as it holds
        // no '%'.
        String urlPath = String.format("/account/v1.0/me/user_credentials");
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionString);

        return new NcHttpRequest(Request.Method.GET, urlPath, null, token, listener);
    }

    public static NcHttpRequest getAccountsByGameCode(String gameCode, String sessionString, BaseHttpRequest.Listener listener) {
        String urlPath = String.format("/users/v1.0/me/games/%s/accounts", gameCode);

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionString);
        // This longer constructor form adds a null argument and ResponseType.array, so the account
        // list response is read as a JSON array rather than an object.
        return new NcHttpRequest(Request.Method.GET,
                urlPath,
                null,
                token,
                null,
                BaseHttpRequest.ResponseType.array,
                listener);
    }

    public static NcHttpRequest getMyProfile(String sessionString, BaseHttpRequest.Listener listener) {
        String urlPath = String.format("/users/v1.0/me/user_profile");

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionString);
        // Same form as getAccountsByGameCode, but with ResponseType.object, because the profile
        // comes back as a single JSON object.
        return new NcHttpRequest(Request.Method.GET,
                urlPath,
                null,
                accessToken, null,
                BaseHttpRequest.ResponseType.object,
                listener);
   }

    /**
     * agreementId goes into the path unescaped, so "abc" gives
     * "/users/v1.0/agreements/abc/market_policies".
     */
    public static NcHttpRequest agreementsMarketPolicies(String agreementId, HashMap<String, String> marketPolicies, final BaseHttpRequest.Listener listener) {
        String urlPath = String.format("/users/v1.0/agreements/%s/market_policies", agreementId);
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, null);

        NcJSONObject body = null;
        // A null or empty map leaves body null, so the PUT carries no JSON body at all.
        if (marketPolicies != null && marketPolicies.size() > 0) {
            body = new NcJSONObject();
            body.put("market_policy_token", makeSubMarketPolicyToken(marketPolicies));
        }
        return new NcHttpRequest(Request.Method.PUT, urlPath, body, token, listener);
    }

    /**
     * The body always holds "signup_session". For example, a map {"a":"1"} adds
     * "market_policy_token": {"a":"1"} beside it, while a null or empty map adds nothing.
     */
    public static NcHttpRequest signup(String signupSession, HashMap<String, String> marketPolicies, final BaseHttpRequest.Listener listener) {
        String urlPath = "/users/v1.0/signup";
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, null);

        NcJSONObject body = new NcJSONObject();
        body.put("signup_session", signupSession);
        if (marketPolicies != null && marketPolicies.size() > 0) {
            body.put("market_policy_token", makeSubMarketPolicyToken(marketPolicies));
        }

        return new NcHttpRequest(Request.Method.POST, urlPath, body, token, listener);
    }

    public static NcHttpRequest registerGameProfileImage(JSONObject data, String gameCode, String sessionString, BaseHttpRequest.Listener listener) {
        String urlPath = String.format("/profileimage/v1.0/my/game_profile_images/%s", gameCode);
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionString);

        return new NcHttpRequest(Request.Method.POST,
                urlPath,
                data,
                token,
                Integer.valueOf(33),
                listener);
    }

    public static NcHttpRequest removeGameProfileImage(JSONObject data, String gameCode, String sessionString, BaseHttpRequest.Listener listener) {
        String urlPath = String.format("/profileimage/v1.0/my/game_profile_images/%s", gameCode);
        // The DELETE has no body, so the caller's data is passed to Utils.addParameterToUrl
        // together with the path instead.
        urlPath = Utils.addParameterToUrl(urlPath, data);

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionString);
        return new NcHttpRequest(Request.Method.DELETE,
                urlPath,
                null,
                token, listener);
   }

    public static NcHttpRequest getProfileImageToken(String sessionString, BaseHttpRequest.Listener listener) {
        String urlPath = "/profileimage/v1.0/token";
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionString);

        return new NcHttpRequest(Request.Method.POST, urlPath, null, token, listener);
    }


    /**
     * Copies each map entry into a flat NcJSONObject. Key order follows HashMap iteration and has
     * no fixed order. Both callers only reach this with a non-empty map.
     */
    private static NcJSONObject makeSubMarketPolicyToken(HashMap<String, String> marketPolicies) {
        NcJSONObject json = new NcJSONObject();
        for(String key : marketPolicies.keySet()) {
            json.put(key, marketPolicies.get(key));
        }
        return json;
    }

}
