/*
 * Callback that receives the billing result of an acknowledge call.
 */
package com.sybenex.android.mop.billing.listener;

import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;

public interface OnAcknowledgeResponseListener {
    public void onAcknowledgeResponse(NcPaymentBillingResult responseBillingResult);
}
