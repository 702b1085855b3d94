/*
 * Second step of collecting unfinished orders: after subscription details arrive it pairs each
 * purchase with product details and splits purchases into two groups. Purchases with no stored
 * payment id become promo orders added directly to the unfinished list; the others queue a
 * payment-info request and are recorded by payment id. UnfinishedOrdersCompleteListener then
 * builds the remaining orders from the replies.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.HttpRequestTaskQueueExecutor;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.billing.listener.OnSkuDetailsResponseListener;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;
import com.sybenex.android.mop.billing.model.NcPaymentSkuDetails;

import java.util.List;

class SubsSkuDetailsListener implements OnSkuDetailsResponseListener {
    final InAppSkuDetailsListener inAppListener;

    SubsSkuDetailsListener(InAppSkuDetailsListener inAppListener) {
        this.inAppListener = inAppListener;
    }

    @Override
    public void onSkuDetailsResponse(NcPaymentBillingResult billingResult, List<NcPaymentSkuDetails> skuDetailsList) {
        // A failure here ends the chain even though the in-app details were already appended.
        if (billingResult.getResponseCode() != 0) {
            inAppListener.manager.handleErrorByBillingResponseCode(inAppListener.callback, billingResult,
                    "get_unfinished_orders_query_subs_sku_details_async_error", inAppListener.meta);
            return;
        }

        inAppListener.skuDetailsAllList.addAll(skuDetailsList);

        //Payment info request
        HttpRequestTaskQueueExecutor httpRequestTaskQueue = new HttpRequestTaskQueueExecutor();

        // Pairs entries by position, the i-th purchase with the i-th entry of the combined details
        // list, so that list must be at least as long as the purchase list and in matching order.
        for (int i = 0; i < inAppListener.purchaseList.size(); i++) {
            NcPaymentPurchase purchase = (NcPaymentPurchase) inAppListener.purchaseList.get(i);
            NcPaymentSkuDetails skuDetails = (NcPaymentSkuDetails) inAppListener.skuDetailsAllList.get(i);

            String paymentId = NcPreference.getPaymentId(purchase.getSku());
            if (TextUtils.isEmpty(paymentId)) {
                OrderDatum orderDatum = new OrderDatum();
                orderDatum.setGoodsKey(skuDetails.getSku());
                orderDatum.setGoodsType(1);
                orderDatum.setGoodsName(skuDetails.getTitle());
                orderDatum.setPaymentAmount(skuDetails.getPriceAmountMicros());
                orderDatum.setCurrencyCode(skuDetails.getPriceCurrencyCode());
                orderDatum.setIsNewOrder(false);
                // Built only from the product details, with status 1 and the promo flag, as there
                // is no stored payment id to look up.
                orderDatum.setStatus(1);
                orderDatum.setIsPromo(true);

                inAppListener.unfinishedOrderData.put(orderDatum.toJsonObject());
            } else {
                NcJSONObject joData = new NcJSONObject();
                joData.put("payment_id", paymentId);
                joData.put("pg_id", NcEnvironment.get().getPgId());
                joData.put("game_account_id", NcPreference.getGameAccountId());

                httpRequestTaskQueue.add(new PaymentInfoRequestTask(this, joData));

                // Keyed by payment id so the completion listener can map a reply back to its
                // purchase.
                inAppListener.normalPaymentMap.put(paymentId, purchase);
            }
        }

        httpRequestTaskQueue.execute(new UnfinishedOrdersCompleteListener(this));
    }
}
