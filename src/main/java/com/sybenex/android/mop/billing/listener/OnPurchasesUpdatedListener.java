/*
 * Callback that receives a billing result and the list of NcPaymentPurchase objects for a
 * purchases update.
 */
package com.sybenex.android.mop.billing.listener;

import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;

import java.util.List;

public interface OnPurchasesUpdatedListener {
    void onPurchasesUpdated(NcPaymentBillingResult responseBillingResult,
                            List<NcPaymentPurchase> purchases);
}
