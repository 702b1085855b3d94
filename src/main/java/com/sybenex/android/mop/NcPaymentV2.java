/*
 * Static entry points for payment calls that validate their arguments and then delegate to the
 * GooglePaymentManager singleton. Each method builds MetaData from optional custom metadata, tags
 * it with TAG, the API name and a domain, wraps the callback via ApiLogHelper, and runs Validate
 * before any manager call. getItems and the public purchase also pass the goods type through
 * checkGoodsType, which accepts only 1 and 3 and reports an error result through the wrapped
 * callback. The private getPurchaseState and makeUnfinishedOrder check their type with a
 * RangeValidator bounded by 1 and 4 instead. The shorter overloads fill in defaults: type 1,
 * isRefundOnly false, and null extraData or metadata.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

public class NcPaymentV2 {
    private static final String TAG = "NcPaymentV2";

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private NcPaymentV2() {
    }

    // Only goods types 1 and 3 are supported
    private static NcResult checkGoodsType(int goodsType, int metaDataDomain) {
        // For example, goodsType 2 yields an error carrying ITEM_TYPE_NOT_SUPPORTED under the
        // given domain, while 3 yields a plain success result.
        if (goodsType != 1 && goodsType != 3) {
            return NcResultBuilder.buildError(metaDataDomain, NcError.Error.ITEM_TYPE_NOT_SUPPORTED);
        }
        return NcResultBuilder.buildSuccess();
    }

    public static void getItems(List<String> goodsKeys, int goodsType, final NcCallback callback) {
        getItems(goodsKeys, goodsType, callback, null);
    }

    public static void getItems(List<String> goodsKeys, int goodsType, final NcCallback callback, MetaData customMetaData) {
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "getItems", NcDomain.NcPaymentV2_GetItems);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        // goodsType is logged with %d, so it is formatted as an integer.
        validate.setLog("goodsKeys=%s, goodsType=%d", goodsKeys, goodsType);
        validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));
        if (!validate.isValid())
            return;

        NcResult needResult;
        // The type check runs only after Validate passes. An empty goodsKeys with goodsType 2
        // therefore stops at validation, and the ITEM_TYPE_NOT_SUPPORTED result is never built.
        needResult = checkGoodsType(goodsType, metaData.getApiDomain());
        if (needResult.hasError()) {
            // The error result goes through the wrapped callback so it passes the logging wrapper,
            // and the return keeps the manager from being called.
            wrappedCallback.onCompleted(needResult);
            return;
        }
        GooglePaymentManager.get().runGetItems(goodsKeys, goodsType, wrappedCallback, metaData);
    }

    @Deprecated
    public static void getItems(List<String> goodsKeys, final NcCallback callback) {
        // Fixes the goods type at 1 and passes null metadata.
        getItems(goodsKeys, 1, callback, null);
    }

    @Deprecated
    public static void getItems(List<String> goodsKeys, final NcCallback callback, MetaData metaData) {
        // Fixes the goods type at 1 and forwards the caller's metadata as the custom metadata.
        getItems(goodsKeys, 1, callback, metaData);
    }

    /**
     * @param goodsKey            InApp Product SKU
     */
    private static void getPurchaseState(String goodsKey, int billingClientSkuType, NcCallback callback, MetaData customMetaData) {
        // This is tagged with the API name "getItemsWithType" and the getItems domain, so its log
        // entries and errors appear under getItems rather than a purchase-state API.
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "getItemsWithType", NcDomain.NcPaymentV2_GetItems);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        validate.setLog("goodsKey=%s", goodsKey);
        // The validator is labelled "goodsKeys" even though a single key is checked.
        validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKey));
        // The bounds 1 and 4 are wider than checkGoodsType; a type of 2 lies inside them and
        // passes here, while the public methods reject it.
        validate.addValidator(new RangeValidator("goodsType", billingClientSkuType).setMin(1).setMax(4));
        if (!validate.isValid())
            return;

        GooglePaymentManager.get().runGetPurchaseState(goodsKey, billingClientSkuType, wrappedCallback, metaData);
    }

    private static void makeUnfinishedOrder(Context context, String goodsKey, int billingClientSkuType, Map<String, Object> extraData, final NcCallback callback, MetaData customMetaData) {
        // This is tagged as "purchase" with the purchase domain, so this test order path is logged
        // under the same API info as the public purchase.
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "purchase", NcDomain.NcPaymentV2_Purchase);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        validate.setLog("goodsKey=%s, goodsType=%d, extraData=%s", goodsKey, billingClientSkuType, extraData);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        validate.addValidator(new RangeValidator("goodsType", billingClientSkuType).setMin(1).setMax(4));
        if (!validate.isValid())
            return;

        GooglePaymentManager.get().makeUnfinishedOrderForTest(context, goodsKey, billingClientSkuType, extraData, wrappedCallback, metaData);
    }

    /**
     * @param billingClientSkuType InApp Product SKU 의 Type
     * @param extraData            nullable
     */
    public static void purchase(Context context, String goodsKey, int billingClientSkuType, Map<String, Object> extraData, final NcCallback callback) {
        // The value named billingClientSkuType becomes goodsType in the six-argument overload, so
        // it must be 1 or 3 to pass checkGoodsType.
        purchase(context, goodsKey, billingClientSkuType, extraData, callback, null);
    }

    /**
     * @param goodsKey  상품 키
     * @param callback  구매 결과
     */
    public static void purchase(Context context, String goodsKey, int goodsType, Map<String, Object> extraData, final NcCallback callback, MetaData customMetaData) {
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "purchase", NcDomain.NcPaymentV2_Purchase);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        validate.setLog("goodsKey=%s, goodsType=%d, extraData=%s", goodsKey, goodsType, extraData);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid())
            return;

        // The type is checked after context and goodsKey, so a null context is reported first even
        // when the type is also unsupported.
        NcResult needResult = checkGoodsType(goodsType, metaData.getApiDomain());
        if (needResult.hasError()) {
            wrappedCallback.onCompleted(needResult);
            return;
        }
        GooglePaymentManager.get().runPurchase(context, goodsKey, goodsType, extraData, wrappedCallback, metaData);
    }

    public static void restore(final NcCallback callback) {
        // Defaults isRefundOnly to false and passes null for both extraData and metadata.
        restore(false, null, callback, null);
    }

    public static void restore(Map<String, Object> extraData, final NcCallback callback) {
        restore(false, extraData, callback, null);
    }

    /**
     * @param isRefundOnly : true 이면 환불된 구매기록만 가져옵니다.
     */
    public static void restore(boolean isRefundOnly, final Map<String, Object> extraData, final NcCallback callback, MetaData customMetaData) {
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "restore", NcDomain.NcPaymentV2_Restore);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        validate.setLog("refundOnly=%s, extraData=%s", isRefundOnly, extraData);
        // No validators are added, so this check has no argument of its own to reject; extraData
        // may be null.
        if (!validate.isValid())
            return;

        GooglePaymentManager.get().runRestore(isRefundOnly, extraData, wrappedCallback, metaData);
    }

    /**
     * 구글계정의 이상결제 여부를 확인하고, 이상이 있는 경우 팝업으로 환불처리 내역을 보여줍니다.
     */
    public static void showAbnormalRefund(Context context, final NcCallback callback) {
        showAbnormalRefund(context, callback, null);
    }

    /**
     * 구글계정의 이상결제 여부를 확인하고, 이상이 있는 경우 팝업으로 환불처리 내역을 보여줍니다.
     */
    public static void showAbnormalRefund(Context context, final NcCallback callback, MetaData customMetaData) {
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "showAbnormalRefund", NcDomain.NcPaymentV2_ShowAbnormalRefund);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        // context is the only argument checked before the manager runs the abnormal refund flow.
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid())
            return;

        GooglePaymentManager.get().showAbnormalRefund(context, wrappedCallback, metaData);
    }
}
