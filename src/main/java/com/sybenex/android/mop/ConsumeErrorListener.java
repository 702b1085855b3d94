/*
 * Finishes the error path started by CheckSessionErrorCallback once the billing client reports the
 * consume result. It logs the outcome, drops the payment id stored for the goods key, and then
 * reports the original server error, so the caller sees the server failure whether or not
 * consumption succeeded.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.billing.listener.OnConsumeResponseListener;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

class ConsumeErrorListener implements OnConsumeResponseListener {
    final CheckSessionErrorCallback sessionCallback;
    final int errorCode;
    /**
     * The failed server response, held so the final result carries the server error rather than
     * the consume result.
     */
    final HttpResponse errorResponse;

    ConsumeErrorListener(CheckSessionErrorCallback sessionCallback, int errorCode, HttpResponse errorResponse) {
        this.sessionCallback = sessionCallback;
        this.errorCode = errorCode;
        this.errorResponse = errorResponse;
    }

    @Override
    public void onConsumeResponse(NcPaymentBillingResult billingResult, String purchaseToken) {
        PaymentUtils.sendPaymentLog(
                "purchase_error_finish",
                sessionCallback.paymentListener.orderDatum.getPaymentId(),
                sessionCallback.paymentListener.orderDatum.getGoodsKey(),
                billingResult,
                billingResult.getResponseCode(),
                sessionCallback.paymentListener.meta);

        String paymentId = NcPreference.getPaymentId(sessionCallback.paymentListener.orderDatum.getGoodsKey());
        // The id is read before removal only so the log below can show which id was dropped.
        NcPreference.removePaymentId(sessionCallback.paymentListener.orderDatum.getGoodsKey());

        LogUtils.d(GooglePaymentManager.TAG, "removed paymentId: %s (goodsKey: %s)",
                paymentId, sessionCallback.paymentListener.orderDatum.getGoodsKey());

        // A response code of 0 is treated as a successful consume; both branches only log and fall
        // through to the same error result.
        if (billingResult.getResponseCode() == 0) {
            LogUtils.d(GooglePaymentManager.TAG, "requestPurchase : NP Error(%d), Consume(Success, PurchaseData[%s])",
                    errorCode, sessionCallback.paymentListener.purchase.getOriginalJson());
        } else {
            LogUtils.d(GooglePaymentManager.TAG, "requestPurchase : NP Error(%d), Consume(Error, Message[%d, %s])",
                    errorCode, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }

        sessionCallback.paymentListener.callback.onCompleted(
                NcResultBuilder.buildError(
                        sessionCallback.paymentListener.meta.getApiDomain(),
                        errorResponse));
    }
}
