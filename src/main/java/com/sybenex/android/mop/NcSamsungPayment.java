package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry points for Samsung payment calls. Each builds log metadata, wraps the callback,
 * validates arguments and only then hands off to SamsungPaymentManager.
 */
public class NcSamsungPayment {
	private static final String TAG = "NcSamsungPayment";

	/**
	 * Unlike the public methods, this takes no caller MetaData. It starts from MetaData.get() and
	 * sets no NcDomain. extraData is only logged, never checked, so null passes through.
	 */
	private static void _createOrder(Context context, String goodsKey, Map<String, Object> extraData, NcCallback callback) {
		MetaData metaData = MetaData.get().setApiInfo(TAG, "_createOrder");
		// Wrap first so that Validate, built next, holds the logging callback and reports a
		// rejected argument through it.
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		validate.setLog("extraData=%s", extraData);
		validate.addValidator(new NotNullValidator("context", context));
		validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
		// When validation fails, nothing reaches the manager.
		if (!validate.isValid()) return;

		SamsungPaymentManager.get()._createOrder(context, goodsKey, extraData, callback, metaData);
	}

	/**
	 * A null order JSON is rejected. A non-null one is forwarded as given, with no check of its
	 * fields.
	 */
	private static void _finishOrder(Context context, JSONObject orderDatumJsonObject, NcCallback callback) {
		MetaData metaData = MetaData.get().setApiInfo(TAG, "_finishOrder");
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		validate.addValidator(new NotNullValidator("context", context));
		validate.addValidator(new NotNullValidator("orderDatumJsonObject", orderDatumJsonObject));
		if (!validate.isValid()) return;

		SamsungPaymentManager.get()._finishOrder(context, orderDatumJsonObject, callback, metaData);
	}

	private static void _getUnfinishedOrders(Context context, NcCallback callback) {
		MetaData metaData = MetaData.get().setApiInfo(TAG, "_getUnfinishedOrders");
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		validate.addValidator(new NotNullValidator("context", context));
		if (!validate.isValid()) return;

		SamsungPaymentManager.get()._getUnfinishedOrders(context, callback, metaData);
	}

	/**
	 * Same checks as _finishOrder: context and order JSON must both be non-null.
	 */
	private static void _purchase(Context context, JSONObject orderDatumJsonObject, NcCallback callback) {
		MetaData metaData = MetaData.get().setApiInfo(TAG, "_purchase");
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		validate.addValidator(new NotNullValidator("context", context));
		validate.addValidator(new NotNullValidator("orderDatumJsonObject", orderDatumJsonObject));
		if (!validate.isValid()) return;

		SamsungPaymentManager.get()._purchase(context, orderDatumJsonObject, callback, metaData);
	}


	/**
	 * 삼성페이로 인앱상품 정보 가져오기
	 *
	 * @param context			Activity Context
	 * @param goodsKeys			상품 Keys
	 * @param callback			완료시 호출되는 콜백
	 */
	public static void getItems(Context context, List<String> goodsKeys, NcCallback callback) {
		getItems(context, goodsKeys, callback, null);
	}

	/**
	 * 삼성페이로 인앱상품 정보 가져오기
	 *
	 * @param context			Activity Context
	 * @param goodsKeys			상품 Keys
	 * @param callback			완료시 호출되는 콜백
     * @param metaData			 로그 객체
	 */
	public static void getItems(Context context, List<String> goodsKeys, NcCallback callback, MetaData metaData) {
		// MetaData.get(metaData) takes the caller's log object, or the null passed by the shorter
		// overload, and tags it with this API name and domain.
		metaData = MetaData.get(metaData).setApiInfo(TAG, "getItems", NcDomain.NcSamsungPayment_GetItems);
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		validate.addValidator(new NotNullValidator("context", context));
		// A null or empty key list fails here, so the manager always receives at least one key.
		validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));

		if (!validate.isValid()) return;

		SamsungPaymentManager.get().getItems(context, goodsKeys, callback, metaData);
	}

	/**
	 * 삼성페이로 결제하기
	 *
	 * @param context			Activity Context
	 * @param goodsKey			상품 키
	 * @param extraData			Extra Data
	 * @param callback			완료시 호출되는 콜백
	 */
	public static void purchase(Context context, String goodsKey, Map<String, Object> extraData, NcCallback callback) {
		purchase(context, goodsKey, extraData, callback, null);
	}

	/**
	 * 삼성페이로 결제하기
	 *
	 * @param context			Activity Context
	 * @param goodsKey			상품 키
	 * @param extraData			Extra Data
	 * @param callback			완료시 호출되는 콜백
	 * @param metaData			 로그 객체
	 */
	public static void purchase(Context context, String goodsKey, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "purchase", NcDomain.NcSamsungPayment_Purchase);
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		// extraData is recorded in the log before any check and is never validated itself.
		validate.setLog("extraData=%s", extraData);
		validate.addValidator(new NotNullValidator("context", context));
		validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));

		if (!validate.isValid()) return;

		SamsungPaymentManager.get().purchase(context, goodsKey, extraData, callback, metaData);
	}

	/**
	 * 삼성페이로 구매했던 내역 가져오기
	 *
	 * @param context			Activity Context
	 * @param callback			완료시 호출되는 콜백
	 */
	public static void restore(Context context, NcCallback callback) {
		restore(context, callback, null);
	}

	/**
	 * 삼성페이로 구매했던 내역 가져오기
	 *
	 * @param context			Activity Context
	 * @param callback			완료시 호출되는 콜백
	 * @param metaData			 로그 객체
	 */
	public static void restore(Context context, NcCallback callback, MetaData metaData) {
		// Only context is required; restore has no other input to check.
		metaData = MetaData.get(metaData).setApiInfo(TAG, "restore", NcDomain.NcSamsungPayment_Restore);
		callback = ApiLogHelper.wrap(callback, metaData);

		Validate validate = new Validate(callback, metaData);
		validate.addValidator(new NotNullValidator("context", context));
		if (!validate.isValid()) return;

		SamsungPaymentManager.get().restore(context, callback, metaData);
	}
}
