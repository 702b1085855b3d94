/*
 * Stand-in for the Samsung IAP library (not served by any registry): the receipt of a paid purchase
 * (mPaymentId, mPurchaseId, mPurchaseDate and the product).
 */
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends BaseVo {
    public PurchaseVo(String jsonString) {
        super(jsonString);
    }
}
