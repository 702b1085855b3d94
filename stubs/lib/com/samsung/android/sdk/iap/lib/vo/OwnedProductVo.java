/*
 * Stand-in for the Samsung IAP library (not served by any registry): a purchase the device owns until it
 * is consumed.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends BaseVo {
    public OwnedProductVo(String jsonString) {
        super(jsonString);
    }

    public String getPassThroughParam() {
        return mJson.optString("mPassThroughParam");
    }

    public String getPurchaseId() {
        return mJson.optString("mPurchaseId");
    }
}
