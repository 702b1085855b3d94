/*
 * Builds the POST that completes a purchase. pg_id, the purchase data and the signature go in a
 * JSON body, and the session id is sent as a SESSION token.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePaymentRequestV2 {

    private static final String TAG = "OneStorePaymentRequestV2";

    public static NcHttpRequest completeOneStorePaymentV2(int pgId, String purchaseData, String signature, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        JSONObject body = new JSONObject();
        // A JSONException is only printed; the request is still returned with whatever fields were
        // put before it.
        try {
            body.put("pg_id", pgId);
            body.put("purchase_data", purchaseData);
            body.put("data_signature", signature);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return new NcHttpRequest(Request.Method.POST, Apis.ONESTORE_PAY_COMPLETE_V2, body, accessToken, listener);
    }
}
