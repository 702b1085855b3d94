/*
 * Reads the JSON developer payload attached to OneStore purchases and forwards payment outcomes to
 * NcLogger. checkRefund and getPaymentIdByDeveloperPayload both parse the payload string, look for
 * the "pid" and "ppid" keys, and both accept text that is not JSON without throwing. The three
 * send*Log helpers differ only in how they build the message text and in the fixed success flag
 * they pass. Each one writes a debug line and then calls NcLogger.sendSdkCustomPaymentLog.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStore 결제를 위한 유틸리티 클래스.
 */
public class OneStorePaymentUtilsV2 {

    private static final String TAG = OneStorePaymentUtilsV2.class.getSimpleName();

    /**
     * Custom log name strings in the form taken by the customName parameter of the send*Log
     * helpers below.
     */
    public class CustomLogName {
        public static final String ONE_STORE_PURCHASE = "one_store_purchase";
        public static final String ONE_STORE_FINISH = "one_store_finish";
        public static final String NP_COMPLETE_ERROR = "np_complete_error";
        public static final String ONE_STORE_FINISH_BY_UNFINISHED_ORDERS = "one_store_finish_by_unfinished_orders";
        public static final String ONE_STORE_FINISH_BY_NP_ERROR = "one_store_finish_by_np_error";
    }

    /**
     * {@link PurchaseData#getPurchaseData()} 으로 부터 획득한 developerPayload를 검사하여 환불 여부를 확인한다.
     *
     * @param developerPayload {@link PurchaseData#getPurchaseData()}로부터 획득한 developerPayload
     * @return 주어진 developerPayload가 환불된 결제건과 관련된 것이면 true, 아니면 false
     */
    public static boolean checkRefund(String developerPayload) {
        if (TextUtils.isEmpty(developerPayload)) {
            return false;
        }

        // Stays false when parsing throws, so a payload that is not JSON is never reported as a
        // refund.
        boolean isRefund = false;
        try {
            JSONObject json = new JSONObject(developerPayload);

            String paymentId = json.optString("pid");
            String parentPaymentId = json.optString("ppid");
            // A refund payload carries both ids: {"pid":"a","ppid":"b"} gives true, while
            // {"pid":"a"} gives false because optString returns an empty string for the missing
            // "ppid" key.
            if (!TextUtils.isEmpty(paymentId) && !TextUtils.isEmpty(parentPaymentId)) {
                isRefund = true;
            } else {
                isRefund = false;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "JSON Exception");
        }

        LogUtils.d(TAG, "check refund : result=[%s], payload=[%s]", isRefund, developerPayload);
        return isRefund;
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

        // Starts as the raw payload, so text that fails to parse as JSON is returned unchanged.
        // Valid JSON without a "pid" key yields an empty string from optString instead of null.
        String pid = developerPayload;

        try {
            JSONObject developerPayloadJson = new JSONObject(developerPayload);
            pid = developerPayloadJson.optString("pid");
        } catch (JSONException e) {
            LogUtils.w(TAG, "getPaymentIdByDeveloperPayload JSON Exception");
        }

        return pid;
    }

    static void sendPaymentErrorLog(final String customName, final String paymentId, final String goodsKey,
                                    final int errorCode, final String errorMessage, final MetaData metaData) {

        // Error logs are always reported as failures, with a message built like "errorCode : 3,
        // errorMessage : timeout".
        final boolean result = false;    // 고정

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("errorCode : ").append(errorCode).append(", ");
        messageBuilder.append("errorMessage : ").append(errorMessage);
        String message = messageBuilder.toString();

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, result=%s, message=%s", customName, paymentId, goodsKey, result, message);
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, result, message, null, metaData);
    }

    static void sendPaymentExceptionLog(final String customName, final String paymentId, final String goodsKey,
                                        final String message, final String extraMessage, final MetaData metaData) {

        final boolean result = false;    // 고정

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, purchase=%s, message=%s", customName, paymentId, goodsKey, extraMessage, message);
        // Unlike the error and success helpers, which pass null here, this one forwards
        // extraMessage as its own argument. The debug line labels extraMessage as "purchase".
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, result, message, extraMessage, metaData);
    }

    static void sendPaymentSuccessLog(final String customName, final String paymentId, final String goodsKey,
                                      final PurchaseData purchaseData, final MetaData metaData) {

        final boolean result = true;    // 고정

        StringBuilder messageBuilder = new StringBuilder();

        // A null purchase gives an empty message, but the log is still sent with result true.
        if (purchaseData != null) {
            messageBuilder.append(purchaseData.getPurchaseData());
        }

        String message = messageBuilder.toString();

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, result=%s, message=%s", customName, paymentId, goodsKey, result, message);
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, result, message, null, metaData);
    }
}
