/*
 * Callback that receives a consume call's billing result together with the purchase token it
 * concerns.
 */
package com.sybenex.android.mop.billing.listener;

import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;

public interface OnConsumeResponseListener {
    public void onConsumeResponse(NcPaymentBillingResult responseBillingResult,
                                  String purchaseToken);
}
