/*
 * Static helpers for the Samsung payment flow. They map SDK errors to the SDK's Error values,
 * recover the payment id from the store's pass-through parameter, check consume and product query
 * results, and send custom payment logs through NcLogger.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.NcError.Error;
import com.sybenex.android.mop.utils.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPaymentUtils {

    private static final String TAG = SamsungPaymentUtils.class.getSimpleName();

    /**
     * Names passed as customName to the log helpers below.
     */
    public class CustomLogName {
        public static final String SAMSUNG_IAP_FINISH = "samsung_iap_finish";
        public static final String SAMSUNG_IAP_FINISH_BY_NP_ERROR = "samsung_iap_finish_by_np_error";
        public static final String SAMSUNG_IAP_PURCHASE = "samsung_iap_purchase";
        public static final String SAMSUNG_IAP_FINISH_BY_UNFINISHED_ORDERS = "samsung_iap_finish_by_unfinished_orders";

        public static final String NP_COMPLETE_ERROR = "np_complete_error";
    }

    /**
     * Formats the code, then the text; code -1008 with text "x" gives "-1008, x".
     */
    public static String getErrorMessage(ErrorVo errorVo) {
        return String.format("%d, %s", errorVo.getErrorCode(), errorVo.getErrorString());
    }

    /**
     * Every code other than the two listed maps to SAMSUNG_IAP_FAIL.
     */
    public static Error getNcError(ErrorVo errorVo) {
        switch (errorVo.getErrorCode()) {
            // 사용자 취소
            case 1:
                return Error.USER_CANCELED;

            // 네트워크 없음
            case -1008:
                return Error.NETWORK_NO_CONNECTION;

            default:
                return Error.SAMSUNG_IAP_FAIL;
        }
    }

    /**
     * Reverses SamsungOrderDatum.getDeveloperPayload: {"pid":"p1","ppid":"p0"} gives "p1", and
     * "{}" gives an empty string because optString defaults to "". Text that is not a JSON object,
     * such as "abc", is returned unchanged. Null or empty input gives null.
     */
    public static String getPaymentIdFromPassThroughParam(String passThroughParam) {
        LogUtils.d(TAG, "passThroughParam : %s", passThroughParam);

        if (TextUtils.isEmpty(passThroughParam)) {
            return null;
        }

        // JSON 파싱 실패 시 원래 값을 그대로 반환
        String paymentId = passThroughParam;
        try {
            JSONObject jsonObject = new JSONObject(passThroughParam);
            paymentId = jsonObject.optString("pid");
        } catch (JSONException e) {
            LogUtils.w(TAG, "getPaymentIdByDeveloperPayload JSON Exception");
        }

        return paymentId;
    }

    /**
     * True only for a list with exactly one entry whose status code is 0; null, empty or longer
     * lists give false.
     */
    static boolean isConsumeValid(ArrayList<ConsumeVo> consumeVoArray) {
        if (consumeVoArray != null && consumeVoArray.size() == 1 && consumeVoArray.get(0).getStatusCode() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Requires exactly one product whose item id equals itemId; TextUtils.equals counts two nulls
     * as equal.
     */
    static boolean isGetProductsForSingleItemValid(String itemId, ArrayList<ProductVo> productVoArray) {
        if (productVoArray == null || productVoArray.size() != 1) {
            return false;
        }

        final String _itemId = productVoArray.get(0).getItemId();
        return TextUtils.equals(itemId, _itemId);
    }

    /**
     * Joins code and text into one message, e.g. "errorCode : 7, errorMessage : x", and sends it
     * with result false.
     */
    static void sendPaymentErrorLog(String customName, String paymentId, String goodsKey, int errorCode, String errorMessage, MetaData metaData) {
        StringBuilder message = new StringBuilder();
        message.append("errorCode : " + errorCode);
        message.append(", ");
        message.append("errorMessage : " + errorMessage);

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, result=%s, message=%s", customName, paymentId, goodsKey, false, message.toString());
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, false, message.toString(), null, metaData);
    }

    /**
     * Logs locally and sends the same fields with result true and the message unchanged.
     */
    static void sendPaymentSuccessLog(String customName, String paymentId, String goodsKey, String message, MetaData metaData) {
        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, result=%s, message=%s", customName, paymentId, goodsKey, true, message);
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, true, message, null, metaData);
    }

    /**
     * A null JSON object yields an empty message rather than the text "null".
     */
    static void sendPaymentSuccessLog(String customName, String paymentId, String goodsKey, JSONObject messageJsonObject, MetaData metaData) {
        StringBuilder message = new StringBuilder();
        if (messageJsonObject != null) {
            message.append(messageJsonObject.toString());
        }

        LogUtils.d(TAG, "customName=%s, paymentId=%s, goodsKey=%s, result=%s, message=%s", customName, paymentId, goodsKey, true, message.toString());
        NcLogger.sendSdkCustomPaymentLog(customName, paymentId, goodsKey, true, message.toString(), null, metaData);
    }
}
