/*
 * Turns a failed order-completion response into the final error result for the payment listener's
 * callback, once the session check has run. If the error code is in the purchase error list, the
 * purchase is consumed first and ConsumeErrorListener reports the error when that finishes;
 * otherwise the error is reported at once.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

class CheckSessionErrorCallback implements BaseManager.CheckSessionCallback {
    /**
     * Supplies the purchase, meta and result callback, and is read again by ConsumeErrorListener.
     */
    final PaymentCompleteListener paymentListener;

    CheckSessionErrorCallback(PaymentCompleteListener listener) {
        this.paymentListener = listener;
    }

    @Override
    public void onCompleted(HttpResponse response) {
        // optInt gives 0 when the error body has no "error" field, so such a response takes the
        // plain error branch unless the list holds 0.
        int errorCode = response.getError().optInt("error");

        LogUtils.d(GooglePaymentManager.TAG,
                "requestCompleteOrder::onError::onCompleted:errorCode %d", errorCode);

        // Without a purchase there is no token to consume, so a fixed purchase-fail error is
        // returned instead of the server's.
        if (null == paymentListener.purchase) {
            paymentListener.callback.onCompleted(
                    NcResultBuilder.buildError(
                            paymentListener.meta.getApiDomain(),
                            NcError.Error.IAB_PURCHASE_FAIL,
                            "Purchase data not found"));
            return;
        }

        if (NcError.NP.NCPAYMENT_PURCHASE_ERROR_LIST.contains(errorCode)) {
            LogUtils.d(GooglePaymentManager.TAG,
                    "onError::onCompleted:errorCode::consumeAsync %d", errorCode);

            // NP에서 오류가 발생한 상태이기 때문에 아이템 상태를 변경한다.
            GoogleBillingClientHelper.get()
                    .consumeAsync(
                            paymentListener.purchase.getPurchaseToken(),
                            new ConsumeErrorListener(this, errorCode, response));
        } else {
            if (6820 == errorCode) {
                LogUtils.d(GooglePaymentManager.TAG,
                        "requestPurchase: PENDING, NP ErrorCode(%d)", errorCode);
            }
            paymentListener.callback.onCompleted(
                    NcResultBuilder.buildError(
                            paymentListener.meta.getApiDomain(),
                            response));
        }
    }
}
