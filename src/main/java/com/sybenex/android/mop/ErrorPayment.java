/*
 * Pairs a Samsung IAP owned-product record with an error code for a failed payment; there are no
 * setters, so both stay fixed once built.
 */
package com.sybenex.android.mop;

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

class ErrorPayment {

    private OwnedProductVo purchaseData;
    private int npErrorCode;

    /**
     * npErrorCode keeps Java's default of 0.
     */
    ErrorPayment(OwnedProductVo purchase) {
        this.purchaseData = purchase;
    }

    ErrorPayment(OwnedProductVo purchase, int errorCode) {
        this.purchaseData = purchase;
        this.npErrorCode = errorCode;
    }

    public int getNpErrorCode() {
        return npErrorCode;
    }

    public OwnedProductVo getPurchaseData() {
        return purchaseData;
    }
}
