/*
 * First step of collecting unfinished orders: receives the in-app product details, adds them to
 * the shared list, then requests subscription details for the same sku list with a
 * SubsSkuDetailsListener that reads this object's fields. The collections here are shared by
 * reference along the chain and filled by later steps, ending in the manager's
 * consumeItemForUnfinishedOrders call.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.billing.listener.OnSkuDetailsResponseListener;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentSkuDetails;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class InAppSkuDetailsListener implements OnSkuDetailsResponseListener {
    final GooglePaymentManager manager;
    final NcCallback callback;
    final MetaData meta;
    /**
     * Gets in-app details first and subscription details second, the order SubsSkuDetailsListener
     * relies on when pairing entries with purchases by index.
     */
    final List skuDetailsAllList;
    final List skuList;
    final List purchaseList;
    final JSONArray unfinishedOrderData;
    final Map normalPaymentMap;
    final List errorPaymentList;
    final Map goodsTypeMap;

    InAppSkuDetailsListener(GooglePaymentManager manager, NcCallback callback, MetaData meta, List skuDetailsAllList,
                            List skuList, List purchaseList, JSONArray unfinishedOrderData, Map normalPaymentMap, List errorPaymentList, Map goodsTypeMap) {
        this.manager = manager;
        this.callback = callback;
        this.meta = meta;
        this.skuDetailsAllList = skuDetailsAllList;
        this.skuList = skuList;
        this.purchaseList = purchaseList;
        this.unfinishedOrderData = unfinishedOrderData;
        this.normalPaymentMap = normalPaymentMap;
        this.errorPaymentList = errorPaymentList;
        this.goodsTypeMap = goodsTypeMap;
    }

    @Override
    public void onSkuDetailsResponse(NcPaymentBillingResult billingResult, List<NcPaymentSkuDetails> skuDetailsList) {
        // Any non-zero code stops the chain here; the manager reports the failure and no
        // subscription query runs.
        if (billingResult.getResponseCode() != 0) {
            manager.handleErrorByBillingResponseCode(callback, billingResult,
                    "get_unfinished_orders_query_inapp_sku_details_async_error", meta);
            return;
        }

        skuDetailsAllList.addAll(skuDetailsList);

        GoogleBillingClientHelper.get()
                .querySkuDetailsAsyncWithType(
                        skuList,
                        "subs",
                        new SubsSkuDetailsListener(this));
    }
}
