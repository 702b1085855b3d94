/*
 * Callback that receives a billing result and the list of NcPaymentSkuDetails returned by an SKU
 * details query.
 */
package com.sybenex.android.mop.billing.listener;

import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentSkuDetails;

import java.util.List;

public interface OnSkuDetailsResponseListener {
    public void onSkuDetailsResponse(NcPaymentBillingResult responseBillingResult,
                                     List<NcPaymentSkuDetails> skuDetailsList);
}
