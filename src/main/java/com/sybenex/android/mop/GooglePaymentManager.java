/*
 * Runs in-app and subscription payments through a billing client helper and the payment server.
 * Entry points such as runPurchase, runRestore and runGetItems first check common errors, and most
 * of them mark the API domain as running. They then chain Operator steps, so each asynchronous
 * billing or HTTP result is handed to the next step through nextOperator. A purchase starts the
 * billing service, checks the subscription, creates an order on the server, opens
 * GooglePaymentFragment, completes the order on the server, and then consumes or acknowledges it
 * on the device. Restores turn owned but unfinished purchases into OrderDatum entries, which
 * RestoreHandler completes one at a time.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.billing.BillingStatus;
import com.sybenex.android.mop.billing.listener.OnAcknowledgeResponseListener;
import com.sybenex.android.mop.billing.listener.OnBillingClientStartServiceFinishedListener;
import com.sybenex.android.mop.billing.listener.OnConsumeResponseListener;
import com.sybenex.android.mop.billing.listener.OnSkuDetailsResponseListener;
import com.sybenex.android.mop.billing.model.NcPartialPurchase;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;
import com.sybenex.android.mop.billing.model.NcPaymentSkuDetails;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GooglePaymentManager extends BasePaymentManager {
    static final String TAG = "GooglePaymentManager";

    /**
     * Volatile so that the unlocked first check in get sees a fully constructed instance when
     * another thread published it.
     */
    private static volatile GooglePaymentManager mInstance = null;

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * check inside the lock stops two threads that both saw null from each creating a manager.
     */
    static GooglePaymentManager get() {
        if (mInstance == null) {
            synchronized (GooglePaymentManager.class){
                if (mInstance == null) {
                    mInstance = new GooglePaymentManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private and reached only from get, so it runs only when the singleton is first created. At
     * that point it sets BillingStatus's running flag to false, so a new manager starts with no
     * payment marked as in progress.
     */
    private GooglePaymentManager() {
        BillingStatus.getInstance().setRunning(false);
    }

    /**
     * Pairs an owned purchase that could not become an order with the error code that is logged
     * when consumeItemForUnfinishedOrders consumes or acknowledges it. A code of 0 selects the
     * abnormal-finish log type there.
     */
    class ErrorPayment {
        private NcPaymentPurchase purchase;
        private int npErrorCode;

        ErrorPayment(NcPaymentPurchase purchase, int npErrorCode) {
            this.purchase = purchase;
            this.npErrorCode = npErrorCode;
        }

        public int getNpErrorCode() {
            return npErrorCode;
        }

        public NcPaymentPurchase getPurchase() {
            return purchase;
        }
    }

    /**
     * True only for a list of exactly one entry whose sku equals goodsKey. Null, empty, two
     * entries, or one entry for another key all fail; for example, asking for "gem_10" and getting
     * back only "gem_100" is rejected.
     */
    private boolean isValidOneSkuDetails(String goodsKey, List<NcPaymentSkuDetails> skuDetailsList) {
        return skuDetailsList != null && skuDetailsList.size() == 1 && TextUtils.equals(goodsKey, skuDetailsList.get(0).getSku());
    }

    /**
     * Ends a flow with a result that is already built. The domain's running flag is cleared only
     * when isRunningStatusWithoutExceptDomains, given the abnormal-refund domain code, returns
     * true. The billing client helper is then destroyed, and only after that is the caller
     * notified, so the flag is already cleared when the callback runs.
     */
    private void sendCallback(int apiDomain, NcCallback callback, NcResult result) {
        if (BillingStatus.getInstance()
                .isRunningStatusWithoutExceptDomains(NcDomain.NcPaymentV2_ShowAbnormalRefund.getCode())) {
            BillingStatus.getInstance().putRunningStatus(apiDomain, false);
        }
        GoogleBillingClientHelper.get().destroy();
        if (callback != null) {
            callback.onCompleted(result);
        }
    }

    /**
     * Reorders its message, goods key and payment id arguments into the nine-argument form and
     * passes null extra info. handleErrorByBillingResponseCode relies on this order when it passes
     * the debug message before the goods key.
     */
    private void sendErrorCallbackAndLog(NcCallback callback, int apiDomain, NcError.Error error, String logType,
                                         String message, String pgGoodsKey, String paymentId, MetaData meta) {
        sendErrorCallbackAndLog(callback, apiDomain, error, logType, paymentId, pgGoodsKey, message, null, meta);
    }

    /**
     * Does the same running-flag and teardown work as sendCallback and also sends an exception log
     * through PaymentUtils. The caller's result is built from the NcError alone, so message and
     * extraInfo reach only the log, never the callback.
     */
    private void sendErrorCallbackAndLog(NcCallback callback, int apiDomain, NcError.Error error, String logType,
                                         String paymentId, String pgGoodsKey, String message, String extraInfo,
                                         MetaData meta) {
        if (BillingStatus.getInstance()
                .isRunningStatusWithoutExceptDomains(NcDomain.NcPaymentV2_ShowAbnormalRefund.getCode())) {
            BillingStatus.getInstance().putRunningStatus(apiDomain, false);
        }
        PaymentUtils.sendPaymentExceptionLog(logType, paymentId, pgGoodsKey, message, extraInfo, meta);
        GoogleBillingClientHelper.get().destroy();
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(apiDomain, error));
        }
    }

    /**
     * Success counterpart of sendCallback: it clears the flag and tears down the helper in the
     * same order, then wraps responseJsonObject in a success result.
     */
    private void sendSuccessCallback(int apiDomain, NcCallback callback, NcJSONObject responseJsonObject) {
        if (BillingStatus.getInstance()
                .isRunningStatusWithoutExceptDomains(NcDomain.NcPaymentV2_ShowAbnormalRefund.getCode())) {
            BillingStatus.getInstance().putRunningStatus(apiDomain, false);
        }
        GoogleBillingClientHelper.get().destroy();
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(responseJsonObject));
        }
    }

    /**
     * Asks the payment server whether a subscription purchase may go ahead, given the tokens of
     * subscriptions the device already owns. One-off items (type 1) skip the check and succeed at
     * once with no data. Owned "subs" purchases are read synchronously, so the billing service
     * must already be started, as runPurchase's first step does.
     */
    private void requestCheckSubscription(final String subsGoodsKey, final int goodsType, final NcCallback callback, final MetaData meta) {
        if (goodsType == 1) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
            return;
        }

        NcPaymentPurchase.PurchasesResult purchasesResult =
                GoogleBillingClientHelper.get().queryPurchases("subs");
        // A nonzero response code means the billing query failed. handleErrorByBillingResponseCode
        // maps it to an NcError, logs it and ends the flow.
        if (purchasesResult.getResponseCode() != 0) {
            handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(), "check_subscription_query_purchases_error", meta);
            return;
        }

        // Collects the token of each owned subscription to send to the server. The list is also
        // kept so that the old token the server may return in a replacement answer can be checked
        // against it.
        final List<String> purchaseTokenList = new ArrayList<String>();
        for (NcPaymentPurchase purchase : purchasesResult.getPurchasesList()) {
            purchaseTokenList.add(purchase.getPurchaseToken());
        }

        CommonPaymentApiManager.get().checkSubscription(subsGoodsKey, purchaseTokenList, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // The answer is handled only when a callback exists and the response has no error.
                // A result_code of 0 means the check failed, and fail_reason then picks the
                // specific error.
                if (callback != null && !response.hasError()) {
                    try {
                        int resultCode = response.getData().getInt("result_code");
                        if (resultCode == 0) {
                            int checkFailedReason = response.getData().getInt("fail_reason");
                            NcError.Error npError;

                            // Reasons 1 to 8 each map to one subscription error. Any other value,
                            // for example 9, becomes SUBS_EXTRA_ERROR.
                            switch (checkFailedReason) {
                                case 1:
                                    npError = NcError.Error.SUBS_PURCHASE_AT_DIFF_STORE;
                                    break;
                                case 2:
                                    npError = NcError.Error.SUBS_PURCHASE_SAME_SUBS;
                                    break;
                                case 3:
                                    npError = NcError.Error.SUBS_DIFF_GAME_ACCOUNT_PURCHASED_SAME_SUBS;
                                    break;
                                case 4:
                                    npError = NcError.Error.SUBS_DIFF_GAME_ACCOUNT_PURCHASED_GROUP_SUBS;
                                    break;
                                case 5:
                                    npError = NcError.Error.SUBS_INVALID_PURCHASE_TOKEN;
                                    break;
                                case 6:
                                    npError = NcError.Error.SUBS_PG_NOT_OWN_PURCHASE_TOKEN;
                                    break;
                                case 7:
                                    npError = NcError.Error.SUBS_GROUP_CONTAINS_ACCOUNT_HOLD;
                                    break;
                                case 8:
                                    npError = NcError.Error.SUBS_PROMOTION_REFUND_ABUSED;
                                    break;
                                default:
                                    npError = NcError.Error.SUBS_EXTRA_ERROR;
                                    break;
                            }

                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), npError));
                            return;
                        }

                        // Result codes 2 and 3 name a subscription to be replaced. Both
                        // old_purchase_token and old_pg_goods_key must be non-empty, or the call
                        // fails with INVALID_JSON_DATA and the server data attached.
                        if (resultCode == 2 || resultCode == 3) {
                            String oldPurchaseToken = response.getData().optString("old_purchase_token");
                            String oldPgGoodsKey = response.getData().optString("old_pg_goods_key");

                            if (TextUtils.isEmpty(oldPurchaseToken) || TextUtils.isEmpty(oldPgGoodsKey)) {
                                String errorMessage = "old_purchase_token or old_pg_goods_key doesn't exists";
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA.getErrorCode(), errorMessage, response.getData()));
                                return;
                            }

                            // The old token must be one of the tokens this device owns. For
                            // example, if the server returns "tokA" while the device owns only
                            // "tokB", the purchase stops here with INVALID_JSON_DATA.
                            if (!purchaseTokenList.contains(response.getData().optString("old_purchase_token"))) {
                                String errorMessage = "old_purchase_token doesn't match";
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA.getErrorCode(), errorMessage, response.getData()));
                                return;
                            }
                        }

                        // An accepted answer returns the raw server data under subscription_data.
                        // runPurchase reads it there and forwards old_pg_goods_key,
                        // old_purchase_token and change_mode to the purchase screen.
                        NcJSONObject jsonObject = new NcJSONObject();
                        jsonObject.put("subscription_data", response.getData());
                        callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException : ", e);
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA.getErrorCode(), e.getMessage()));
                    }
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // HTTP errors go through checkSessionError first, and the error result is built
                // from the response that it hands back.
                checkSessionError(response, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse sessionResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), sessionResponse));
                        }
                    }
                }, meta);
            }
        }, meta);
    }

    /**
     * Reports a purchase to the payment server and, on success, returns the same OrderDatum to the
     * callback. Non-promo orders post the purchase JSON to the completion endpoint; promo orders
     * post item, price and receipt fields to the promo endpoint. Both paths share
     * requestOrderListener, so an HTTP error or an error body yields a null order with an error
     * built from the response.
     */
    private void requestCompleteOrder(final OrderDatum orderDatum, final NcPaymentPurchase targetPurchase,
                                      final Map<String, Object> optionalParams, final NcCallback callback, final MetaData meta) {
        final BaseHttpRequest.Listener requestOrderListener = new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A response that arrives but carries an error is handled the same way as a
                // transport error.
                if (response.hasError()) {
                    PaymentUtils.sendOrderDatumWithNcCallback(callback, null,
                            NcJSONObject.buildNpError(meta.getApiDomain(), response));
                    return;
                }
                // Nothing from the response body is merged in; the caller gets back the orderDatum
                // it passed.
                PaymentUtils.sendOrderDatumWithNcCallback(callback, orderDatum);
            }

            @Override
            public void onError(HttpResponse response) {
                PaymentUtils.sendOrderDatumWithNcCallback(callback, null,
                        NcJSONObject.buildNpError(meta.getApiDomain(), response));
            }
        };

        // isPromo is set by the purchase paths when the order has no payment key or the purchase
        // has no store order id. In restores it is also set when the purchase is already
        // acknowledged.
        if (!orderDatum.isPromo()) {
            final int pgId = NcEnvironment.get().getPgId();
            final String appId = NcPlatformSdk.getAppIdInternal();
            final String paymentId = orderDatum.getPaymentId();

            final NcJSONObject requestParams = new NcJSONObject();
            requestParams.put("app_id", appId);
            requestParams.put("pg_id", pgId);
            requestParams.put("payment_id", paymentId);

            try {
                JSONObject originalJson = null;
                // Status 6 marks an order whose purchase screen returned no purchase, so
                // targetPurchase is null here. In its place, a partial purchase is built from the
                // package name and goods key.
                if (orderDatum.getStatus() == 6) {
                    NcPartialPurchase partialPurchase =
                        new NcPartialPurchase(NcPlatformSdk.getApplicationContext().getPackageName(), orderDatum.getGoodsKey());
                    originalJson = new JSONObject(partialPurchase.toJson().toString());
                } else {
                    originalJson = new JSONObject(targetPurchase.getOriginalJson());
                }
                // When the purchase JSON has no developerPayload, or holds an explicit JSON null,
                // a payload holding the payment id is injected. For example, payment id P1 gives
                // developerPayload the string {"pid":"P1"}, which links the purchase to its server
                // order.
                if (originalJson.isNull("developerPayload")) {
                    JSONObject developerPayloadObject = new JSONObject();
                    developerPayloadObject.put("pid", orderDatum.getPaymentId());

                    originalJson.put("developerPayload", developerPayloadObject.toString());
                    requestParams.put("purchase_data", originalJson.toString());
                } else {
                    requestParams.put("purchase_data", targetPurchase.getOriginalJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils.d(TAG, "GOOGLE_PAY_COMPLETE params: " + requestParams.toString());

            // The path selects the store-specific completion endpoint on the common payment API.
            CommonPaymentApiManager.get().requestPayComplete(requestParams, requestOrderListener, "/mpay/v1.0/payment/complete/google", meta);
        } else {
            // Promo completion rebuilds the request from OrderDatum fields. pg_goods_price and
            // payment_amount get the same value, in micros as copied from getPriceAmountMicros
            // (for example, 1990000 for 1.99), and the goods type is always sent as 1.
            final int pgId = NcEnvironment.get().getPgId();
            final String gameAccountId = NcPreference.getGameAccountId();
            final String pgGoodsKey = orderDatum.getGoodsKey();
            final String pgGoodsName = orderDatum.getGoodsName();
            final long paymentAmount = orderDatum.getPaymentAmount();
            final String currencyCode = orderDatum.getCurrencyCode();

            final NcJSONObject requestParams = new NcJSONObject();
            requestParams.put("pg_id", pgId);
            requestParams.put("game_account_id", gameAccountId);
            requestParams.put("pg_account_key", gameAccountId);
            requestParams.put("pg_goods_key", pgGoodsKey);
            requestParams.put("pg_goods_name", pgGoodsName);
            requestParams.put("pg_goods_price", paymentAmount);
            requestParams.put("currency_code", currencyCode);
            requestParams.put("payment_amount", paymentAmount);
            requestParams.put("pg_goods_type", 1);

            // Without a purchase, as with a status-6 order, no payment_data receipt is attached.
            if (targetPurchase != null) {
                NcJSONObject receiptJsonObject = new NcJSONObject();
                receiptJsonObject.put("data_signature", targetPurchase.getSignature());
                receiptJsonObject.put("purchase_data", targetPurchase.getOriginalJson());

                requestParams.put("payment_data", receiptJsonObject);
            }

            // Optional params are copied last, so a caller key such as pg_goods_type replaces the
            // value set above.
            if (optionalParams != null) {
                for (String key : optionalParams.keySet()) {
                    requestParams.put(key, optionalParams.get(key));
                }
            }

            GooglePaymentApiManager.get().requestPayPromoComplete(requestParams, requestOrderListener, meta);
        }
    }

    /**
     * Public order creation. After the common error check it hands off to requestCreateOrder,
     * which sends parentPaymentId to the server and stores it. Unlike runPurchase, it neither
     * marks the domain running nor starts the billing service first.
     */
    @Override
    void createOrder(final String goodsKey, final int goodsType, final String parentPaymentId,
                    final Map<String, Object> optionalParams,
                    final NcCallback callback,
                    final MetaData meta)
    {
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }
        requestCreateOrder(goodsKey, goodsType, parentPaymentId, optionalParams, callback, meta);
    }

    /**
     * Looks up the item's store details, then opens an order (payTry) on the server with the store
     * title, currency code and micro price. On success it returns an OrderDatum with status 1,
     * marked as new and not promo.
     */
    private void requestCreateOrder(final String goodsKey, final int goodsType, final String childPaymentId,
                                    final Map<String, Object> optionalParams,
                                    final NcCallback callback,
                                    final MetaData meta)
    {
        List<String> goodsKeyList = new ArrayList<String>();
        goodsKeyList.add(goodsKey);

        String skuType;
        // Type 3 queries "subs" details and type 1 queries "inapp". Any other type ends with
        // ITEM_TYPE_NOT_SUPPORTED; for example, type 2 logs the message "Item type not
        // supported2".
        if (goodsType == 3) {
            skuType = "subs";
        } else if (goodsType == 1) {
            skuType = "inapp";
        } else {
            sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.ITEM_TYPE_NOT_SUPPORTED,
                    "purchase_invalid_item_type", "Item type not supported" + goodsType,
                    goodsKey, childPaymentId, meta);
            return;
        }

        GoogleBillingClientHelper.get().querySkuDetailsAsyncWithType(goodsKeyList, skuType, new OnSkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(NcPaymentBillingResult billingResult,
                                             List<NcPaymentSkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, billingResult, "create_order_query_sku_details_async_error", goodsKey, meta);
                    return;
                }

                // This checks only for a null or empty list, and the first entry is used.
                // requestGooglePurchase later demands exactly one entry whose sku matches.
                if (skuDetailsList == null || skuDetailsList.size() < 1) {
                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.INVALID_ITEM_INFO,
                            "create_order_query_sku_details_async_empty_list_error", null,
                            goodsKey, billingResult.getDebugMessage(), null, meta);
                    return;
                }

                final NcPaymentSkuDetails skuDetails = skuDetailsList.get(0);
                final String appId = NcPlatformSdk.getAppIdInternal();
                final int pgId = NcEnvironment.get().getPgId();
                final String gameAccountId = NcPreference.getGameAccountId();
                final String pgGoodsName = skuDetails.getTitle();
                final String currencyCode = skuDetails.getPriceCurrencyCode();
                // The price is in millionths of the currency unit (for example, 1.99 is 1990000)
                // and is sent to the server in that form.
                final long paymentAmount = skuDetails.getPriceAmountMicros();

                NcJSONObject requestParams = new NcJSONObject();
                requestParams.put("app_id", appId);
                requestParams.put("pg_id", pgId);
                requestParams.put("game_account_id", gameAccountId);
                requestParams.put("pg_account_key", gameAccountId);
                requestParams.put("pg_goods_key", goodsKey);
                requestParams.put("pg_goods_type", goodsType);
                requestParams.put("pg_goods_name", pgGoodsName);
                requestParams.put("currency_code", currencyCode);
                requestParams.put("payment_amount", paymentAmount);

                // A parent payment id is both sent as parent_payment_id and saved in NcPreference
                // under the goods key, so that it can be attached to the order once payTry
                // answers.
                if (!TextUtils.isEmpty(childPaymentId)){
                   requestParams.put("parent_payment_id", childPaymentId);
                    NcPreference.putParentPaymentId(goodsKey, childPaymentId);
                }

                // Caller params are copied last and can replace any field set above.
                if (optionalParams != null) {
                    for (String key : optionalParams.keySet()) {
                        requestParams.put(key, optionalParams.get(key));
                    }
                }

                LogUtils.d(TAG, "TEST payTry params: " + requestParams.toString());

                CommonPaymentApiManager.get().requestPayTry(requestParams, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if(response.hasError()){
                            PaymentUtils.sendOrderDatumWithNcCallback(callback, null,
                                NcJSONObject.buildNpError(meta.getApiDomain(), response));
                        } else {
                            // The returned payment id becomes the order's id and is saved under
                            // the goods key. requestGoogleFinishOrder later reads and removes that
                            // saved entry when it finishes the purchase.
                            String paymentId = response.getData().optString("payment_id");

                            OrderDatum orderDatum = new OrderDatum();
                            orderDatum.setPaymentId(paymentId);
                            orderDatum.setGoodsKey(goodsKey);
                            orderDatum.setGoodsType(goodsType);
                            orderDatum.setGoodsName(skuDetails.getTitle());
                            orderDatum.setPaymentAmount(skuDetails.getPriceAmountMicros());
                            orderDatum.setCurrencyCode(skuDetails.getPriceCurrencyCode());
                            orderDatum.setIsNewOrder(true);
                            orderDatum.setStatus(1);
                            orderDatum.setIsPromo(false);

                            NcPreference.putPaymentId(goodsKey, paymentId);

                            // Reads back the parent id saved under the goods key and copies it
                            // into the order when it is non-empty.
                            String parentPaymentId = NcPreference.getParentPaymentId(goodsKey);
                            if(!TextUtils.isEmpty(parentPaymentId)){
                                orderDatum.setParentPaymentId(parentPaymentId);
                                NcPreference.putParentPaymentId(goodsKey, parentPaymentId);
                            }

                            // Callers such as runPurchase and makeUnfinishedOrderForTest read the
                            // order from the result data under order_datum.
                            PaymentUtils.sendOrderDatumWithNcCallback(callback, orderDatum);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        PaymentUtils.sendOrderDatumWithNcCallback(callback, null,
                            NcJSONObject.buildNpError(meta.getApiDomain(), response));
                    }
                }, meta);
            }
        });
    }

    /**
     * Full purchase flow. It stops on common errors or when checkPaymentRunning rejects the call,
     * otherwise marks the domain running. Five chained operators follow: start the billing
     * service, check the subscription, create the server order, run the purchase screen with
     * server completion, and consume or acknowledge. A step that fails ends the flow through
     * sendCallback or handleErrorByBillingResponseCode; both clear the running flag when it is set
     * and destroy the billing helper.
     */
    void runPurchase(final Context activityContext, final String goodsKey, final int goodsType,
                     final Map<String, Object> optionalParams, final NcCallback callback, final MetaData meta) {

        if (checkCommonError(meta.getApiDomain(), callback) ||
            PaymentUtils.checkPaymentRunning(meta.getApiDomain(), callback)) {
            return;
        }

        PaymentUtils.startPaymentRunning(meta.getApiDomain());

        // Second step. It ignores its arguments and, for subscriptions, passes the server's
        // subscription_data on to order creation; for one-off items it passes null.
        Operator checkSubscriptionOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                requestCheckSubscription(goodsKey, goodsType, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            JSONObject subsObject = null;
                            if (goodsType == 3) {
                                JSONObject data = result.getData();
                                if (data != null) {
                                    subsObject = data.optJSONObject("subscription_data");
                                }
                            }

                            nextOperator.perform(subsObject);
                        }
                    }
                }, meta);
            }
        };

        // First step despite its name: it only starts the billing service. perform is called with
        // no arguments, so subscriptionObject is null here, and the next step ignores what it
        // receives.
        Operator checkRequiredParamsOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                final JSONObject subscriptionObject = goodsType == 3 && args.length > 0 ? (JSONObject) args[0] : null;

                GoogleBillingClientHelper.get().startBillingClientService(
                        new OnBillingClientStartServiceFinishedListener() {
                            @Override
                            public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                                if (billingResult.getResponseCode() != 0) {
                                    handleErrorByBillingResponseCode(callback, billingResult, "purchase_start_billing_client_service_error", goodsKey, meta);
                                } else {
                                    nextOperator.perform(subscriptionObject);
                                }
                            }
                        });
            }
        };

        Operator createOrderOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                // Carries the subscription data past order creation so that the purchase step can
                // pass the old subscription to the screen.
                final JSONObject subscriptionObject = goodsType == 3 && args.length > 0 ? (JSONObject) args[0] : null;

                // Passes no parent payment id, so a purchase started here never records one.
                requestCreateOrder(goodsKey, goodsType, null, optionalParams, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            JSONObject data = result.getData();
                            if (data != null) {
                                JSONObject orderDatumObject = data.optJSONObject("order_datum");
                                nextOperator.perform(orderDatumObject, subscriptionObject);
                            }
                        }
                    }
                }, meta);
            }
        };

        Operator makeOrderOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                // args[0] is the order JSON from order creation and args[1] is the subscription
                // data; only type 3 reads the second argument.
                JSONObject orderDatumObject = (JSONObject) args[0];
                JSONObject subsObject = null;
                if (goodsType == 3) {
                    if (args.length > 1) {
                        subsObject = (JSONObject) args[1];
                    }
                }

                requestGooglePurchase(activityContext, orderDatumObject, subsObject, optionalParams, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            JSONObject data = result.getData();
                            if (data != null) {
                                // The completed order is rebuilt from order_datum, which carries
                                // the promo flag and quantity set after the screen.
                                OrderDatum resultOrderDatum = OrderDatum.create(data.optJSONObject("order_datum"));
                                nextOperator.perform(resultOrderDatum);
                            }
                        }
                    }
                }, meta);
            }
        };

        Operator finishOrderOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                // Consumes or acknowledges the purchase. The status-4 order it returns is wrapped
                // under order_datum and sent through sendSuccessCallback, which also clears the
                // running state.
                OrderDatum orderDatum = (OrderDatum) args[0];
                requestGoogleFinishOrder(orderDatum, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            NcJSONObject responseJsonObject = new NcJSONObject();

                            JSONObject jSONObject = result.getData();
                            if (jSONObject != null) {
                                responseJsonObject.put("order_datum", result.getData());
                                sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
                            }
                        }
                    }
                }, meta);
            }
        };

        // Links the steps in this order: start billing service, subscription check, create order,
        // purchase, finish. perform then starts the chain with no arguments.
        checkRequiredParamsOperator.setNext(checkSubscriptionOperator)
            .setNext(createOrderOperator)
            .setNext(makeOrderOperator)
            .setNext(finishOrderOperator);
        checkRequiredParamsOperator.perform();
    }

    /**
     * Uses only the goods key from orderDatum. It always runs a one-off (type 1) purchase with no
     * optional params, so a fresh server order is created.
     */
    @Override
    void purchase(Context activityContext, OrderDatum orderDatum, NcCallback callback, MetaData meta) {
        runPurchase(activityContext, orderDatum.getGoodsKey(), 1, null, callback, meta);
    }

    /**
     * Second half of a purchase. After confirming that the store returns exactly this item, it
     * either completes an owned in-app purchase directly (when the order is not new) or registers
     * a GOOGLE_PURCHASE internal callback and opens GooglePaymentFragment. The registered callback
     * turns the screen's outcome into an error or a requestCompleteOrder call, and that call's
     * result reaches callback.
     */
    private void requestGooglePurchase(final Context activityContext, JSONObject orderDatumObject,
                                       final JSONObject subsObject,
                                       final Map<String, Object> optionalParams,
                                       final NcCallback callback,
                                       final MetaData meta) {
        final OrderDatum orderDatum = OrderDatum.create(orderDatumObject);

        final String goodsKey = orderDatum.getGoodsKey();
        LogUtils.d(TAG, "requestGooglePurchase called");
        List<String> goodsKeyList = new ArrayList<String>();
        goodsKeyList.add(goodsKey);

        String skuType;
        // Any type other than 3 is treated as a one-off "inapp" item here, with no
        // unsupported-type error.
        if (orderDatum.getGoodsType() == 3) {
            skuType = "subs";
        } else {
            skuType = "inapp";
        }

        LogUtils.d(TAG, "SkuType: " + skuType);

        GoogleBillingClientHelper.get().querySkuDetailsAsyncWithType(goodsKeyList, skuType, new OnSkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(NcPaymentBillingResult billingResult, List<NcPaymentSkuDetails> skuDetailsList) {
                LogUtils.d(TAG, "requestGooglePurchase::onSkuDetailsResponse callback");

                if (billingResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, billingResult, "google_purchase_query_sku_details_async_error", goodsKey, meta);
                    return;
                }

                // The bundles below read skuDetailsList.get(0), so exactly one entry matching
                // goodsKey is required before going on.
                if (!isValidOneSkuDetails(goodsKey, skuDetailsList)) {
                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.INVALID_ITEM_INFO,
                            "google_purchase_query_sku_details_async_error", null,
                            goodsKey, billingResult.getDebugMessage(), null, meta);
                    return;
                }

                Bundle arguments = new Bundle();

                if (orderDatum.getGoodsType() == 3) {
                    LogUtils.d(TAG, "requestGooglePurchase::Subscription");
                    // The callback's first argument is a result code. Code 2 carries an NcError
                    // and a log string, code 1 carries a failing billing result, and any other
                    // code carries a purchase list and the resulting OrderDatum. It is registered
                    // before the screen starts.
                    InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PURCHASE, new InternalCallback() {
                        @Override
                        public Object callback(Object... object) {
                            int resultCode = (Integer) object[0];
                            if (resultCode == 2) {
                                NcError.Error npError = (NcError.Error) object[1];
                                String log = (String) object[2];
                                sendErrorCallbackAndLog(callback, meta.getApiDomain(), npError,
                                    "google_purchase_register_callback_error", null,
                                    goodsKey, log, null, meta);
                            } else if (resultCode == 1) {
                                NcPaymentBillingResult iabResult = (NcPaymentBillingResult) object[1];
                                handleErrorByBillingResponseCode(callback, iabResult, "google_purchase_register_callback_error", meta);
                            } else {
                                List<NcPaymentPurchase> purchaseList = (List<NcPaymentPurchase>) object[1];
                                OrderDatum resultOrderDatum = (OrderDatum) object[2];

                                if (purchaseList != null && purchaseList.size() > 0) {
                                    LogUtils.d(TAG, "resultOrderDatum: " + resultOrderDatum.toString());
                                    LogUtils.d(TAG, "purchaseList: " + purchaseList.get(0).toString());

                                    // An order without a payment key, or a purchase without a
                                    // store order id, is completed through the promo endpoint; for
                                    // example, a purchase whose order id is empty takes that path.
                                    if (TextUtils.isEmpty(resultOrderDatum.getPaymentKey()) || TextUtils.isEmpty(purchaseList.get(0).getOrderId())){
                                        resultOrderDatum.setIsPromo(true);
                                    }

                                   // Only the first purchase in the list is used, both for the
                                   // quantity and for completion.
                                   resultOrderDatum.setQuantity(purchaseList.get(0).getQuantity());
                                    requestCompleteOrder(resultOrderDatum, purchaseList.get(0), optionalParams, callback, meta);
                                } else {
                                    // No purchase came back for a subscription. Status 6 makes
                                    // requestCompleteOrder send a partial purchase and makes
                                    // requestGoogleFinishOrder return the order without
                                    // acknowledging it.
                                    resultOrderDatum.setStatus(6);
                                    requestCompleteOrder(resultOrderDatum, null, optionalParams, callback, meta);
                                }
                            }

                            return null;
                        }
                    });

                    arguments.putParcelable("extra_order_datum", orderDatum);
                    arguments.putString("game_account_id", UserManager.get().getGameAccountId());
                    arguments.putString("sku_details_json", skuDetailsList.get(0).getOriginalJson());
                    arguments.putSerializable("meta_data", meta);

                    // Replacement data from the subscription check is forwarded to the screen.
                    // optString gives empty strings for keys the server left out.
                    if (subsObject != null) {
                        String oldPgGoodsKey = subsObject.optString("old_pg_goods_key");
                        String oldPurchaseToken = subsObject.optString("old_purchase_token");
                        String subsChangeMode = subsObject.optString("change_mode");

                        arguments.putString("old_pg_goods_key", oldPgGoodsKey);
                        arguments.putString("old_purchase_token", oldPurchaseToken);
                        arguments.putString("change_mode", subsChangeMode);
                    }
                } else {
                    // A non-new in-app order, such as one built by getUnfinishedOrders, is already
                    // paid. The owned purchase with the same sku is completed directly, and no
                    // screen is shown.
                    if (!orderDatum.isNewOrder()) {
                        LogUtils.d(TAG, "requestGooglePurchase::isNewOrder else");
                        // Synchronous query of owned one-off items; the first one whose sku equals
                        // the order's goods key is used.
                        NcPaymentPurchase.PurchasesResult purchasesResult = GoogleBillingClientHelper.get().queryPurchases("inapp");
                        if (purchasesResult.getResponseCode() != 0) {
                            handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(), "google_purchase_query_purchases_error", goodsKey, meta);
                            return;
                        }

                        NcPaymentPurchase targetPurchase = null;
                        for (NcPaymentPurchase purchase : purchasesResult.getPurchasesList()) {
                            if (TextUtils.equals(purchase.getSku(), orderDatum.getGoodsKey())) {
                                targetPurchase = purchase;
                                break;
                            }
                        }

                        // No owned purchase for this key means there is nothing to complete, so
                        // the call ends with NOT_EXIST_INCOMPLETED_PAYMENTS.
                        if (targetPurchase == null) {
                            sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.NOT_EXIST_INCOMPLETED_PAYMENTS,
                                    "google_purchase_query_purchases_target_purchase_is_null_error", null,
                                    goodsKey, purchasesResult.getBillingResult().getDebugMessage(), null, meta);
                            return;
                        }

                        requestCompleteOrder(orderDatum, targetPurchase, optionalParams, callback, meta);
                        // Returns before the activity is started, so the bundle is not used on
                        // this path.
                        return;
                    } else {
                        LogUtils.d(TAG, "requestGooglePurchase::isNewOrder then");
                        // New one-off orders get the same handling as subscriptions, except that
                        // an empty purchase list leads to no call at all: no partial completion is
                        // tried and callback is not invoked.
                        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PURCHASE, new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                int resultCode = (Integer) args[0];
                                if (resultCode == 2) {
                                    NcError.Error npError = (NcError.Error) args[1];
                                    String log = (String) args[2];
                                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), npError,
                                        "google_purchase_register_callback_error", null,
                                        goodsKey, log, null, meta);
                                } else if (resultCode == 1) {
                                    NcPaymentBillingResult iabResult = (NcPaymentBillingResult) args[1];
                                    handleErrorByBillingResponseCode(callback, iabResult, "google_purchase_register_callback_error", meta);
                                } else {
                                    List<NcPaymentPurchase> purchaseList = (List<NcPaymentPurchase>) args[1];
                                    OrderDatum resultOrderDatum = (OrderDatum) args[2];

                                    if (purchaseList != null && purchaseList.size() > 0) {
                                        LogUtils.d(TAG, "resultOrderDatum: " + resultOrderDatum.toString());
                                        LogUtils.d(TAG, "purchaseList: " + purchaseList.get(0).toString());

                                        if (TextUtils.isEmpty(resultOrderDatum.getPaymentKey()) || TextUtils.isEmpty(purchaseList.get(0).getOrderId())){
                                            resultOrderDatum.setIsPromo(true);
                                        }

                                       resultOrderDatum.setQuantity(purchaseList.get(0).getQuantity());
                                        requestCompleteOrder(resultOrderDatum, purchaseList.get(0), optionalParams, callback, meta);
                                    }
                                }

                                return null;
                            }
                        });

                        // Same bundle contents as the subscription branch, without the replacement
                        // fields. The order goes in as a Parcelable and the metadata as a
                        // Serializable.
                        arguments.putParcelable("extra_order_datum", orderDatum);
                        arguments.putString("game_account_id", UserManager.get().getGameAccountId());
                        arguments.putString("sku_details_json", skuDetailsList.get(0).getOriginalJson());
                        arguments.putSerializable("meta_data", meta);
                    }
                }

                // MEMO : purchase, subs, google 공통으로 사용하는 로직
                Utils.startNcActivity((Activity) activityContext, GooglePaymentFragment.class, arguments);
            }
        });
    }

    /**
     * Finishes an order on the device once the server has completed it. It starts the billing
     * service, finds the owned purchase for the goods key, consumes it (one-off) or acknowledges
     * it (subscription), and returns the order with status 4. Results go straight to callback
     * without the running-flag and teardown steps of the send helpers, so that cleanup is left to
     * the caller.
     */
    private void requestGoogleFinishOrder(final OrderDatum orderDatum, final NcCallback callback, final MetaData meta) {
        LogUtils.d(TAG, "requestGoogleFinishOrder called");
        GoogleBillingClientHelper.get().startBillingClientService(
                new OnBillingClientStartServiceFinishedListener() {
                    @Override
                    public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                        if (billingResult.getResponseCode() != 0) {
                            handleErrorByBillingResponseCode(callback, billingResult,
                                    "google_finish_order_start_billing_client_service_error",
                                    orderDatum.getGoodsKey(), orderDatum.getPaymentId(), meta);
                        } else {
                            String goodsType = "inapp";
                            if (orderDatum.getGoodsType() == 3) {
                                goodsType = "subs";
                            }

                            // Status-6 orders have no owned purchase to finish. They are returned
                            // as they are, with no status change and no billing call.
                            if (orderDatum.getStatus() == 6) {
                                callback.onCompleted(NcResultBuilder.buildSuccess((JSONObject) orderDatum.toJsonObject()));
                                return;
                            }

                            NcPaymentPurchase.PurchasesResult purchasesResult =
                                    GoogleBillingClientHelper.get().queryPurchases(goodsType);
                            if (purchasesResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(
                                        callback, purchasesResult.getBillingResult(), "google_finish_order_query_purchases_error",
                                        orderDatum.getGoodsKey(), orderDatum.getPaymentId(), meta);
                                return;
                            }

                            NcPaymentPurchase targetPurchase = null;
                            for (NcPaymentPurchase purchaseResult : purchasesResult.getPurchasesList()) {
                                LogUtils.d(TAG, "purchaseResult: " + purchaseResult.toString() + " || goodsKey:" + orderDatum.getGoodsKey());
                                if (TextUtils.equals(purchaseResult.getSku(), orderDatum.getGoodsKey())) {
                                    targetPurchase = purchaseResult;
                                    break;
                                }
                            }

                            if (targetPurchase == null){
                                sendCallback(meta.getApiDomain(), callback, NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.NOT_EXIST_INCOMPLETED_PAYMENTS, "Purchased item doesn't exist"));
                                return;
                            }
                            LogUtils.d(TAG, "targetPurchase: " + targetPurchase);

                            // The payment id saved by requestCreateOrder for this sku is removed
                            // once the matching purchase is found; the value read is only logged.
                            String paymentId = NcPreference.getPaymentId(targetPurchase.getSku());
                            NcPreference.removePaymentId(targetPurchase.getSku());

                            LogUtils.d(TAG, "paymentId: %s", paymentId);

                            // Subscriptions are acknowledged, which keeps the purchase owned;
                            // one-off items are consumed, so they can be bought again.
                            if (orderDatum.getGoodsType() == 3) {
                                GoogleBillingClientHelper.get().acknowledge(targetPurchase.getPurchaseToken(), new OnAcknowledgeResponseListener() {
                                    @Override
                                    public void onAcknowledgeResponse(NcPaymentBillingResult completeResult) {
                                        if (completeResult.getResponseCode() != 0) {
                                            handleErrorByBillingResponseCode(
                                                    callback, completeResult, "google_finish_order_acknowledge_error",
                                                    orderDatum.getGoodsKey(), orderDatum.getPaymentId(), meta);
                                        } else {
                                            PaymentUtils.sendPaymentLog("finish", orderDatum.getPaymentId(),
                                                    orderDatum.getGoodsKey(), completeResult, completeResult.getResponseCode(), meta);
                                            // Status 4 falls into the default case of
                                            // RestoreHandler.parseStatus, so later restores skip
                                            // an order finished here.
                                            orderDatum.setStatus(4);
                                            callback.onCompleted(NcResultBuilder.buildSuccess((JSONObject) orderDatum.toJsonObject()));
                                        }
                                    }
                                });
                            } else {
                                GoogleBillingClientHelper.get().consumeAsync(targetPurchase.getPurchaseToken(), new OnConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(NcPaymentBillingResult completeResult, String purchaseToken) {
                                        if (completeResult.getResponseCode() != 0) {
                                            handleErrorByBillingResponseCode(
                                                    callback, completeResult, "google_finish_order_consume_async_error",
                                                    orderDatum.getGoodsKey(), orderDatum.getPaymentId(), meta);
                                        } else {
                                            PaymentUtils.sendPaymentLog("finish", orderDatum.getPaymentId(),
                                                    orderDatum.getGoodsKey(), completeResult, completeResult.getResponseCode(), meta);
                                            orderDatum.setStatus(4);
                                            callback.onCompleted(NcResultBuilder.buildSuccess((JSONObject) orderDatum.toJsonObject()));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Public finish for an order the caller already holds. There is no running check here; the
     * billing service is started inside requestGoogleFinishOrder.
     */
    @Override
    void finishOrder(OrderDatum orderDatum, NcCallback callback, MetaData meta) {
        LogUtils.d(TAG, "finishOrder called.");
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }
        requestGoogleFinishOrder(orderDatum, callback, meta);
    }

    /**
     * Lists owned one-off purchases as unfinished orders. Purchases whose developer payload yields
     * no payment id are consumed or acknowledged first; the rest come back as an array under
     * order_datum. Purchases are queried synchronously, so the billing service must already be
     * started.
     */
    @Override
    void getUnfinishedOrders(final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }

        NcPaymentPurchase.PurchasesResult purchasesResult = GoogleBillingClientHelper
                .get().queryPurchases("inapp");
        if (purchasesResult.getResponseCode() != 0) {
            handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(),
                    "get_unfinished_orders_query_purchases_error", meta);
            return;
        }

        // The type map is empty, so every order is typed 1. An error purchase's key is also not
        // marked "inapp", so consumeItemForUnfinishedOrders acknowledges it instead of consuming
        // it.
        HashMap<String, String> iapTypeMapForUnfinishedOrder = new HashMap<>();
        List<NcPaymentPurchase> purchaseList = purchasesResult.getPurchasesList();

        requestGetUnfinishedOrders(iapTypeMapForUnfinishedOrder,
                purchaseList, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                            return;
                        }

                        if (result.getData() != null) {
                            NcJSONObject responseJsonObject = new NcJSONObject();
                            responseJsonObject.put("order_datum", result.getData());
                            sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
                        }
                    }
                }, meta);
    }

    /**
     * Turns owned purchases into OrderDatum JSON. A single sku details query, always of type
     * "inapp", supplies titles and prices, and each purchase's payment id comes from its developer
     * payload. The order array and the purchases with no id go to consumeItemForUnfinishedOrders,
     * which delivers the array once those purchases are handled.
     */
    private void requestGetUnfinishedOrders(
          final Map<String, String> iapTypeMapForUnfinishedOrder,
          final List<NcPaymentPurchase> purchaseList, final NcCallback callback, final MetaData meta) {

        final JSONArray unfinishedOrderData = new JSONArray();
        final HashMap<String, NcPaymentSkuDetails> skuDetailsMap = new HashMap<>();
        final List<ErrorPayment> errorPaymentList = new ArrayList<>();

        final List<String> goodsKeyList = new ArrayList<>();
        for (NcPaymentPurchase purchase : purchaseList) {
            goodsKeyList.add(purchase.getSku());
        }
        final List<NcPaymentSkuDetails> savePurchaseSkuDetailsList = new ArrayList<>();
        String skuType = "inapp";
        GoogleBillingClientHelper.get().querySkuDetailsAsyncWithType(goodsKeyList, skuType, new OnSkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(NcPaymentBillingResult billingResult, List<NcPaymentSkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, billingResult, "get_unfinished_orders_query_sku_details_async_error", meta);
                    return;
                }

                // A null list leaves the details map empty. The orders are still listed, but
                // without name, price or currency.
                if (skuDetailsList != null) {
                    savePurchaseSkuDetailsList.addAll(skuDetailsList);
                    for (NcPaymentSkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }

                // Each order is typed from the caller's map (3 for "subs", otherwise 1) and marked
                // not new, so requestGooglePurchase completes the owned purchase rather than
                // opening a screen. It also gets status 1, which RestoreHandler treats as needing
                // server completion.
                for (NcPaymentPurchase purchase : purchaseList) {
                    String pgGoodsKey = purchase.getSku();
                    String paymentId = PaymentUtils.getPaymentIdByDeveloperPayload(purchase.getDeveloperPayload());

                    // A purchase without a payment id can't be matched to an order
                    if (TextUtils.isEmpty(paymentId)) {
                        errorPaymentList.add(new ErrorPayment(purchase, 0));
                        continue;
                    }

                    OrderDatum orderDatum = new OrderDatum();
                    orderDatum.setPaymentId(paymentId);
                    orderDatum.setGoodsKey(pgGoodsKey);
                    orderDatum.setGoodsType(TextUtils.equals(iapTypeMapForUnfinishedOrder.get(pgGoodsKey), "subs") ? 3 : 1);
                    NcPaymentSkuDetails skuDetails = skuDetailsMap.get(pgGoodsKey);
                    if (skuDetails != null) {
                        orderDatum.setGoodsName(skuDetails.getTitle());
                        orderDatum.setPaymentAmount(skuDetails.getPriceAmountMicros());
                        orderDatum.setCurrencyCode(skuDetails.getPriceCurrencyCode());
                    }
                    orderDatum.setIsNewOrder(false);
                    orderDatum.setStatus(1);
                    orderDatum.setIsPromo(false);

                    unfinishedOrderData.put(orderDatum.toJsonObject());
                }

                consumeItemForUnfinishedOrders(iapTypeMapForUnfinishedOrder,
                    callback, errorPaymentList, unfinishedOrderData, meta);
            }
        });
    }

    /**
     * Handles error purchases one at a time. It removes the head, consumes or acknowledges it,
     * logs the result, and calls itself again from the billing callback, so only one billing
     * request is pending at a time. A billing failure ends the flow and leaves the rest of the
     * list unhandled. For example, two error purchases lead to two billing calls and then delivery
     * of unfinishedOrderData.
     */
    final void consumeItemForUnfinishedOrders(final Map<String, String> iapTypeMapForUnfinishedOrder,
                                              final NcCallback callback, final List<ErrorPayment> errorPaymentList,
                                              final JSONArray unfinishedOrderData, final MetaData meta) {
        if (errorPaymentList.size() > 0) {
            ErrorPayment errorPayment = errorPaymentList.remove(0);
            final NcPaymentPurchase purchase = errorPayment.getPurchase();
            final int npErrorCode = errorPayment.getNpErrorCode();
            final String paymentId = PaymentUtils.getPaymentIdByDeveloperPayload(purchase.getDeveloperPayload());
            final String goodsKey = purchase.getSku();

            LogUtils.d(TAG, "notMatchedPaymentIdList paymentId=%s, goodsKey=%s", paymentId, goodsKey);

            // Consumes only when the map marks the key "inapp"; a key marked "subs", or one
            // missing from the map, is acknowledged.
            boolean isProductPurchase = TextUtils.equals(iapTypeMapForUnfinishedOrder.get(goodsKey), "inapp");

            GoogleBillingClientHelper helper = GoogleBillingClientHelper.get();

            String purchaseToken = purchase.getPurchaseToken();
            if (isProductPurchase) {
                helper.consumeAsync(purchaseToken, new OnConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(NcPaymentBillingResult billingResult, String consumedPurchaseToken) {
                        if (billingResult.getResponseCode() != 0) {
                            handleErrorByBillingResponseCode(callback, billingResult, "consume_item_for_unfinished_orders_consume_async_error", meta);
                        } else {
                            // Every ErrorPayment built in requestGetUnfinishedOrders has code 0,
                            // which gives the abnormal-finish log type; a nonzero code would
                            // select the error-finish type.
                            PaymentUtils.sendPaymentLog((npErrorCode == 0)
                                    ? "unfinished_order_abnormal_finish" : "unfinished_orders_error_finish",
                                paymentId, goodsKey, billingResult, npErrorCode, meta);
                            consumeItemForUnfinishedOrders(iapTypeMapForUnfinishedOrder, callback, errorPaymentList, unfinishedOrderData, meta);
                        }
                    }
                });
            } else {
                helper.acknowledge(purchaseToken, new OnAcknowledgeResponseListener() {
                    @Override
                    public void onAcknowledgeResponse(NcPaymentBillingResult billingResult) {
                        if (billingResult.getResponseCode() != 0) {
                            handleErrorByBillingResponseCode(
                                    callback, billingResult, "consume_item_for_unfinished_orders_consume_async_error", meta);
                        } else {
                            PaymentUtils.sendPaymentLog((npErrorCode == 0)
                                    ? "unfinished_order_abnormal_finish" : "unfinished_orders_error_finish",
                                paymentId, goodsKey, billingResult, npErrorCode, meta);
                            consumeItemForUnfinishedOrders(iapTypeMapForUnfinishedOrder, callback, errorPaymentList, unfinishedOrderData, meta);
                        }
                    }
                });
            }
        } else {
            LogUtils.d(TAG, "consumeItemForUnfinishedOrders::unfinishedOrderData: " + unfinishedOrderData.toString());
            // runRestore and runRestoreForRefund read this array from the result under order_data.
            PaymentUtils.sendUnfinishedOrderDataWithNcCallback(callback, unfinishedOrderData);
        }
    }

    /**
     * Restores owned purchases that are not yet finished. After the usual checks and the running
     * flag, it starts the billing service and gathers one-off purchases plus unacknowledged
     * subscriptions with a sku-to-type map. It then turns them into orders, optionally requires
     * every one to be a refund, and lets RestoreHandler complete and finish each. A failure on a
     * single order lands in the fail array instead of ending the call.
     */
    void runRestore(final boolean isAbnormalRefundOnly,
                    final Map<String, Object> optionalParams,
                    final NcCallback callback,
                    final MetaData meta) {

        if (checkCommonError(meta.getApiDomain(), callback) ||
                PaymentUtils.checkPaymentRunning(meta.getApiDomain(), callback)) {
            return;
        }

        PaymentUtils.startPaymentRunning(meta.getApiDomain());

        Operator startBillingClientOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                GoogleBillingClientHelper.get().startBillingClientService(
                    new OnBillingClientStartServiceFinishedListener() {
                        @Override
                        public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                            if (billingResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(callback, billingResult, "restore_start_billing_client_service_error", meta);
                            } else {
                                nextOperator.perform();
                            }
                        }
                    });
                }
            };

        Operator queryInAppPurchasesOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                NcPaymentPurchase.PurchasesResult purchasesResult =
                        GoogleBillingClientHelper.get().queryPurchases("inapp");
                if (purchasesResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(), "restore_query_purchases_error", meta);
                    return;
                }

                List<NcPaymentPurchase> purchaseList = purchasesResult.getPurchasesList();
                // Maps each owned sku to its product type. Later steps use this map to set the
                // goods type and to choose between consume and acknowledge.
                Map<String, String> inAppProductMap = new HashMap<String, String>();
                for (NcPaymentPurchase purchase : purchaseList) {
                    inAppProductMap.put(purchase.getSku(), "inapp");
                }

                NcPaymentPurchase.PurchasesResult subsPurchasesResult =
                        GoogleBillingClientHelper.get().queryPurchases("subs");
                if (subsPurchasesResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, subsPurchasesResult.getBillingResult(), "restore_query_purchases_error", meta);
                    return;
                }
                // Only unacknowledged subscriptions are added, so an acknowledged subscription is
                // never restored. Adding them to the in-app list lets both kinds go through the
                // same later steps.
                for (NcPaymentPurchase purchase : subsPurchasesResult.getPurchasesList()) {
                    if (!purchase.isAcknowledged()) {
                        inAppProductMap.put(purchase.getSku(), "subs");
                        purchaseList.add(purchase);
                    }
                }
                // The next step receives the type map as args[0] and the combined purchase list as
                // args[1].
                nextOperator.perform(inAppProductMap, purchaseList);
            }
        };

        Operator requestRestoreOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                Map<String, String> iapTypeMapForUnfinishedOrder = (Map<String, String>) args[0];
                List<NcPaymentPurchase> purchaseList = (List<NcPaymentPurchase>) args[1];
                requestGetUnfinishedOrders(iapTypeMapForUnfinishedOrder, purchaseList, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            JSONObject dataObject = result.getData();
                            if (dataObject != null) {
                                // order_data holds the array delivered by
                                // consumeItemForUnfinishedOrders.
                                JSONArray unfinishOrderArray = dataObject.optJSONArray("order_data");
                                nextOperator.perform(unfinishOrderArray);
                            }
                        }
                    }
                }, meta);
            }
        };

        Operator processingForRestore = new Operator() {
            @Override
            public void perform(Object... args) {
                JSONArray unfinishedOrdersArray = (JSONArray) args[0];

                try {
                    for (int i = 0; i < unfinishedOrdersArray.length(); i++) {
                        OrderDatum orderDatum = OrderDatum.create((JSONObject) unfinishedOrdersArray.get(i));
                        // With isAbnormalRefundOnly, a single order not marked as a refund rejects
                        // the whole restore with EXIST_UNFINISHED_ORDER_DATA before anything is
                        // completed; for example, orders [refund, normal] stop at the second.
                        if (isAbnormalRefundOnly && orderDatum != null && orderDatum.isRefund() == false) {
                            if (callback != null) {
                                sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.EXIST_UNFINISHED_ORDER_DATA,
                                        "restore_request_restore_error", null, null,
                                        "All isRefund in OrderDatum must be true.", null, meta);
                            }

                            return;
                        }
                    }
                } catch (JSONException e) {
                    // If reading an array entry throws, the restore ends with the same error code
                    // and the exception message in the log.
                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.EXIST_UNFINISHED_ORDER_DATA,
                            "restore_request_restore_json_exception", null, null, e.getMessage(), null, meta);
                    return;
                }

                LogUtils.d(TAG, "runRestore::unfinishedOrdersArray: " + unfinishedOrdersArray.toString());
                // optionalParams becomes the handler's extra data, which is passed to
                // requestCompleteOrder for each order it completes.
                RestoreHandler restoreHandler = new RestoreHandler(unfinishedOrdersArray, optionalParams, meta);
                restoreHandler.process(new InternalCallback() {
                    @Override
                    public Object callback(Object... results) {
                        // RestoreHandler reports the completed orders first and the failed ones
                        // second. Both go back as success and fail in a single success result.
                        JSONArray completedOrders = (JSONArray) results[0];
                        JSONArray failedOrders = (JSONArray) results[1];

                        NcJSONObject responseJsonObject = new NcJSONObject();
                        responseJsonObject.put("success", completedOrders);
                        responseJsonObject.put("fail", failedOrders);

                        sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
                        return null;
                    }
                });
            }
        };

        startBillingClientOperator.setNext(queryInAppPurchasesOperator)
            .setNext(requestRestoreOperator)
            .setNext(processingForRestore);
        startBillingClientOperator.perform();
    }

    /**
     * Processes restore orders one after another. process stores the final callback and calls
     * restore. restore takes the head order, picks a step from its status, and is called again
     * from that step's callback. When the queue is empty, the completed and failed arrays go to
     * the final callback. A failed order is recorded and the loop moves on.
     */
    class RestoreHandler {
        /**
         * Internal step codes, separate from OrderDatum statuses; parseStatus chooses one of them
         * for each order.
         */
        private final static int STATUS_TO_PURCHASE = 1;
        private final static int STATUS_TO_FINISH = 2;
        private final static int STATUS_FINISHED = 3;

        /**
         * Set by process before restore runs. restore invokes it when the queue is empty, passing
         * the completed and failed arrays.
         */
        private InternalCallback mCallback;
        /**
         * Work queue that restore consumes from the front.
         */
        private List<OrderDatum> mUnfinishedOrderDataList;
        private Map<String, Object> mExtraData;
        private MetaData mMetaData;
        /**
         * Orders as returned by requestGoogleFinishOrder, that is, order JSON in status 4.
         */
        private JSONArray mCompletedOrders;
        /**
         * Each entry holds pg_goods_key and an error object built for the API domain.
         */
        private JSONArray mFailedOrders;

        public RestoreHandler(JSONArray unfinishedOrderArray, Map<String, Object> extraData, MetaData meta) {
            mExtraData = extraData;
            mMetaData = meta;

            mUnfinishedOrderDataList = new ArrayList<>();
            mCompletedOrders = new JSONArray();
            mFailedOrders = new JSONArray();

            // An entry that fails to read is printed and skipped, so it appears in neither result
            // array.
            for (int i = 0; i < unfinishedOrderArray.length(); i++) {
                try {
                    mUnfinishedOrderDataList.add(OrderDatum.create((JSONObject) unfinishedOrderArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void onComplete(JSONObject finishedOrdersJsonObject) {
            mCompletedOrders.put(finishedOrdersJsonObject);
        }

        /**
         * Reads "error" as an int and "message" as a string from an error JSON; optInt gives 0 and
         * optString an empty string when a key is absent.
         */
        private void onFail(String pgGoodsKey, JSONObject jsonObject) {
            onFail(pgGoodsKey, jsonObject.optInt("error"), jsonObject.optString("message"));
        }

        private void onFail(String pgGoodsKey, int errorCode, String errorMessage) {
            NcJSONObject errorJsonObject = new NcJSONObject();
            errorJsonObject.put("pg_goods_key", pgGoodsKey);
            errorJsonObject.put("error", NcJSONObject.buildError(mMetaData.getApiDomain(), errorCode, errorMessage));
            mFailedOrders.put(errorJsonObject);
        }

        /**
         * Statuses 2, 3 and -1 are only finished on the device, and status 1 is first completed on
         * the server. Any other status, including 4 and 6, counts as finished and is skipped. For
         * example, status 3 maps to STATUS_TO_FINISH.
         */
        private int parseStatus(OrderDatum orderDatum) {
            int orderStatus = orderDatum.getStatus();
            int status = STATUS_FINISHED;

            switch (orderStatus) {
                case -1:
                    status = STATUS_TO_FINISH;
                    break;
                case 1:
                    status = STATUS_TO_PURCHASE;
                    break;
                case 2:
                case 3:
                    status = STATUS_TO_FINISH;
                    break;
            }

            return status;
        }

        /**
         * Completes an order on the server using the matching owned purchase, then finishes it on
         * the device. Every failure calls onFail and then callback, so the restore loop goes on to
         * the next order.
         */
        private void purchaseAndFinishOrder(final OrderDatum orderDatum, Map<String, Object> optionalParams,
                                            final InternalCallback callback) {
            String skuType;
            if (orderDatum.getGoodsType() == 3) {
                skuType = "subs";
            } else {
                skuType = "inapp";
            }
            LogUtils.d(TAG, "purchaseAndFinishOrder: " + skuType);

            NcPaymentPurchase.PurchasesResult purchasesResult =
                GoogleBillingClientHelper.get().queryPurchases(skuType);
            if (purchasesResult.getResponseCode() != 0) {
                // The raw billing response code becomes the error code, and the name of
                // IAB_PURCHASE_FAIL becomes the message.
                onFail(orderDatum.getGoodsKey(), purchasesResult.getResponseCode(), NcError.Error.IAB_PURCHASE_FAIL.toString());
                callback.callback();
                return;
            }

            NcPaymentPurchase targetPurchase = null;
            for (NcPaymentPurchase purchase : purchasesResult.getPurchasesList()) {
                if (TextUtils.equals(purchase.getSku(), orderDatum.getGoodsKey())) {
                    targetPurchase = purchase;
                    break;
                }
            }

            if (targetPurchase == null) {
                onFail(orderDatum.getGoodsKey(),
                        NcError.Error.NOT_EXIST_INCOMPLETED_PAYMENTS.getErrorCode(), "Purchased item doesn't exist");
                callback.callback();
                return;
            }


            // Unlike the purchase paths, an already acknowledged purchase also takes the promo
            // completion.
            if (TextUtils.isEmpty(orderDatum.getPaymentKey()) || TextUtils.isEmpty(targetPurchase.getOrderId()) || targetPurchase.isAcknowledged()){
                orderDatum.setIsPromo(true);
            }
            requestCompleteOrder(orderDatum, targetPurchase, optionalParams, new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.hasError()) {
                        onFail(orderDatum.getGoodsKey(), result.getError());
                        callback.callback();
                        return;
                    }

                    // The order under order_datum is the one passed to requestCompleteOrder, with
                    // its promo flag and status unchanged.
                    OrderDatum resultOrderDatum = OrderDatum.create(result.getData().optJSONObject("order_datum"));
                    finishOrder(resultOrderDatum, callback);
                }
            }, mMetaData);
        }

        /**
         * Consumes or acknowledges the order, then records the returned order as completed or its
         * error as failed; callback resumes the loop in either case.
         */
        private void finishOrder(final OrderDatum orderDatum, final InternalCallback callback) {
            requestGoogleFinishOrder(orderDatum, new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.hasError()) {
                        String pgGoodsKey = orderDatum.getGoodsKey();
                        onFail(pgGoodsKey, result.getError());
                        callback.callback();
                        return;
                    }

                    onComplete(result.getData());
                    callback.callback();
                }
            }, mMetaData);
        }

        /**
         * Takes one order per call. A skipped order calls restore again on the same stack, while
         * the other steps resume it from their asynchronous callbacks.
         */
        private void restore() {
            if (mUnfinishedOrderDataList.size() > 0) {
                final OrderDatum orderDatum = mUnfinishedOrderDataList.remove(0);
                LogUtils.d(TAG, "processingForRestore - orderDatum : %s", orderDatum.toString());

                int status = parseStatus(orderDatum);
                switch (status) {
                    case STATUS_TO_PURCHASE:
                        purchaseAndFinishOrder(orderDatum, mExtraData, new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                restore();
                                return null;
                            }
                        });
                        break;
                    case STATUS_TO_FINISH:
                        finishOrder(orderDatum, new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                restore();
                                return null;
                            }
                        });
                        break;
                    case STATUS_FINISHED:
                        restore();
                        break;
                }
            } else {
                // Fires only once the queue is empty, after the last order's step has reported
                // back.
                mCallback.callback(mCompletedOrders, mFailedOrders);
            }
        }

        /**
         * Stores the final callback before starting. restore reaches it as soon as the queue is
         * empty, which happens at once for an empty restore list.
         */
        public void process(final InternalCallback callback) {
            mCallback = callback;
            restore();
        }
    }

    /**
     * Fetches the server's rebilling list for this app and store id and returns its data
     * unchanged. No common-error check, running flag or billing service is involved, and success
     * does not go through sendSuccessCallback.
     */
    void getAbnormalRefunds(final NcCallback callback, final MetaData meta) {
        final int pgId = NcEnvironment.get().getPgId();
        final String appId = NcPlatformSdk.getAppIdInternal();

        NcJSONObject jsonObject = new NcJSONObject();
        jsonObject.put("app_id", appId);
        jsonObject.put("pg_id", pgId);

        GooglePaymentApiManager.get().getRebillingList(jsonObject, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject responseJsonObject = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess((JSONObject) responseJsonObject));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse sessionResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), sessionResponse));
                        }
                    }
                }, meta);
            }
        }, meta);
    }

    /**
     * Reports the state and time of the first owned purchase whose sku equals goodsKey, of the
     * type given by goodsType (3 means "subs", anything else "inapp"). No running flag is set.
     * Success goes directly to callback, while errors go through the logging helpers.
     */
    void runGetPurchaseState(final String goodsKey, final int goodsType, final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }

        Operator startBillingClientOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                GoogleBillingClientHelper.get().startBillingClientService(
                    new OnBillingClientStartServiceFinishedListener() {
                        @Override
                        public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                            if (billingResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(callback, billingResult, "restore_for_refund_start_billing_client_service_error", meta);
                            } else {
                                nextOperator.perform();
                            }
                        }
                    });
                }
            };

        Operator runQueryPurchaseStateOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                String skuType = goodsType == 3 ? "subs" : "inapp";

                NcPaymentPurchase.PurchasesResult purchasesResult = GoogleBillingClientHelper.get().queryPurchases(skuType);
                if (purchasesResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(),
                            "run_query_purchase_state_query_purchases_error", meta);
                    return;
                }

                NcPaymentPurchase targetPurchase = null;
                for (NcPaymentPurchase purchase : purchasesResult.getPurchasesList()) {
                    if (TextUtils.equals(purchase.getSku(), goodsKey)) {
                        targetPurchase = purchase;
                        break;
                    }
                }

                if (targetPurchase != null) {
                    int resultOfPurchaseState = targetPurchase.getPurchaseState();
                    long resultOfPurchaseTime = targetPurchase.getPurchaseTime();
                    NcJSONObject responseJsonObject = new NcJSONObject();
                    responseJsonObject.put("purchaseState", resultOfPurchaseState);
                    responseJsonObject.put("purchaseTime", resultOfPurchaseTime);
                    // The matching purchase is included as its toString text, not as JSON.
                    responseJsonObject.put("targetPurchase", targetPurchase.toString());

                    callback.onCompleted(NcResultBuilder.buildSuccess(responseJsonObject));
                } else {
                    // No owned purchase matches: NO_DATA, logged with the goods key and no payment
                    // id.
                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.NO_DATA,
                            "run_query_purchase_state_no_matched_item_error", "There is no matched purchase item",
                            goodsKey, null, meta);
                }
            }
        };

        startBillingClientOperator.setNext(runQueryPurchaseStateOperator);
        startBillingClientOperator.perform();
    }

    /**
     * Returns store details for a list of goods keys under item_list, each entry holding
     * pg_goods_key and details, which is the store's JSON plus display_price. It uses the same
     * running-flag checks as runPurchase, and the flag is cleared through the send helpers.
     */
    void runGetItems(final List<String> goodsKeyList, final int goodsType, final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback) ||
                PaymentUtils.checkPaymentRunning(meta.getApiDomain(), callback)) {
            return;
        }

        PaymentUtils.startPaymentRunning(meta.getApiDomain());

        Operator startBillingClientOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                GoogleBillingClientHelper.get().startBillingClientService(
                    new OnBillingClientStartServiceFinishedListener() {
                        @Override
                        public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                            if (billingResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(callback, billingResult, "get_items_start_billing_client_service_error", meta);
                            } else {
                                nextOperator.perform();
                            }
                        }
                    });
                }
            };

        Operator requestGetItemListOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                // The whole list is queried with one type chosen from goodsType: 3 means "subs",
                // anything else "inapp".
                String skuType = goodsType == 3 ? "subs" : "inapp";

                GoogleBillingClientHelper.get().querySkuDetailsAsyncWithType(goodsKeyList, skuType, new OnSkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(NcPaymentBillingResult billingResult, List<NcPaymentSkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != 0) {
                            // Errors are logged against the first goods key only, or against null
                            // for a null or empty list.
                            handleErrorByBillingResponseCode(callback, billingResult, "get_items_query_sku_details_async_error",
                                    (goodsKeyList != null && goodsKeyList.size() > 0) ? goodsKeyList.get(0) : null, meta);
                            return;
                        }

                        nextOperator.perform(skuDetailsList);
                    }
                });
            }
        };

        Operator processPostSkuDetailsListOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                List<NcPaymentSkuDetails> skuDetailsList = (List<NcPaymentSkuDetails>) args[0];
                List<Object> itemList = new ArrayList<Object>();
                // One unreadable details JSON fails the whole call instead of skipping that item.
                for (NcPaymentSkuDetails skuDetails : skuDetailsList) {
                    NcJSONObject itemJsonObject = new NcJSONObject();
                    itemJsonObject.put("pg_goods_key", skuDetails.getSku());

                    try {
                        NcJSONObject detailsJsonObject = new NcJSONObject(skuDetails.getOriginalJson());
                        // display_price divides micros by one million as a double; for example,
                        // 1990000 becomes 1.99.
                        detailsJsonObject.put("display_price", skuDetails.getPriceAmountMicros() / 1000000d);

                        itemJsonObject.put("details", detailsJsonObject);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException : ", e);
                        sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA,
                                "get_items_process_post_sku_details_list_exception", null,
                                (goodsKeyList != null && goodsKeyList.size() > 0) ? goodsKeyList.get(0) : null,
                                e.getMessage(), null, meta);
                        return;
                    }

                    itemList.add(itemJsonObject);
                }

                NcJSONObject responseJsonObject = new NcJSONObject();
                responseJsonObject.put("item_list", new JSONArray(itemList));
                sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
            }
        };

        startBillingClientOperator.setNext(requestGetItemListOperator).setNext(processPostSkuDetailsListOperator);
        startBillingClientOperator.perform();
    }

    /**
     * Passes null for both the goods key and the payment id.
     */
    void handleErrorByBillingResponseCode(NcCallback callback, NcPaymentBillingResult billingResult, String logValue, MetaData meta) {
        handleErrorByBillingResponseCode(callback, billingResult, logValue, null, null, meta);
    }

    /**
     * Passes null for the payment id only.
     */
    void handleErrorByBillingResponseCode(NcCallback callback, NcPaymentBillingResult billingResult, String logType, String pgGoodsKey, MetaData meta) {
        handleErrorByBillingResponseCode(callback, billingResult, logType, pgGoodsKey, null, meta);
    }

    /**
     * Turns a failing billing result into an NcError and ends the flow through
     * sendErrorCallbackAndLog. A result with code 0 is only logged and no callback fires, so
     * callers check the code before calling. An empty debug message is replaced with the name of
     * its case; for example, code 7 with no message logs ITEM_ALREADY_OWNED.
     */
    void handleErrorByBillingResponseCode(NcCallback callback, NcPaymentBillingResult billingResult, String logType, String pgGoodsKey, String paymentId, MetaData meta) {
        if (billingResult.getResponseCode() == 0) {
            LogUtils.d(TAG, "This NcPaymentBillingResult could not be proceed.");
            return;
        }

        NcError.Error npError = null;
        String debugMessage = billingResult.getDebugMessage();

        // Codes outside the listed ones leave npError null and keep the store's debug message.
        switch (billingResult.getResponseCode()) {
            case 6:
                npError = NcError.Error.UNKNOWN;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "ERROR";
                }
                break;
            case 1:
                npError = NcError.Error.USER_CANCELED;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "USER_CANCELED";
                }
                break;
            case 2:
                npError = NcError.Error.NETWORK_ERROR;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "SERVICE_UNAVAILABLE";
                }
                break;
            case 3:
                npError = NcError.Error.IAB_SETUP;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "BILLING_UNAVAILABLE";
                }
                break;
            case 4:
                npError = NcError.Error.IAB_ITEM_UNAVAILABLE;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "ITEM_UNAVAILABLE";
                }
                break;
            case 5:
                npError = NcError.Error.IAB_DEVELOPER_ERROR;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "DEVELOPER_ERROR";
                }
                break;
            case 7:
                npError = NcError.Error.IAB_ITEM_ALREADY_OWNED;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "ITEM_ALREADY_OWNED";
                }
                break;
            case 8:
                npError = NcError.Error.IAB_ITEM_NOT_OWNED;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "ITEM_NOT_OWNED";
                }
                break;
            case -1:
                npError = NcError.Error.NETWORK_NO_CONNECTION;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "SERVICE_DISCONNECTED";
                }
                break;
            case -2:
                npError = NcError.Error.NOT_SUPPORTED_FEATURE;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "FEATURE_NOT_SUPPORTED";
                }
                break;
            case -3:
                npError = NcError.Error.NETWORK_TIMEOUT;
                if(TextUtils.isEmpty(debugMessage)){
                    debugMessage = "SERVICE_TIMEOUT";
                }
                break;
            default:
                break;
        }

        sendErrorCallbackAndLog(callback, meta.getApiDomain(), npError, logType, debugMessage, pgGoodsKey, paymentId, meta);
    }

    /**
     * Takes an order the caller passes as JSON through requestGooglePurchase, after checking
     * common errors and a null order and starting the billing service. It passes no subscription
     * data or optional params. The result is the completed order under order_datum. The purchase
     * is not consumed or acknowledged here, and no running flag is set.
     */
    void runPurchaseForRefund(final Context activityContext, final JSONObject orderDatumObject, final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }

        if (orderDatumObject == null) {
            sendErrorCallbackAndLog(
                    callback, meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA,
                    "purchase_for_refund_check_required_param_error", "orderDatumJsonObject is null",
                    null, null, meta);
            return;
        }

        Operator startBillingClientOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                GoogleBillingClientHelper.get().startBillingClientService(
                    new OnBillingClientStartServiceFinishedListener() {
                        @Override
                        public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                            if (billingResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(callback, billingResult, "purchase_for_refund_start_billing_client_service_error", meta);
                            } else {
                                nextOperator.perform(orderDatumObject);
                            }
                        }
                    });
            }
        };

        Operator runPurchaseForRefundOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                JSONObject orderDatumObject = (JSONObject) args[0];
                requestGooglePurchase(activityContext, orderDatumObject, null, null, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            NcJSONObject responseJsonObject = new NcJSONObject();

                            JSONObject jSONObject = result.getData();
                            if (jSONObject != null) {
                                responseJsonObject.put("order_datum", result.getData());
                                sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
                                LogUtils.d(TAG, "runPurchaseForRefund end. success.");
                            }
                        }
                    }
                }, meta);
            }
        };

        startBillingClientOperator.setNext(runPurchaseForRefundOperator);
        startBillingClientOperator.perform();
    }

    void runRestoreForRefund(final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }

        Operator startBillingClientOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                GoogleBillingClientHelper.get().startBillingClientService(
                    new OnBillingClientStartServiceFinishedListener() {
                        @Override
                        public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                            if (billingResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(callback, billingResult, "restore_for_refund_start_billing_client_service_error", meta);
                            } else {
                                nextOperator.perform();
                            }
                        }
                    });
            }
        };

        Operator queryInAppPurchasesOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                NcPaymentPurchase.PurchasesResult purchasesResult =
                    GoogleBillingClientHelper.get().queryPurchases("inapp");
                if (purchasesResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(), "restore_for_refund_query_purchases_error", meta);
                    return;
                }

                List<NcPaymentPurchase> purchaseList = purchasesResult.getPurchasesList();
                // Only one-off purchases are gathered, and the empty map types every resulting
                // order as 1.
                nextOperator.perform(new HashMap<String, String>(), purchaseList);
            }
        };

        Operator requestRestoreOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                Map<String, String> iapTypeMapForUnfinishedOrder = (Map<String, String>) args[0];
                List<NcPaymentPurchase> purchaseList = (List<NcPaymentPurchase>) args[1];
                requestGetUnfinishedOrders(iapTypeMapForUnfinishedOrder, purchaseList, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            JSONObject dataObject = result.getData();
                            if (dataObject != null) {
                                JSONArray unfinishOrderArray = dataObject.optJSONArray("order_data");
                                nextOperator.perform(unfinishOrderArray);
                            }
                        }
                    }
                }, meta);
            }
        };

        Operator processingForRestoreOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                JSONArray unfinishedOrdersArray = (JSONArray) args[0];
                try {
                    for (int i = 0; i < unfinishedOrdersArray.length(); i++) {
                        OrderDatum orderDatum = OrderDatum.create((JSONObject) unfinishedOrdersArray.get(i));
                        // Any order not marked as a refund rejects the whole call before
                        // RestoreHandler runs, with no isAbnormalRefundOnly switch as in
                        // runRestore.
                        if (orderDatum != null && orderDatum.isRefund() == false) {
                            if (callback != null) {
                                sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.EXIST_UNFINISHED_ORDER_DATA,
                                        "restore_for_refund_request_restore_error", null, null,
                                        "All isRefund in OrderDatum must be true.", null, meta);
                            }

                            return;
                        }
                    }
                } catch (JSONException e) {
                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.EXIST_UNFINISHED_ORDER_DATA,
                            "restore_for_refund_request_restore_json_exception", null, null, e.getMessage(), null, meta);
                    return;
                }

                // Passes no extra data, so completions during this restore carry no optional
                // params.
                RestoreHandler restoreHandler = new RestoreHandler(unfinishedOrdersArray, null, meta);

                restoreHandler.process(new InternalCallback() {
                    @Override
                    public Object callback(Object... results) {
                        JSONArray completedOrders = (JSONArray) results[0];
                        JSONArray failedOrders = (JSONArray) results[1];

                        NcJSONObject responseJsonObject = new NcJSONObject();
                        responseJsonObject.put("success", completedOrders);
                        responseJsonObject.put("fail", failedOrders);

                        sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
                        return null;
                    }
                });
            }
        };

        startBillingClientOperator.setNext(queryInAppPurchasesOperator)
            .setNext(requestRestoreOperator)
            .setNext(processingForRestoreOperator);
        startBillingClientOperator.perform();
    }

    /**
     * Shows a refund dialog and reports its final status once it is dismissed. The domain is
     * marked running without the checkPaymentRunning test the purchase flows use. On dismiss, when
     * there is a callback, the running flag is stopped and the billing helper destroyed directly
     * rather than through sendCallback.
     */
    void showAbnormalRefund(final Context activityContext, final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback)) {
            return;
        }

        PaymentUtils.startPaymentRunning(meta.getApiDomain());

        final GoogleRefundDialog refundDialog = GoogleRefundDialog.build(activityContext);
        refundDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback == null) {
                    return;
                }

                PaymentUtils.stopPaymentRunning(meta.getApiDomain());
                GoogleBillingClientHelper.get().destroy();

                int status = refundDialog.getStatus();
                // Statuses -3, -2, -1 and 1 become errors. Any other status, for example 0 or 2,
                // is returned as a success carrying that status.
                switch (status) {
                    case -3:
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EXIST_UNFINISHED_ORDER_DATA));
                        break;
                    case -2:
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.NO_DATA));
                        break;
                    case -1:
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.REFUND_INIT_ERROR));
                        break;
                    case 1:
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.USER_CANCELED));
                        break;
                    default:
                        NcJSONObject responseJsonObject = new NcJSONObject();
                        responseJsonObject.put("status", refundDialog.getStatus());
                        callback.onCompleted(NcResultBuilder.buildSuccess(responseJsonObject));
                        break;
                }
            }
        });
        refundDialog.show();
    }

    /**
     * Creates a server order and runs the purchase screen, but never completes or finishes the
     * purchase that results, so an owned, unfinished order is left behind. The chain is: start the
     * billing service, create the order, then purchase through
     * requestGooglePurchaseForMakeUnfinishedOrder.
     */
    void makeUnfinishedOrderForTest(final Context activityContext, final String goodsKey, final int goodsType,
                                    final Map<String, Object> optionalParams,
                                    final NcCallback callback, final MetaData meta)
    {
        if (checkCommonError(meta.getApiDomain(), callback) ||
                PaymentUtils.checkPaymentRunning(meta.getApiDomain(), callback)) {
            return;
        }

        PaymentUtils.startPaymentRunning(meta.getApiDomain());

        Operator startBillingClientOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                GoogleBillingClientHelper.get().startBillingClientService(
                    new OnBillingClientStartServiceFinishedListener() {
                        @Override
                        public void onBillingClientStartServiceFinished(NcPaymentBillingResult billingResult) {
                            if (billingResult.getResponseCode() != 0) {
                                handleErrorByBillingResponseCode(callback, billingResult, "make_unfinished_orders_for_test_start_billing_client_service_error", goodsKey, meta);
                            } else {
                                nextOperator.perform();
                            }
                        }
                    });
            }
        };

        Operator createOrderOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                LogUtils.d(TAG, "makeUnfinishedOrderForTest:: goodsType: " + goodsType);
                requestCreateOrder(goodsKey, goodsType, null, optionalParams, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            JSONObject data = result.getData();
                            if (data != null) {
                                JSONObject orderDatumJsonObject = data.optJSONObject("order_datum");
                                nextOperator.perform(orderDatumJsonObject);
                                LogUtils.d(TAG, "makeUnfinishedOrderForTest-createOrderOperator:: orderDatumJsonObject: "
                                        + orderDatumJsonObject);
                            }
                        }
                    }
                }, meta);
            }
        };

        Operator makeUnfinishedOrderOperator = new Operator() {
            @Override
            public void perform(Object... args) {
                JSONObject orderDatumJsonObject = (JSONObject) args[0];
                // Orders from requestCreateOrder are marked new, so a successful screen result is
                // turned into the substituted code-6 error below rather than a completed order.
                requestGooglePurchaseForMakeUnfinishedOrder(activityContext, orderDatumJsonObject, optionalParams, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            sendCallback(meta.getApiDomain(), callback, result);
                        } else {
                            NcJSONObject responseJsonObject = new NcJSONObject();

                            if (result.getData() != null) {
                                responseJsonObject.put("order_datum", result.getData());
                                sendSuccessCallback(meta.getApiDomain(), callback, responseJsonObject);
                                LogUtils.d(TAG, "makeUnfinishedOrder end");
                            }
                        }
                    }
                }, meta);
            }
        };

        startBillingClientOperator.setNext(createOrderOperator).setNext(makeUnfinishedOrderOperator);
        startBillingClientOperator.perform();
    }

    // This method is for making unfinished order for test.
    private void requestGooglePurchaseForMakeUnfinishedOrder(final Context activityContext, JSONObject orderDatumObject,
                                       final Map<String, Object> optionalParams,
                                       final NcCallback callback,
                                       final MetaData meta) {
        // Follows requestGooglePurchase up to the screen. On a successful purchase, however, it
        // reports a code-6 billing result, which handleErrorByBillingResponseCode maps to UNKNOWN
        // with the test debug message, so neither requestCompleteOrder nor a consume or
        // acknowledge runs.
        final OrderDatum orderDatum = OrderDatum.create(orderDatumObject);

        final String goodsKey = orderDatum.getGoodsKey();
        LogUtils.d(TAG, "requestGooglePurchaseForMakeUnfinishedOrder called");
        List<String> goodsKeyList = new ArrayList<String>();
        goodsKeyList.add(goodsKey);

        String skuType;
        if (orderDatum.getGoodsType() == 3) {
            skuType = "subs";
        } else {
            skuType = "inapp";
        }

        LogUtils.d(TAG, "SkuType: " + skuType);

        GoogleBillingClientHelper.get().querySkuDetailsAsyncWithType(goodsKeyList, skuType, new OnSkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(NcPaymentBillingResult billingResult, List<NcPaymentSkuDetails> skuDetailsList) {
                LogUtils.d(TAG, "requestGooglePurchase::onSkuDetailsResponse callback");

                if (billingResult.getResponseCode() != 0) {
                    handleErrorByBillingResponseCode(callback, billingResult, "google_purchase_query_sku_details_async_error", goodsKey, meta);
                    return;
                }

                // The bundles below read skuDetailsList.get(0), so exactly one matching entry is
                // required here too.
                if (!isValidOneSkuDetails(goodsKey, skuDetailsList)) {
                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.INVALID_ITEM_INFO,
                            "google_purchase_query_sku_details_async_error", null,
                            goodsKey, billingResult.getDebugMessage(), null, meta);
                    return;
                }

                Bundle arguments = new Bundle();

                if (orderDatum.getGoodsType() == 3) {
                    LogUtils.d(TAG, "requestGooglePurchase::Subscription");
                    InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PURCHASE, new InternalCallback() {
                        @Override
                        public Object callback(Object... object) {
                            int resultCode = (Integer) object[0];
                            if (resultCode == 2) {
                                NcError.Error npError = (NcError.Error) object[1];
                                String log = (String) object[2];
                                sendErrorCallbackAndLog(callback, meta.getApiDomain(), npError,
                                    "google_purchase_register_callback_error", null,
                                    goodsKey, log, null, meta);
                            } else if (resultCode == 1) {
                                NcPaymentBillingResult iabResult = (NcPaymentBillingResult) object[1];
                                handleErrorByBillingResponseCode(callback, iabResult, "google_purchase_register_callback_error", meta);
                            } else {
                                // Same substitution as in the in-app branch: code 6 is the
                                // response code that handleErrorByBillingResponseCode maps to
                                // UNKNOWN.
                                NcPaymentBillingResult.Builder builder = NcPaymentBillingResult.newBuilder();
                                builder.setResponseCode(6);
                                builder.setDebugMessage("This is an unfinished order for TEST!");
                                NcPaymentBillingResult iabResult = builder.build();
                                // This line of code is for making unfinished order.
                                handleErrorByBillingResponseCode(callback, iabResult, "google_purchase_register_callback_error", meta);
                            }

                            return null;
                        }
                    });

                    arguments.putParcelable("extra_order_datum", orderDatum);
                    arguments.putString("game_account_id", UserManager.get().getGameAccountId());
                    arguments.putString("sku_details_json", skuDetailsList.get(0).getOriginalJson());
                    arguments.putSerializable("meta_data", meta);
                } else {
                    // Non-new in-app orders are still completed on the server through
                    // requestCompleteOrder, as in requestGooglePurchase.
                    if (!orderDatum.isNewOrder()) {
                        LogUtils.d(TAG, "requestGooglePurchase::isNewOrder else");
                        NcPaymentPurchase.PurchasesResult purchasesResult = GoogleBillingClientHelper.get().queryPurchases("inapp");
                        if (purchasesResult.getResponseCode() != 0) {
                            handleErrorByBillingResponseCode(callback, purchasesResult.getBillingResult(), "google_purchase_query_purchases_error", goodsKey, meta);
                            return;
                        }

                        NcPaymentPurchase targetPurchase = null;
                        for (NcPaymentPurchase purchase : purchasesResult.getPurchasesList()) {
                            if (TextUtils.equals(purchase.getSku(), orderDatum.getGoodsKey())) {
                                targetPurchase = purchase;
                                break;
                            }
                        }

                        if (targetPurchase == null) {
                            sendErrorCallbackAndLog(callback, meta.getApiDomain(), NcError.Error.NOT_EXIST_INCOMPLETED_PAYMENTS,
                                    "google_purchase_query_purchases_target_purchase_is_null_error", null,
                                    goodsKey, purchasesResult.getBillingResult().getDebugMessage(), null, meta);
                            return;
                        }

                        requestCompleteOrder(orderDatum, targetPurchase, optionalParams, callback, meta);
                        return;
                    } else {
                        LogUtils.d(TAG, "requestGooglePurchase::isNewOrder then");
                        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PURCHASE, new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                int resultCode = (Integer) args[0];
                                if (resultCode == 2) {
                                    NcError.Error npError = (NcError.Error) args[1];
                                    String log = (String) args[2];
                                    sendErrorCallbackAndLog(callback, meta.getApiDomain(), npError,
                                        "google_purchase_register_callback_error", null,
                                        goodsKey, log, null, meta);
                                } else if (resultCode == 1) {
                                    NcPaymentBillingResult iabResult = (NcPaymentBillingResult) args[1];
                                    handleErrorByBillingResponseCode(callback, iabResult, "google_purchase_register_callback_error", meta);
                                } else {
                                    // This line of code is for making unfinished order.
                                    NcPaymentBillingResult.Builder builder = NcPaymentBillingResult.newBuilder();
                                    builder.setResponseCode(6);
                                    builder.setDebugMessage("This is an unfinished order for TEST!");
                                    handleErrorByBillingResponseCode(callback, builder.build(), "google_purchase_register_callback_error", meta);
                                }

                                return null;
                            }
                        });

                        arguments.putParcelable("extra_order_datum", orderDatum);
                        arguments.putString("game_account_id", UserManager.get().getGameAccountId());
                        arguments.putString("sku_details_json", skuDetailsList.get(0).getOriginalJson());
                        arguments.putSerializable("meta_data", meta);
                    }
                }

                // MEMO : purchase, subs, google 공통으로 사용하는 로직
                Utils.startNcActivity((Activity) activityContext, GooglePaymentFragment.class, arguments);
            }
        });
    }
}
