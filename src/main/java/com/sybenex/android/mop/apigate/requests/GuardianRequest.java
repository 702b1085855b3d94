/*
 * Builds the guardian-consent requests. Every request carries the app token and no member session.
 * The four POSTs pass the guardian session only inside the path, through post, and not as a
 * credential.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

/**
 * The guardian-consent requests of login: the age-limit policy, then, in the guardian session
 * that the login answered with, the guardian's email, its code and the consent.
 */
public class GuardianRequest {

    public static NcHttpRequest getPolicies(BaseHttpRequest.Listener listener) {
        // The policy read needs no guardian session, only the app token, so it can run before
        // login has answered with one.
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        return new NcHttpRequest(Request.Method.GET, Apis.GUARDIAN_POLICIES, null, accessToken, listener);
    }

    public static NcHttpRequest sendEmail(String guardianSession, String email, BaseHttpRequest.Listener listener) {
        NcJSONObject body = new NcJSONObject();
        body.put("email", email);
        return post(Apis.GUARDIAN_SEND_EMAIL, guardianSession, body, listener);
    }

    public static NcHttpRequest verifyCode(String guardianSession, String emailTokenId, String code, BaseHttpRequest.Listener listener) {
        NcJSONObject body = new NcJSONObject();
        body.put("email_token_id", emailTokenId);
        body.put("code", code);
        return post(Apis.GUARDIAN_VERIFY_EMAIL, guardianSession, body, listener);
    }

    public static NcHttpRequest agree(String guardianSession, String verifiedEmailToken, BaseHttpRequest.Listener listener) {
        NcJSONObject body = new NcJSONObject();
        body.put("verified_guardian_email_token", verifiedEmailToken);
        return post(Apis.GUARDIAN_AGREE, guardianSession, body, listener);
    }

    public static NcHttpRequest meetAgeLimit(String guardianSession, BaseHttpRequest.Listener listener) {
        // Sends an empty JSON object rather than no body.
        return post(Apis.GUARDIAN_MEET_AGE_LIMIT, guardianSession, new NcJSONObject(), listener);
    }

    private static NcHttpRequest post(String urlFormat, String guardianSession, NcJSONObject body, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        // String.format fills the path's single placeholder with the guardian session exactly as
        // given.
        return new NcHttpRequest(Request.Method.POST, String.format(urlFormat, guardianSession), body, accessToken, listener);
    }
}
