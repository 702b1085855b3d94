/*
 * Handles the server reply to an order-completion request. On success it updates the order datum
 * with the returned payment key and status, clears the stored parent payment id for the purchased
 * sku, and passes the order as JSON to the callback; on failure it hands the response to the
 * manager's session check with a CheckSessionErrorCallback.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

class PaymentCompleteListener implements BaseHttpRequest.Listener {
    final GooglePaymentManager manager;
    final OrderDatum orderDatum;
    /**
     * May be null; onResponse then skips the preference cleanup and CheckSessionErrorCallback
     * returns a fixed error.
     */
    final NcPaymentPurchase purchase;
    final NcCallback callback;
    final MetaData meta;

    PaymentCompleteListener(GooglePaymentManager manager,
                            OrderDatum orderDatum,
                            NcPaymentPurchase purchase,
                            NcCallback callback,
                            MetaData meta) {
        this.manager = manager;
        this.orderDatum = orderDatum;
        this.purchase = purchase;
        this.callback = callback;
        this.meta = meta;
    }

    @Override
    public void onError(HttpResponse response) {
        manager.checkSessionError(response, new CheckSessionErrorCallback(this), meta);
    }

    @Override
    public void onResponse(HttpResponse response) {
        LogUtils.i(GooglePaymentManager.TAG, "requestPayComplete [response= %s]", response);

        String paymentKey = response.getData().optString("pg_payment_key");
        // optString gives an empty string for a missing key, so the existing payment key is kept
        // unless the server sends a non-empty one.
        if (!paymentKey.isEmpty()) {
            orderDatum.setPaymentKey(paymentKey);
        }

        // Status 6 is kept as is; every other status becomes 2
        if (orderDatum.getStatus() != 6) {
            orderDatum.setStatus(2);
        }

        if (purchase != null) {
            NcPreference.removeParentPaymentId(purchase.getSku());
        }

        NcJSONObject joData = new NcJSONObject();
        joData.put("order_datum", orderDatum.toJsonObject());
        callback.onCompleted(NcResultBuilder.buildSuccess(joData));
    }
}
