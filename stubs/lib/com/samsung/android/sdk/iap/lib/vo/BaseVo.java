/*
 * Stand-in for the Samsung IAP library (not served by any registry): a product record, read from the
 * store's JSON.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo {
    protected final JSONObject mJson;

    public BaseVo(String jsonString) {
        try {
            mJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getItemId() {
        return mJson.optString("mItemId");
    }

    public String getItemName() {
        return mJson.optString("mItemName");
    }

    public double getItemPrice() {
        return mJson.optDouble("mItemPrice");
    }

    public String getCurrencyCode() {
        return mJson.optString("mCurrencyCode");
    }

    public String getJsonString() {
        return mJson.toString();
    }
}
