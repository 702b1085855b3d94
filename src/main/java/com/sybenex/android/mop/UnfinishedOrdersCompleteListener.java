/*
 * Last step of collecting unfinished orders: turns each payment-info reply into an order datum
 * added to the shared unfinished list, or into an error payment for selected error codes, then
 * hands everything to the manager's consumeItemForUnfinishedOrders. Successful replies are matched
 * to the Play purchase by goods key, and the order status is derived from the purchase state
 * together with the server's delivery status.
 */
package com.sybenex.android.mop;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.HttpRequestTaskQueueExecutor;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

class UnfinishedOrdersCompleteListener implements HttpRequestTaskQueueExecutor.OnCompleteListener {
    final SubsSkuDetailsListener subsListener;

    UnfinishedOrdersCompleteListener(SubsSkuDetailsListener subsListener) {
        this.subsListener = subsListener;
    }

    @Override
    public void onComplete(List<HttpResponse> responseList) {
        for (HttpResponse response : responseList) {
            if (null == response) {
                continue;
            }

            if (!response.hasError()) {
                JSONObject responseJSONObject = response.getData();

                String goodsKey = responseJSONObject.optString("pg_goods_key");
                NcPaymentPurchase currentPurchaseData = null;
                // The first purchase whose sku equals the reply's goods key wins; a reply with no
                // match adds nothing.
                for (NcPaymentPurchase purchase : (List<NcPaymentPurchase>) subsListener.inAppListener.purchaseList) {
                    if (TextUtils.equals(purchase.getSku(), goodsKey)) {
                        // Get orderId through sku
                        currentPurchaseData = purchase;
                        break;
                    }
                }

                if (null == currentPurchaseData) {
                    continue;
                }

                String paymentId = responseJSONObject.optString("payment_id");

                OrderDatum orderDatum = new OrderDatum();
                orderDatum.setPaymentId(paymentId);
                // The payment key comes from the Play order id, not from the reply.
                orderDatum.setPaymentKey(currentPurchaseData.getOrderId());
                orderDatum.setGoodsKey(goodsKey);
                orderDatum.setGoodsType(responseJSONObject.optInt("pg_goods_type"));
                orderDatum.setGoodsName(responseJSONObject.optString("pg_goods_name"));
                orderDatum.setPaymentAmount(responseJSONObject.optLong("payment_amount"));
                orderDatum.setCurrencyCode(responseJSONObject.optString("currency_code"));
                orderDatum.setIsNewOrder(false);

                // NCSP에서 미지급인 경우 미완료 오더로만 반환
                int ncspStatus = responseJSONObject
                        .optInt("delivery_status", -1);

                int status;
                // Example: purchase state 1 with delivery status 5 gives -1, with delivery status
                // 2 gives 2, and with none gives 1; purchase state 2 gives 4 whatever the delivery
                // status; any other purchase state gives -1.
                if (currentPurchaseData.getPurchaseState() == 1) {
                    if (ncspStatus == -1 || ncspStatus == 1 || ncspStatus == 4) {
                        status = 1;
                    } else if (ncspStatus == 5) {
                        status = -1;
                    } else {
                        status = 2;
                    }
                } else if (currentPurchaseData.getPurchaseState() == 2) {
                    status = 4;
                } else {
                    status = -1;
                }

                orderDatum.setStatus(status);
                orderDatum.setIsPromo(false);

                // The parent payment id is looked up through the purchase stored under this
                // reply's payment id, and is attached with the refund flag only for statuses 1 and
                // 2.
                if (!TextUtils.isEmpty(NcPreference.getParentPaymentId(((NcPaymentPurchase) subsListener.inAppListener.normalPaymentMap.get(paymentId)).getSku()))
                        && (status == 1 || status == 2)) {
                    orderDatum.setParentPaymentId(NcPreference.getParentPaymentId(((NcPaymentPurchase) subsListener.inAppListener.normalPaymentMap.get(paymentId)).getSku()));
                    orderDatum.setIsRefund(true);
                }

                LogUtils.d(GooglePaymentManager.TAG,
                        "requestGetUnfinishedOrders::orderDatum: " +
                                orderDatum.toString());

                subsListener.inAppListener.unfinishedOrderData.put(orderDatum.toJsonObject());
            } else {
                int errorCode = response.getError().optInt("error");
                // Only error codes 6800, 6801 and 6805 produce an error payment; other failed
                // replies are dropped.
                if ((errorCode == 6801) ||
                        (errorCode == 6805) ||
                        (errorCode == 6800)) {

                    String requestUrl = response.getRequest().getUrl();
                    // The payment id is read back from the query string of the failed request's
                    // URL, which links the error to its purchase in the normal payment map.
                    UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(requestUrl);
                    String paymentId = urlQuerySanitizer.getValue("payment_id");
                    if (TextUtils.isEmpty(paymentId) && null == subsListener.inAppListener.normalPaymentMap.get(paymentId)) {
                        continue;
                    }

                    subsListener.inAppListener.errorPaymentList.add(
                            subsListener.inAppListener.manager.new ErrorPayment(
                                    (NcPaymentPurchase) subsListener.inAppListener.normalPaymentMap
                                            .get(paymentId),
                                    errorCode));
                }
            }
        }

        // Runs after every reply is handled, passing the shared lists filled by this and the
        // earlier steps.
        subsListener.inAppListener.manager.consumeItemForUnfinishedOrders(
                subsListener.inAppListener.goodsTypeMap,
                subsListener.inAppListener.callback,
                subsListener.inAppListener.errorPaymentList,
                subsListener.inAppListener.unfinishedOrderData,
                subsListener.inAppListener.meta);
    }
}
