/*
 * Stand-in for the Samsung IAP library (not served by any registry): the result of consuming one
 * purchase, status code 0 when it was consumed.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeVo {
    private final JSONObject mJson = new JSONObject();

    public ConsumeVo(String purchaseId, int statusCode, String statusString) {
        try {
            mJson.put("mPurchaseId", purchaseId).put("mStatusCode", statusCode).put("mStatusString", statusString);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getStatusCode() {
        return mJson.optInt("mStatusCode");
    }

    public String getStatusString() {
        return mJson.optString("mStatusString");
    }

    public String getJsonString() {
        return mJson.toString();
    }
}
