/*
 * Static entry points for store payment calls that check their arguments and then hand the work to
 * the OneStorePaymentManagerV2 singleton. Each public method builds MetaData from the caller's
 * optional custom metadata, tags it with TAG, the method name and an NcDomain value, wraps the
 * callback through ApiLogHelper, and runs a Validate with the wrapped callback. Only when
 * validation passes does it call the manager, with the wrapped callback and the same metadata. The
 * shorter public overloads pass null as custom metadata. The private methods follow the same order
 * but build Validate without a callback, pass the caller's callback through unwrapped, and call
 * the manager's underscore-prefixed methods.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NcOneStorePaymentV2 {
    private static final String TAG = "NcOneStorePaymentV2";

    /**
     * Passes null as custom metadata, so MetaData.get receives null and the four-argument overload
     * does the work.
     */
    public static void getItems(Context context, List<String> goodsKeys,
                                final NcCallback callback) {
        getItems(context, goodsKeys, callback, null);
    }

    public static void getItems(Context context, List<String> goodsKeys,
                                final NcCallback callback, MetaData customMetaData) {
        // The API info must be set before wrapping and validation, because the logging wrapper and
        // Validate both receive this same metaData instance.
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "getItems", NcDomain.NcOneStorePaymentV2_GetItems);
        // From here on only the wrapped callback is used, so the manager and Validate both report
        // through the ApiLogHelper wrapper rather than the caller's callback.
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));
        // On any failed validator the method returns before the manager is reached, so no store
        // request starts for a null context or an empty goodsKeys.
        if (!validate.isValid())
            return;

        OneStorePaymentManagerV2.get().getItems(context, goodsKeys, wrappedCallback, metaData);
    }

    /**
     * @param extraData           nullable
     */
    public static void purchase(Context context, String goodsKey, boolean promotionApplicable,
                                Map<String, Object> extraData, final NcCallback callback) {
        purchase(context, goodsKey, promotionApplicable, extraData, callback, null);
    }

    /**
     * @param goodsKey            상품 키
     * @param callback            구매 결과
     */
    public static void purchase(Context context, String goodsKey, boolean promotionApplicable, Map<String, Object> extraData,
                                final NcCallback callback, MetaData customMetaData) {
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "purchase", NcDomain.NcOneStorePaymentV2_Purchase);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        // Records promotionApplicable and extraData for the log; extraData may be null, as the
        // shorter overload documents.
        validate.setLog("promotionApplicable=%s, extraData=%s", promotionApplicable, extraData);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid())
            return;

        OneStorePaymentManagerV2.get().purchase(context, goodsKey, promotionApplicable, extraData, wrappedCallback, metaData);
    }

    public static void restore(Context context, final NcCallback callback) {
        restore(context, callback, null);
    }

    public static void restore(Context context, final NcCallback callback, MetaData customMetaData) {
        MetaData metaData = MetaData.get(customMetaData).setApiInfo(TAG, "restore", NcDomain.NcOneStorePaymentV2_Restore);
        final NcCallback wrappedCallback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(wrappedCallback, metaData);
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid())
            return;

        OneStorePaymentManagerV2.get().restore(context, wrappedCallback, metaData);
    }

    /**
     * Unlike the public methods, this uses MetaData.get() with no custom metadata and a Validate
     * without a callback. If validation fails it returns, and nothing in this method calls the
     * callback.
     */
    private static void createOrder(Context context, String goodsKey, final Map<String, Object> extraData, final NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "createOrder", NcDomain.NcOneStorePaymentV2_CreateOrder);
        Validate validate = new Validate(metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        OneStorePaymentManagerV2.get()._createOrder(context, goodsKey, extraData, callback, metaData);
    }

    /**
     * This private overload differs from the public purchase methods in parameter types (a
     * JSONObject order datum, no extraData), so it does not clash with them, and it calls the
     * manager's _purchase instead.
     */
    private static void purchase(Context context, JSONObject oneStoreOrderDatumJsonObject, boolean promotionApplicable, final NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "purchase", NcDomain.NcOneStorePaymentV2_Purchase);
        Validate validate = new Validate(metaData);
        validate.setLog("promotionApplicable=%s", promotionApplicable);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotNullValidator("oneStoreOrderDatumJsonObject", oneStoreOrderDatumJsonObject));
        if (!validate.isValid()) {
            return;
        }

        OneStorePaymentManagerV2.get()._purchase(context, oneStoreOrderDatumJsonObject, promotionApplicable, callback, metaData);
    }

    private static void getUnfinishedOrders(Context context, final NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "getUnfinishedOrders", NcDomain.NcOneStorePaymentV2_GetUnfinishedOrders);
        // No validators are added here, so context reaches _getUnfinishedOrders without a null
        // check.
        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            return;
        }

        OneStorePaymentManagerV2.get()._getUnfinishedOrders(context, callback, metaData);
    }

    /**
     * Both the context and the order datum must be non-null before _finishOrder is called.
     */
    private static void finishOrder(Context context, JSONObject oneStoreOrderDatumJsonObject, final NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "finishOrder", NcDomain.NcOneStorePaymentV2_FinishOrder);
        Validate validate = new Validate(metaData);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotNullValidator("oneStoreOrderDatumJsonObject", oneStoreOrderDatumJsonObject));
        if (!validate.isValid()) {
            return;
        }

        OneStorePaymentManagerV2.get()._finishOrder(context, oneStoreOrderDatumJsonObject, callback, metaData);
    }
}
