/*
 * Shared helpers for the payment flow: a busy guard around BillingStatus, delivery of orders to
 * callbacks through NcResultBuilder, and payment logging to NcLogger. startPaymentRunning and
 * stopPaymentRunning set a domain's running mark in the BillingStatus singleton, and
 * checkPaymentRunning and isPaymentRunning read that same shared state. The mark set by start
 * therefore stays until stop is called for the same domain. Order results are wrapped in an
 * NcJSONObject under "order_datum" or "order_data" before they reach the callback.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.billing.BillingStatus;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제를 위한 유틸리티 클래스.
 */
class PaymentUtils {

    private static final String TAG = PaymentUtils.class.getSimpleName();

    /**
     * Returns true if any domain other than NcPaymentV2_ShowAbnormalRefund is running. When a
     * callback is given, it also reports a TOO_BUSY error whose text is the running method name
     * followed by " is too busy.". With a null callback the method still returns true, so callers
     * have to act on the return value.
     */
    static boolean checkPaymentRunning(int domain, final NcCallback ncCallback) {
        if (BillingStatus.getInstance().isRunningStatusWithoutExceptDomains(NcDomain.NcPaymentV2_ShowAbnormalRefund.getCode())) {
            LogUtils.d(TAG, "checkPaymentRunning Warning : Payment is running.");
            if (ncCallback != null) {
                ncCallback.onCompleted(NcResultBuilder.buildError(domain, NcError.Error.TOO_BUSY,
                        BillingStatus.getInstance().getRunningMethod().concat(" is too busy.")));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing for a null callback, so results are silently dropped when no callback was
     * supplied.
     */
    private static void executeCallbackInternal(NcCallback callback, NcJSONObject order, NcJSONObject extra) {
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.build(order, extra));
        }
    }

    /**
     * 전달된 developerPayload에서 결제 아이디를 찾아 반환한다.
     * 파싱에 실패하면 전달된 developerPayload를 그대로 반환한다.
     */
    public static String getPaymentIdByDeveloperPayload(String developerPayload) {
        LogUtils.d(TAG, "developer payload : %s", developerPayload);

        if (TextUtils.isEmpty(developerPayload)) {
            return null;
        }

        // The raw payload is the fallback when parsing fails, and a parsed payload without "pid"
        // gives an empty string. This is the same logic as
        // OneStorePaymentUtilsV2.getPaymentIdByDeveloperPayload, but failures are logged at error
        // level.
        String pid = developerPayload;
        try {
            JSONObject developerPayloadJson = new JSONObject(developerPayload);
            pid = developerPayloadJson.optString("pid");
        } catch (JSONException e) {
            LogUtils.e(TAG, "getPaymentIdByDeveloperPayload JSON Exception: " + e);
        }

        return pid;
    }

    static boolean isPaymentRunning() {
        return BillingStatus.getInstance().isRunningStatus();
    }

    static void sendOrderDatumWithNcCallback(NcCallback callback, OrderDatum orderDatum) {
        sendOrderDatumWithNcCallback(callback, orderDatum, null);
    }

    static void sendOrderDatumWithNcCallback(NcCallback callback, OrderDatum orderDatum, NcJSONObject extra) {
        NcJSONObject jsonObject = null;

        // A null orderDatum passes a null order to NcResultBuilder.build rather than an empty
        // object.
        if (orderDatum != null) {
            jsonObject = new NcJSONObject();
            jsonObject.put("order_datum", orderDatum.toJsonObject());
        }

        executeCallbackInternal(callback, jsonObject, extra);
    }

    static void sendPaymentExceptionLog(final String customName, final String paymentId, final String goodsKey,
                                        final String message, final String extraMessage, final MetaData metaData) {
        final boolean result = false;    // 고정

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, message=%s, purchase=%s", customName, paymentId, goodsKey, message, extraMessage);
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, result, message, extraMessage, metaData);
    }

    static void sendPaymentLog(final String customName, final String paymentId, final String goodsKey,
                               final NcPaymentBillingResult ncPaymentBillingResult, final int npErrorCode, final MetaData metaData) {

        // Stays false when no billing result is given, whatever npErrorCode says.
        boolean result = false;

        StringBuilder message = new StringBuilder();

        if (ncPaymentBillingResult != null) {
            message.append(ncPaymentBillingResult.toString());
            // response code 0 means the billing call succeeded
            result = ncPaymentBillingResult.getResponseCode() == 0;
        }

        // Zero means no NP error; any other code is appended, for example " : NP errorCode[7]".
        // With a null result and code 0, the message is empty.
        if (npErrorCode != 0) {
            message.append(" : ").append("NP errorCode[").append(npErrorCode).append("]");
        }

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, result=%s, message=%s", customName, paymentId, goodsKey, result, message.toString());
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, result, message.toString(), null, metaData);
    }

    static void sendUnfinishedOrderDataWithNcCallback(NcCallback callback, JSONArray orderDataArray) {
        NcJSONObject dataObject = new NcJSONObject();
        // The whole array goes under one "order_data" key, and no extra object is passed.
        dataObject.put("order_data", orderDataArray);

        executeCallbackInternal(callback, dataObject, null);
    }

    static void startPaymentRunning(int domain) {
        LogUtils.d(TAG, "paymentRunningStart isRunning=%b, domain=%s", BillingStatus.getInstance().isRunning(), domain);

        BillingStatus.getInstance().putRunningStatus(domain, true);
    }

    static void stopPaymentRunning(int domain) {
        LogUtils.d(TAG, "paymentRunningStop isRunning=%b", BillingStatus.getInstance().isRunning());

        // Clears only a domain currently marked running, so stopping a domain that was never
        // started changes nothing.
        if (BillingStatus.getInstance().isRunningStatus(domain)) {
            BillingStatus.getInstance().putRunningStatus(domain, false);
        }
    }
}
