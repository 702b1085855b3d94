package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPaymentRequest {

    private static final String TAG = SamsungPaymentRequest.class.getSimpleName();

    /**
     * @param pgId          결제 대행 서비스 ID
     * @param paymentId     결재 ID - 결제 트젝션 ID
     * @param purchaseInfo  mPaymentId, mPurchaseId, mPurchaseDate
     * @param sessionId     로그인 토큰
     * @param listener      결제 응답을 받을 리스너
     */
    public static NcHttpRequest completeSamsungPayment(int pgId, String paymentId, JSONObject purchaseInfo, String sessionId, BaseHttpRequest.Listener listener) {
        // purchaseInfo must not be null. Its fields are read with optString, so a missing field is
        // sent as "" rather than failing.
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        JSONObject body = new JSONObject();
        try {
            body.put("pg_id", pgId);
            body.put("payment_id", paymentId);
            // Renamed on the way out: mPaymentId becomes pg_payment_key, mPurchaseId becomes
            // receipt_data, and mPurchaseDate becomes pg_payment_succeeded.
            body.put("pg_payment_key", purchaseInfo.optString("mPaymentId") );
            body.put("receipt_data", purchaseInfo.optString("mPurchaseId"));
            body.put("pg_payment_succeeded", purchaseInfo.optString("mPurchaseDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new NcHttpRequest(Request.Method.POST, Apis.SAMSUNG_PAY_COMPLETE, body, accessToken, listener);
    }
}
