/*
 * Callback that receives the billing result once the billing client's start-service step finishes.
 */
package com.sybenex.android.mop.billing.listener;

import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;

public interface OnBillingClientStartServiceFinishedListener {
    public void onBillingClientStartServiceFinished(NcPaymentBillingResult responseBillingResult);
}
