/*
 * Runs in-app purchases through the ONE store billing library and the payment server. Each entry
 * point checks the pg id and session, rejects the call while another billing call is running, and
 * marks itself running in the shared BillingStatus. It then chains asynchronous store queries and
 * HTTP requests whose listeners report through sendCallbackNcResult, which clears the running
 * flag. An order is created on the server, paid through a separate activity, verified with the
 * server and then consumed in the store. Unfinished orders are rebuilt from the store's purchase
 * list plus server lookups, and restore walks them one at a time to purchase or finish each.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpRequestTaskQueueExecutor;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.OneStorePaymentRequestV2;
import com.sybenex.android.mop.billing.BillingStatus;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a single shared instance; checkSessionError and logoutInternalWithCallback are not
 * defined here and come from BaseManager.
 */
class OneStorePaymentManagerV2 extends BaseManager {
	private static final String TAG = "OneStorePaymentManagerV2";

	private static final int IAP_API_VERSION = 5;

	/**
	 * Volatile so that the double-checked locking in get() never hands another thread a reference
	 * to a half-built instance.
	 */
	private static volatile OneStorePaymentManagerV2 instance;

	/**
	 * Fixed value written as price_currency_code for every item in getItems, whatever the store
	 * returns.
	 */
	private String currencyCode = "KRW";

	private OneStorePaymentManagerV2() {
	}

	/**
	 * The first null check avoids locking once the instance exists; the second, under the class
	 * lock, stops two threads that both saw null from each creating an instance.
	 */
	public static OneStorePaymentManagerV2 get() {
		if (instance == null) {
			synchronized (OneStorePaymentManagerV2.class) {
				if (instance == null) {
					instance = new OneStorePaymentManagerV2();
				}
			}
		}
		return instance;
	}

	/**
	 * Check Common Error
	 * @param apiDomain
	 * @param callback
	 * @return boolean true if error occur
	 */
	private boolean checkCommonError(final int apiDomain, final NcCallback callback) {

		// Any pg id other than 3 fails with INVALID_PG_ID. The callback may be null, and then the
		// caller only learns of the failure from the true return value.
		if (getPgId() != 3) {

			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PG_ID));
			}
			return true;
		}

		// An empty stored session also fails; isNoSession passes the callback to
		// logoutInternalWithCallback rather than reporting an error here.
		if(isNoSession(apiDomain, callback)) {
			return true;

		}
		return false;

	}

	/**
	 * Read from the environment on every call, not cached, so each request uses the current value.
	 */
	private int getPgId() {
		return NcEnvironment.get().getPgId();
	}

	private boolean isNoSession(int apiDomain, NcCallback callback) {
		if (TextUtils.isEmpty(NcPreference.getSession())) {

			// The callback is handed to the logout path, so this method itself reports nothing to
			// it.
			logoutInternalWithCallback(apiDomain, callback);
			return true;
		}

		return false;
	}

	/**
	 * Only checks the flag and never sets it, so each entry point sets the flag itself once this
	 * returns false.
	 */
	private boolean isPaymentRunning(int apiDomain, NcCallback callback){
		if (BillingStatus.getInstance().isRunning()) {
			LogUtils.w(TAG, "Warning : payment is running.");

			if(callback != null){
				// The message is the running method string stored by setRunning with " is too
				// busy." appended, so it names the call that is holding the flag.
				callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.TOO_BUSY, BillingStatus.getInstance().getRunningMethod().concat(" is too busy.")));
			}
			return true;
		}

		return false;
	}

	/**
	 * sendCallbackNcResult
	 * Clears the running billing status and delivers the result to the callback.
	 * @param result
	 * @param callback
	 */
	void sendCallbackNcResult(NcResult result, NcCallback callback) {
		// The flag is cleared before the callback runs, so a callback that starts another billing
		// call is not rejected as busy.
		if (BillingStatus.getInstance().isRunning()) {
			BillingStatus.getInstance().setRunning(false);
		}

		if (callback != null) {
			callback.onCompleted(result);
		}
	}

	//////////////////////////////////
	/// [Process] - Create Order
	//////////////////////////////////
	void _createOrder(final Context context, final String goodsKey, final Map<String, Object> customParamMap, final NcCallback callback, final MetaData meta) {

		// Session and pg id are checked before the busy test, so those failures leave the running
		// flag untouched.
		if(checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			// The flag is set before any asynchronous work. Each listener path in
			// requestOneStoreCreateOrder ends in sendCallbackNcResult, which clears it again.
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_CreateOrder.toString());
		}

		requestOneStoreCreateOrder(context, goodsKey, customParamMap, callback, meta);
	}

	private void requestOneStoreCreateOrder(final Context context, final String goodsKey, final Map<String, Object> customParamMap, final NcCallback callback, final MetaData meta) {
		LogUtils.d(TAG, "requestOneStoreCreateOrder called");

		// Create-order looks up only in-app products, so a goods key of any other product type is
		// reported as not found.
		final String productType = IapEnum.ProductType.IN_APP.getType();

		OneStoreHelperV2.get().getProductInfoWithStart(context, goodsKey, productType, new OneStoreHelperV2.ProductInfoListener() {
			@Override
			public void onSuccess(List<ProductDetail> productDetailList) {

				// foundItem requires exactly one detail, so both an empty result and several
				// matches count as a missing item.
				if (!foundItem(productDetailList)) {
					//ONE Store 존재하지 않는 아이템
					LogUtils.w(TAG, "Not Found GoodsKey");
					sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.ONE_STORE_ITEM_NOT_FOUND, "ONE store item not found"), callback);
				} else {

					final ProductDetail oneStoreProductDetail = productDetailList.get(0);

					OneStoreOrderDatumV2 oneStoreOrderDatum = new OneStoreOrderDatumV2();
					oneStoreOrderDatum.setGoodsKey(goodsKey);
					oneStoreOrderDatum.setGoodsName(oneStoreProductDetail.getTitle());
					// The store price string is parsed as a double and truncated toward zero, so
					// "1100.0" becomes 1100 and "1100.9" becomes 1100.
					oneStoreOrderDatum.setPaymentAmount(new Double(oneStoreProductDetail.getPrice()).longValue());

					LogUtils.d(TAG, "oneStoreOrderDatum : %s", oneStoreOrderDatum.toString());
					// The server call creates the order. Only its payment_id is copied back onto
					// the datum, which the caller then needs for the purchase and finish steps.
					requestCreateOrder(oneStoreOrderDatum, customParamMap, new BaseHttpRequest.Listener() {
						@Override
						public void onResponse(HttpResponse httpResponse) {
							// If the response has no payment_id, optString yields an empty string
							// rather than null.
							oneStoreOrderDatum.setPaymentId(httpResponse.getData().optString("payment_id"));

							NcJSONObject resultJsonObject = new NcJSONObject();
							resultJsonObject.put("one_store_order_datum", oneStoreOrderDatum.toJsonObject());
							sendCallbackNcResult(NcResultBuilder.buildSuccess(resultJsonObject), callback);
						}

						@Override
						public void onError(HttpResponse httpResponse) {
							// Server errors first pass through the session check before they are
							// reported as errors.
							sendCallbackNcResultWithCheckSession(httpResponse, meta.getApiDomain(), callback, meta);
						}
					}, meta);
				}
			}

			@Override
			public void onError(int errCode, String errMsg) {
				LogUtils.w(TAG, "oneStore _createOrder error : %s", errMsg);
				// The store's numeric error code is mapped into an NcError through getError, and
				// the store's message is kept.
				sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errCode), errMsg), callback);
			}
		});

	}


	//////////////////////////////////
	/// Utils for developer
	//////////////////////////////////
	void purchase(final Context context, final String goodsKey, final boolean promotionApplicable, final Map<String, Object> customParamMap, final NcCallback callback, MetaData meta) {
		// Same guard order as the other entry points: common checks first, then the busy test.
		if (checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			// Uses the same Purchase domain as _purchase, so the busy message reads the same for
			// both.
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_Purchase.toString());
		}

		requestOneStorePurchase(context, goodsKey, promotionApplicable, customParamMap, callback, meta);
	}

	private void requestOneStorePurchase(final Context context, final String goodsKey, final boolean promotionApplicable, final Map<String, Object> customParamMap, final NcCallback callback, final MetaData meta) {
		// Step one creates the order. Because requestOneStoreCreateOrder reports through
		// sendCallbackNcResult, the running flag is already cleared when this wrapper receives the
		// result.
		Operator op1 = new Operator() {
			@Override public void perform(Object... params) {
				requestOneStoreCreateOrder(context, goodsKey, customParamMap, new NcCallback() {
					@Override public void onCompleted(NcResult result) {
						if (result.hasError()) {
							sendCallbackNcResult(result, callback);
						} else {
							// Passes on the order JSON, which carries the server payment_id that
							// the later steps match against.
							JSONObject orderDataJsonObject = result.getData().optJSONObject("one_store_order_datum");
							nextOperator.perform(orderDataJsonObject);
						}
					}
				}, meta);
			}
		};

		// Step two pays for the created order through the JSONObject overload of
		// requestOneStorePurchase. Its isNewOrder value decides whether that opens the payment
		// screen or reuses a purchase the user already owns.
		Operator op2 = new Operator() {
			@Override public void perform(Object... params) {
				JSONObject orderDataObject = (JSONObject)params[0];
				requestOneStorePurchase(context, orderDataObject, promotionApplicable, new NcCallback() {
					@Override public void onCompleted(NcResult result) {
						if (result.hasError()) {
							sendCallbackNcResult(result, callback);
						} else {
							JSONObject orderDataJsonObject = result.getData().optJSONObject("one_store_order_datum");
							nextOperator.perform(orderDataJsonObject);
						}
					}
				}, meta);
			}
		};

		// Step three consumes the verified purchase. On success the finished datum JSON is wrapped
		// under one_store_order_datum, matching the result shape of the other steps.
		Operator op3 = new Operator() {
			@Override
			public void perform(Object... params) {
				JSONObject orderDataObject = (JSONObject)params[0];
				requestOneStoreFinishOrder(context, orderDataObject, new NcCallback() {
					@Override public void onCompleted(NcResult result) {
						if (result.hasError()) {
							// Any step's error goes straight to the caller's callback, and the
							// steps after it never run.
							sendCallbackNcResult(result, callback);
						} else {
							NcJSONObject resultObject = new NcJSONObject();
							resultObject.put("one_store_order_datum", result.getData());
							sendCallbackNcResult(NcResultBuilder.buildSuccess(resultObject), callback);
						}
					}
				}, meta);
			}
		};

		// Links the three steps so that each one's nextOperator is the step after it.
		op1.setNext(op2).setNext(op3);
		// op1 ignores its params, so the chain starts without arguments.
		op1.perform();
	}


	//////////////////////////////////
	/// [Process] - Complete Order
	//////////////////////////////////
	void _purchase(final Context context, final JSONObject oneStoreOrderJsonObject, final Boolean promotionApplicable, final NcCallback callback, final MetaData meta) {
		// Same guard pattern as purchase; here the order must already exist as JSON from a
		// previous create-order call.
		if (checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_Purchase.toString());
		}

		requestOneStorePurchase(context, oneStoreOrderJsonObject, promotionApplicable, callback, meta);
	}

	/**
	 * request one store purchase
	 * @param context
	 * @param orderDataObject
	 * @param promotionApplicable
	 * @param callback
	 */
	private void requestOneStorePurchase(final Context context, final JSONObject orderDataObject, final Boolean promotionApplicable, final NcCallback callback, final MetaData meta) {
		LogUtils.d(TAG, "requestOneStorePurchase called");

		// The datum is rebuilt from the caller's JSON; its goods key, payment id and isNewOrder
		// drive everything below.
		final OneStoreOrderDatumV2 oneStoreOrderDatum = OneStoreOrderDatumV2.create(orderDataObject);

		final String productType = IapEnum.ProductType.IN_APP.getType();

		// Re-checks that the goods key still exists as an in-app product before any payment
		// starts.
		OneStoreHelperV2.get().getProductInfoWithStart(context, oneStoreOrderDatum.getGoodsKey(), productType, new OneStoreHelperV2.ProductInfoListener() {

			@Override
			public void onSuccess(List<ProductDetail> productDetailList) {

				if (!foundItem(productDetailList)) {
					//ONE Store 존재하지 않는 아이템
					LogUtils.w(TAG, "Not Found GoodsKey");
					sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.ONE_STORE_ITEM_NOT_FOUND, "ONE store item not found"), callback);
				} else {

					// A new order opens the payment screen. Otherwise the purchase is looked up
					// among items the user already owns and sent for server verification.
					if (oneStoreOrderDatum.isNewOrder()) {
						// Registered before the activity starts, so the fragment's result reaches
						// this listener. params[0] is the success flag. On failure, [1] is the
						// error code and [2] the message; on success, [1] is the PurchaseData and
						// [2] the datum returned by the fragment.
						InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.ONE_STORE_PURCHASE_V2, new InternalCallback() {
							@Override public Object callback(Object... params) {
								boolean isSuccess = (boolean)params[0];
								if (!isSuccess) {

									int errorCode = (int)params[1];
									String errMsg = (String)params[2];
									sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), errorCode, errMsg), callback);
									OneStorePaymentUtilsV2.sendPaymentErrorLog("one_store_purchase", oneStoreOrderDatum.getPaymentId(), oneStoreOrderDatum.getGoodsKey(), errorCode, errMsg, meta);
									return null;
								}

								PurchaseData purchaseData = (PurchaseData)params[1];
								OneStoreOrderDatumV2 oneStoreOrderDatumV2 = (OneStoreOrderDatumV2)params[2];
								// Uses the datum that came back from the fragment, not the one
								// sent out. The success log is sent right after the verify request
								// starts, not after it finishes.
								requestPurchase(context, oneStoreOrderDatumV2, purchaseData, callback, meta);
								OneStorePaymentUtilsV2.sendPaymentSuccessLog("one_store_purchase", oneStoreOrderDatumV2.getPaymentId(), oneStoreOrderDatumV2.getGoodsKey(), purchaseData, meta);
								return null;
							}
						});

						// start ONE Store plugin
						Bundle bundle = new Bundle();
						// These bundle keys are what the fragment reads; the datum goes in as a
						// Parcelable.
						bundle.putParcelable("one_store_order_datum", oneStoreOrderDatum);
						bundle.putInt("extra_action", 1);
						bundle.putString("game_account_id", UserManager.get().getGameAccountId());
						bundle.putString("product_type", productType);
						bundle.putBoolean("promotion_applicable", promotionApplicable);

						// The context must be an Activity here, or the cast throws
						// ClassCastException.
						Utils.startNcActivity((Activity) context, OneStorePaymentFragmentV2.class, bundle);

					} else {

						// Only the first owned in-app purchase whose product id equals the goods
						// key is used; later ones with the same id are ignored.
						OneStoreHelperV2.get().queryPurchasesWithStart(context, IapEnum.ProductType.IN_APP.getType(), new OneStoreListenerV2() {
							@Override public void onSuccess(List<PurchaseData> purchaseDataList, String method) {
								PurchaseData itemData = null;
								for (PurchaseData purchase : purchaseDataList) {
									if (TextUtils.equals(purchase.getProductId(), oneStoreOrderDatum.getGoodsKey())) {
										itemData = purchase;
										break;
									}
								}

								if (itemData == null) {
									// No owned purchase for the goods key ends the call with
									// ONE_STORE_NOT_EXIST_PURCHASE.
									sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.ONE_STORE_NOT_EXIST_PURCHASE, "Purchased item doesn't exist"), callback);
									return;
								}
								requestPurchase(context, oneStoreOrderDatum, itemData, callback, meta);
							}

							@Override public void onError(int errorCode, String errorMessage) {
								sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), errorMessage), callback);
							}
						});
					}
				}
			}

			@Override
			public void onError(int errCode, String errMsg) {
				LogUtils.w(TAG, "oneStore _purchase error : %s", errMsg);
				sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errCode), errMsg), callback);
			}
		});
	}

	/**
	 * get one store items
	 * @param context
	 * @param goodsKeyList
	 * @param callback
	 */
	void getItems(final Context context, final List<String> goodsKeyList, final NcCallback callback, final MetaData meta) {
		if (checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_GetItems.toString());
		}

		// Copies the keys; a null list becomes an empty list, which is still sent to the store
		// lookup.
		ArrayList<String> itemNameList = new ArrayList<>();
		if ( goodsKeyList != null ) {
			for (String goodsKey :goodsKeyList) {
				itemNameList.add(goodsKey);
			}
		}
		requestOneStoreGetItems(context, itemNameList, callback, meta);
	}

	/**
	 * request one store get items
	 * @param context
	 * @param goodsKeyList
	 * @param callback
	 */
	private void requestOneStoreGetItems(final Context context, final ArrayList<String> goodsKeyList, final NcCallback callback, final MetaData meta) {
		// ALL product types are queried here, unlike the in-app-only lookups used for ordering.
		final String productType = IapEnum.ProductType.ALL.getType();

		OneStoreHelperV2.get().getProductInfoWithStart(context, goodsKeyList, productType, new OneStoreHelperV2.ProductInfoListener() {
			@Override
			public void onSuccess(List<ProductDetail> productDetailList) {

				ArrayList<Object> inAppItemDetailsList = new ArrayList<>();
				// Each detail becomes {pg_goods_key, details}. An item whose JSON build throws is
				// skipped, and the remaining items are still returned.
				for (ProductDetail oneStoreProductDetail : productDetailList) {
					try {

						JSONObject itemDetailObject = new JSONObject();

						JSONObject details = new JSONObject();
						details.put("title", oneStoreProductDetail.getTitle());
						details.put("type", oneStoreProductDetail.getType());
						// price keeps the store's string while display_price holds the parsed
						// double, so "1100" gives "1100" and 1100.0.
						details.put("price", oneStoreProductDetail.getPrice());
						details.put("display_price", Double.parseDouble(oneStoreProductDetail.getPrice()));

						details.put("price_currency_code", currencyCode);
						itemDetailObject.put("pg_goods_key", oneStoreProductDetail.getProductId());
						itemDetailObject.put("details", details);

						inAppItemDetailsList.add(itemDetailObject);
					} catch (JSONException e) {
						LogUtils.w(TAG, "jsonException");
					}
				}

				// send callback
				NcJSONObject resultObject = new NcJSONObject();
				// An empty list still yields an item_list key holding an empty array.
				resultObject.put("item_list",  (inAppItemDetailsList.size() == 0) ? new JSONArray() : new JSONArray(inAppItemDetailsList));
				sendCallbackNcResult(NcResultBuilder.buildSuccess(resultObject), callback);
			}

			@Override
			public void onError(int errCode, String errMsg) {
				LogUtils.w(TAG, "oneStore getItems error : %s", errMsg);
				sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errCode), errMsg), callback);
			}
		});
	}

	/**
	 * [Process] - Get Unfinished Order
	 * @param callback
	 */
	void _getUnfinishedOrders(final Context context, final NcCallback callback, final MetaData meta) {
		if (checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			// The flag is cleared only when parseInventoryAndSendOrderDatumWithNcCallback or the
			// error listener reaches sendCallbackNcResult.
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_GetUnfinishedOrders.toString());
		}

		requestOneStoreGetUnfinishedOrders(context, callback, meta);
	}

	/**
	 * request one store get unfinished order
	 * @param context
	 * @param callback
	 */
	private void requestOneStoreGetUnfinishedOrders(final Context context, final NcCallback callback, MetaData meta) {

		//check item
		OneStoreHelperV2.get().queryPurchasesWithStart(context, IapEnum.ProductType.IN_APP.getType(), new OneStoreListenerV2() {
			@Override public void onSuccess(List<PurchaseData> inventoryList, String method) {
				// All owned in-app purchases are passed on, and each one is matched to server
				// order data there.
				parseInventoryAndSendOrderDatumWithNcCallback(context, inventoryList, callback, meta);
			}

			@Override
			public void onError(int errCode, String errMsg) {
				LogUtils.w(TAG, "oneStore _getUnfinishedOrders error : %s", errMsg);
				sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errCode), errMsg), callback);
			}
		});
	}

	/**
	 * restore
	 * @param callback
	 */
	void restore(final Context context, final NcCallback callback, final MetaData meta) {
		if (checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_Restore.toString());
		}

		requestOneStoreRestore(context, callback, meta);
	}

	/**
	 * request one store restore
	 * @param context
	 * @param callback
	 */
	private void requestOneStoreRestore(final Context context, final NcCallback callback, final MetaData meta) {

		// Restore reuses the unfinished-order lookup with a wrapper callback. That lookup reports
		// through sendCallbackNcResult, so the running flag is already cleared when RestoreHandler
		// starts.
		requestOneStoreGetUnfinishedOrders(context, new NcCallback() {
			@Override public void onCompleted(NcResult result) {
				if (result.hasError()) {
					sendCallbackNcResult(result, callback);
				} else {
					// order_data is the array built by consumeItemForUnfinishedOrders.
					JSONArray orders = result.getData().optJSONArray("order_data");
					// The handler reports two arrays, and the overall result is a success even
					// when every order ends in the fail array.
					new RestoreHandler(context, orders, meta).process(new InternalCallback() {
						@Override
						public Object callback(Object... params) {
							// The order of params matches the call in RestoreHandler.restore:
							// completed orders first, failed orders second.
							JSONArray completeOrders = (JSONArray) params[0];
							JSONArray failedOrders = (JSONArray) params[1];

							NcJSONObject json = new NcJSONObject();
							json.put("success", completeOrders);
							json.put("fail", failedOrders);
							sendCallbackNcResult(NcResultBuilder.buildSuccess(json), callback);

							return null;
						}
					});
				}
			}
		}, meta);

	}

	/**
	 * [Process] - Finish Order
	 * @param callback
	 */
	void _finishOrder(final Context context, final JSONObject orderDatumObject, final NcCallback callback, final MetaData meta) {
		if (checkCommonError(meta.getApiDomain(), callback)) {
			return;
		}

		if (isPaymentRunning(meta.getApiDomain(), callback)) {
			return;

		} else {
			BillingStatus.getInstance().setRunning(true, NcDomain.NcOneStorePaymentV2_FinishOrder.toString());
		}

		requestOneStoreFinishOrder(context, orderDatumObject, callback, meta);
	}

	/**
	 * request one store finish order
	 * @param context
	 * @param orderDataObject
	 * @param callback
	 */
	private void requestOneStoreFinishOrder(final Context context, JSONObject orderDataObject, final NcCallback callback, MetaData meta) {
		LogUtils.d(TAG, "requestOneStoreFinishOrder called");

		// The goods key and payment id from this datum are what the owned purchase must match.
		final OneStoreOrderDatumV2 oneStoreOrderDatum = OneStoreOrderDatumV2.create(orderDataObject);

		//check item
		OneStoreHelperV2.get().queryPurchasesWithStart(context, IapEnum.ProductType.IN_APP.getType(), new OneStoreListenerV2() {
			// The first owned in-app purchase with a matching product id is chosen; any later
			// duplicates are ignored.
			@Override public void onSuccess(List<PurchaseData> purchaseDataList, String method) {
				PurchaseData itemData = null;
				for (PurchaseData purchase : purchaseDataList) {
					if (TextUtils.equals(purchase.getProductId(), oneStoreOrderDatum.getGoodsKey())) {
						itemData = purchase;
						break;
					}
				}

				if (itemData == null) {
					// No owned purchase for the goods key means there is nothing to consume,
					// reported as ONE_STORE_ITEM_NOT_OWNED.
					sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.ONE_STORE_ITEM_NOT_OWNED, "Purchase is null."), callback);
					return;
				}

				// The payment id taken from the purchase's developer payload must equal the
				// datum's. For example, a payload for payment A against a datum for payment B
				// gives INVALID_PAYMENT_ID, and nothing is consumed.
				if (!TextUtils.equals(OneStorePaymentUtilsV2.getPaymentIdByDeveloperPayload(itemData.getDeveloperPayload()), oneStoreOrderDatum.getPaymentId())) {
					sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PAYMENT_ID), callback);
					return;
				}

				final PurchaseData finalItemData = itemData;

				// consume purchase data
				OneStoreHelperV2.get().consumeItemWithStart(context, finalItemData, new OneStoreListenerV2() {

					@Override
					public void onSuccess(PurchaseData purchaseData) {
						// Status 4 is the same value requestPurchase sets after server
						// verification. The datum JSON is returned directly here, not wrapped
						// under one_store_order_datum.
						oneStoreOrderDatum.setStatus(4);

						sendCallbackNcResult(NcResultBuilder.buildSuccess(oneStoreOrderDatum.toJsonObject()), callback);
						OneStorePaymentUtilsV2.sendPaymentSuccessLog("one_store_finish", oneStoreOrderDatum.getPaymentId(), oneStoreOrderDatum.getGoodsKey(), purchaseData, meta);
					}

					@Override
					public void onError(int errCode, String errMsg) {
						// A failed consume is reported both to the callback and to the payment
						// error log, tagged one_store_finish.
						sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errCode), errMsg), callback);
						OneStorePaymentUtilsV2.sendPaymentErrorLog("one_store_finish", oneStoreOrderDatum.getPaymentId(), oneStoreOrderDatum.getGoodsKey(), errCode, errMsg, meta);
					}
				});
			}

			@Override public void onError(int errorCode, String errorMessage) {
				LogUtils.w(TAG, "oneStore _finishOrder error : %s", errorMessage);
				sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), errorMessage), callback);
			}
		});
	}


	//////////////////////////////////
	/// Internal Logic
	//////////////////////////////////
	/**
	 * createOrder Api 호출
	 * @param oneStoreOrderDatum
	 * @param listener
	 */
	private void requestCreateOrder(OneStoreOrderDatumV2 oneStoreOrderDatum, Map<String, Object> customParamMap, BaseHttpRequest.Listener listener, MetaData meta) {

		// The body for the pay-try request sent to the server's order API.
		NcJSONObject postdata = new NcJSONObject();
		postdata.put("app_id", NcPlatformSdk.getAppIdInternal());
		postdata.put("pg_id", getPgId());
		postdata.put("game_account_id", NcPreference.getGameAccountId());
		// The same game account id is sent both as game_account_id and as pg_account_key.
		postdata.put("pg_account_key", NcPreference.getGameAccountId());
		postdata.put("pg_goods_key", oneStoreOrderDatum.getGoodsKey());
		postdata.put("pg_goods_type", oneStoreOrderDatum.getGoodsType());
		postdata.put("pg_goods_name", oneStoreOrderDatum.getGoodsName());
		// This is the truncated long amount set in requestOneStoreCreateOrder.
		postdata.put("payment_amount", oneStoreOrderDatum.getPaymentAmount());
		postdata.put("currency_code", oneStoreOrderDatum.getCurrencyCode());

		// 개발사에서 전달한 커스텀 파라미터가 있다면 포함시켜주어야 함
		if (customParamMap != null) {
			// Custom parameters are written after the fixed fields, so on a key clash the custom
			// value is the last one put.
			for (String key : customParamMap.keySet()) {
				postdata.put(key, customParamMap.get(key));
			}
		}

		CommonPaymentApiManager.get().requestPayTry(postdata, listener, meta);
	}

	/**
	 * Checks the session error of the response, then sends it to the callback as an error result.
	 * @param httpResponse
	 * @param apiDomain
	 * @param callback
	 */
	private void sendCallbackNcResultWithCheckSession(final HttpResponse httpResponse, final int apiDomain, final NcCallback callback, MetaData meta) {
		checkSessionError(httpResponse, new CheckSessionCallback() {
			@Override
			public void onCompleted(HttpResponse checkedResponse) {
				// The error is built from the original response; the response handed to this
				// callback is not used.
				sendCallbackNcResult(NcResultBuilder.buildError(apiDomain, httpResponse), callback);
			}
		}, meta);
	}

	/**
	 * request completOrder
	 * @param context
	 * @param oneStoreOrderDatum
	 * @param purchaseData
	 * @param callback
	 */
	private void requestPurchase(final Context context, final OneStoreOrderDatumV2 oneStoreOrderDatum, final PurchaseData purchaseData, final NcCallback callback, final MetaData meta) {
		// The session is read at call time, so it reflects any change made since the purchase flow
		// started.
		String session = NcPreference.getSession();
		// Sends the pg id, the raw purchase data and its signature for server verification;
		// execute(meta) starts the request.
		OneStorePaymentRequestV2.completeOneStorePaymentV2(
				getPgId(), purchaseData.getPurchaseData(), purchaseData.getSignature(), session,
				new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse httpResponse) {
						// Marks the caller's datum object itself as status 4 before wrapping it in
						// the result.
						oneStoreOrderDatum.setStatus(4);

						NcJSONObject resultObject = new NcJSONObject();
						resultObject.put("one_store_order_datum", oneStoreOrderDatum.toJsonObject());
						sendCallbackNcResult(NcResultBuilder.buildSuccess(resultObject), callback);
					}

					@Override
					public void onError(HttpResponse httpResponse) {
						checkSessionError(httpResponse, new CheckSessionCallback() {
							@Override
							public void onCompleted(HttpResponse httpResponse) {
								// The error code and message are read from the error object's
								// "error" and "message" fields.
								final int errCode = httpResponse.getError().optInt("error");
								String errMsg = httpResponse.getError().optString("message");
								OneStorePaymentUtilsV2.sendPaymentErrorLog("np_complete_error", oneStoreOrderDatum.getPaymentId(), oneStoreOrderDatum.getGoodsKey(), errCode, errMsg, meta);

								// Only codes in NCPAYMENT_PURCHASE_ERROR_LIST trigger a store
								// consume. The consume runs asynchronously and its outcome is only
								// logged; the error below is sent without waiting for it.
								if (NcError.NP.NCPAYMENT_PURCHASE_ERROR_LIST.contains(errCode)) {
									OneStoreHelperV2.get().consumeItemWithStart(context, purchaseData, new OneStoreListenerV2() {
										@Override
										public void onSuccess(PurchaseData purchaseData) {
											LogUtils.w(TAG, "requestPurchase : NP Error(%d), Consume(Success, PurchaseData[%s])", errCode, purchaseData.toString());
											OneStorePaymentUtilsV2.sendPaymentSuccessLog("one_store_finish_by_np_error", oneStoreOrderDatum.getPaymentId(), oneStoreOrderDatum.getGoodsKey(), purchaseData, meta);
										}

										@Override
										public void onError(int consumeErrCode, String consumeErrMsg) {
											LogUtils.w(TAG, "requestPurchase : NP Error(%d), Consume(Error, Message[%d, %s])", errCode, consumeErrCode, consumeErrMsg);
											OneStorePaymentUtilsV2.sendPaymentErrorLog("one_store_finish_by_np_error", oneStoreOrderDatum.getPaymentId(), oneStoreOrderDatum.getGoodsKey(), consumeErrCode, consumeErrMsg, meta);
										}
									});
								}

								sendCallbackNcResult(NcResultBuilder.buildError(meta.getApiDomain(), httpResponse), callback);
							}
						}, meta);
					}
				}).execute(meta);
	}

	/**
	 * parse order data from inventory and send callback as ncResult
	 * @param inventoryList
	 * @param callback
	 */
	private void parseInventoryAndSendOrderDatumWithNcCallback(Context context, List<PurchaseData> inventoryList, NcCallback callback, final MetaData meta) {

		/* unfinished order를 담을 JSONArray */
		final JSONArray unfinishedOrderDataJsonArray = new JSONArray();

		/* 결제여부 조회 api를 호출할 payment id:purchase data를 담을 hashmap */
		final Map<String, PurchaseData> notMatchedPaymentId = new HashMap<>();

		// Purchases whose server lookup failed with one of the mismatch codes;
		// consumeItemForUnfinishedOrders consumes them later.
		final List<ErrorPayment> notMatchedPaymentIdList = new ArrayList<>();

		// Orders flagged by checkRefund; as long as this list is not empty, the final callback is
		// not sent.
		final List<OneStoreOrderDatumV2> refundProcessList = new ArrayList<>();

		// Maps product id to purchase; when two purchases share a product id, the later one
		// replaces the earlier.
		final Map<String, PurchaseData> inventoryProductIdMap = new HashMap<>();

		// Queues one server lookup per purchase that has a payment id; execute later runs them and
		// gathers their responses.
		HttpRequestTaskQueueExecutor executor = new HttpRequestTaskQueueExecutor();
		for (PurchaseData item : inventoryList) {
			inventoryProductIdMap.put(item.getProductId(), item);

			String paymentId = null;
			try {
				// The developer payload is read as JSON with the payment id under "pid". A
				// malformed payload leaves paymentId null, which is then treated the same as
				// empty.
				JSONObject rawDeveloperPayloadJsonObject = new JSONObject(item.getDeveloperPayload());
				paymentId = rawDeveloperPayloadJsonObject.optString("pid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// check validation
			if (TextUtils.isEmpty(paymentId)) {
				// With no payment id there is nothing to look up, so a status-1 datum with goods
				// type 1 is added directly to the result.
				OneStoreOrderDatumV2 oneStoreOrderDatum = new OneStoreOrderDatumV2();
				oneStoreOrderDatum.setPaymentId(paymentId);
				oneStoreOrderDatum.setGoodsKey(item.getProductId());
				oneStoreOrderDatum.setGoodsType(1);
				oneStoreOrderDatum.setIsNewOrder(false);
				oneStoreOrderDatum.setStatus(1);

				unfinishedOrderDataJsonArray.put(oneStoreOrderDatum.toJsonObject());
			} else {
				// Lookup body for one payment id, tied to the current pg id and game account.
				NcJSONObject jsonObject = new NcJSONObject();
				jsonObject.put("payment_id", paymentId);
				jsonObject.put("pg_id", getPgId());
				jsonObject.put("game_account_id", NcPreference.getGameAccountId());

				executor.add(new GetOneStorePaymentInfoHttpRequestTaskV2(jsonObject, meta));

				// Keeps payment id to purchase so that the responses, which arrive separately, can
				// be matched back.
				notMatchedPaymentId.put(paymentId, item);
			}

		}

		// Called once with the collected responses, after which the refund and consume decisions
		// are made.
		executor.execute(new HttpRequestTaskQueueExecutor.OnCompleteListener() {
			/**
			 * parse unfinished order(orderDatumjsonArray) : output
			 * @param results
			 */
			@Override
			public void onComplete(List<HttpResponse> results) {
				for (HttpResponse httpResponse : results) {
					// A null entry in the results is skipped without producing any order.
					if (httpResponse == null) {
						continue;
					}

					if (!httpResponse.hasError()) {
						try {
							JSONObject responseData = httpResponse.getData();

							// The response is matched to an owned purchase by pg_goods_key; a
							// goods key that is not in the inventory map is dropped.
							String goodsKey = responseData.optString("pg_goods_key");

							PurchaseData inventory = inventoryProductIdMap.get(goodsKey);
							if (inventory == null) {
								continue;
							}

							String paymentId = responseData.optString("payment_id");

							OneStoreOrderDatumV2 oneStoreOrderDatum = new OneStoreOrderDatumV2();
							oneStoreOrderDatum.setPaymentId(paymentId);
							oneStoreOrderDatum.setGoodsKey(goodsKey);
							oneStoreOrderDatum.setGoodsType(responseData.optInt("pg_goods_type"));
							oneStoreOrderDatum.setGoodsName(responseData.optString("pg_goods_name"));
							oneStoreOrderDatum.setPaymentAmount(responseData.optLong("payment_amount"));
							oneStoreOrderDatum.setCurrencyCode(responseData.optString("currency_code"));
							oneStoreOrderDatum.setIsNewOrder(false);

							// A response without delivery_status defaults to -1 and is treated
							// like status 1 below.
							int deliveryStatus = responseData.optInt("delivery_status", -1);

							int purchasedStatus = inventory.getPurchaseState();

							// 1: to purchase, 2: to finish, -1: nothing to do
							int orderStatus = -1;
							// Worked cases: purchase state 0 with delivery status -1, 1 or 4 gives
							// 1. Delivery status 5 keeps -1, and any other value, such as 2, gives
							// 2. A purchase state other than 0 always leaves -1.
							if (purchasedStatus == 0) {
								switch (deliveryStatus) {
									case -1:
									case 4:
									case 1:
										orderStatus = 1;
										break;
									case 5:
										break;
									default:
										orderStatus = 2;
										break;
								}
							}

							oneStoreOrderDatum.setStatus(orderStatus);

							// The purchase is found by the payment id the server returned, and its
							// developer payload decides the refund check.
							PurchaseData purchaseData = notMatchedPaymentId.get(paymentId);
							boolean rawDeveloperPayload = OneStorePaymentUtilsV2.checkRefund(purchaseData.getDeveloperPayload());

							// Only orders still needing purchase or finish go to the refund list;
							// all others, including status -1, are returned as unfinished orders.
							if (rawDeveloperPayload && ((orderStatus == 1)
									|| (orderStatus == 2))) {
								// refund process!!
								LogUtils.d(TAG, "refund process...");
								LogUtils.d(TAG, "refund orderDatum : %s", oneStoreOrderDatum);

								refundProcessList.add(oneStoreOrderDatum);
							} else {
								LogUtils.d(TAG, "normal process...");
								unfinishedOrderDataJsonArray.put(oneStoreOrderDatum.toJsonObject());
							}

						} catch (Exception e) {
							LogUtils.w(TAG, "Exception : ", e);
						}
					} else {
						final JSONObject errorObject = httpResponse.getError();
						final int errCode = errorObject.optInt("error");

						// Only these three error codes lead to a consume; other lookup errors are
						// dropped without a trace in the result.
						if (errCode == 6801
								|| errCode == 6805
								|| errCode == 6800) {

							// Mismatch Payment 처리
							LogUtils.d(TAG, "error process...mismatch");

							String url = httpResponse.getRequest().getUrl();
							// The payment id is recovered from the request URL's payment_id query
							// parameter, which links the error back to its purchase.
							String paymentId = new UrlQuerySanitizer(url).getValue("payment_id");

							if (TextUtils.isEmpty(paymentId) && notMatchedPaymentId.get(paymentId) == null) {
								continue;
							}
							notMatchedPaymentIdList.add(new ErrorPayment(notMatchedPaymentId.get(paymentId), errCode));
						}
					}
				}

				// Only when no order was flagged for refund does the flow go on to consume the
				// mismatched purchases and send order_data.
				if ( refundProcessList.size() <= 0 ) {
					consumeItemForUnfinishedOrders(context, callback, notMatchedPaymentIdList, unfinishedOrderDataJsonArray, meta);
				}
			}
		});
	}

	/**
	 * Consumes mismatched purchases one at a time. It takes the head of the list, and both consume
	 * listeners call this method again, so a failed consume does not stop the rest. It reports
	 * order_data once the list is empty, and at once if the list starts empty.
	 */
	private void consumeItemForUnfinishedOrders(final Context context, final NcCallback callback, final List<ErrorPayment> notMatchedPaymentIdList, final JSONArray unfinishedOrderDataJsonArray, final MetaData meta) {
		if (notMatchedPaymentIdList.size() > 0) {


			ErrorPayment errPayment = notMatchedPaymentIdList.remove(0);
			final PurchaseData purchaseData = errPayment.getPurchaseData();
			errPayment.getNpErrorCode();
			// The payment id and goods key are used only for the log lines and payment logs below.
			final String paymentId = OneStorePaymentUtilsV2.getPaymentIdByDeveloperPayload(purchaseData.getDeveloperPayload());
			final String goodsKey = purchaseData.getProductId();
			LogUtils.d(TAG, "notMatchedPaymentIdList paymentId=%s, goodsKey=%s", paymentId, goodsKey);

			OneStoreHelperV2.get().consumeItemWithStart(context, purchaseData, new OneStoreListenerV2() {
				@Override
				public void onSuccess(PurchaseData purchaseData) {
					LogUtils.w(TAG, "consumeItemForUnfinishedOrders : Consume(Success, PurchaseData[%s])", purchaseData.toString());
					OneStorePaymentUtilsV2.sendPaymentSuccessLog("one_store_finish_by_unfinished_orders", paymentId, goodsKey, purchaseData, meta);
					consumeItemForUnfinishedOrders(context, callback, notMatchedPaymentIdList, unfinishedOrderDataJsonArray, meta);
				}

				@Override
				public void onError(int errCode, String errMsg) {
					LogUtils.w(TAG, "consumeItemForUnfinishedOrders : Consume(Error, Message[%d, %s])", errCode, errMsg);
					OneStorePaymentUtilsV2.sendPaymentErrorLog("one_store_finish_by_unfinished_orders", paymentId, goodsKey, errCode, errMsg, meta);
					consumeItemForUnfinishedOrders(context, callback, notMatchedPaymentIdList, unfinishedOrderDataJsonArray, meta);
				}
			});
		} else {
			NcJSONObject resultObject = new NcJSONObject();
			resultObject.put("order_data", unfinishedOrderDataJsonArray);
			sendCallbackNcResult(NcResultBuilder.buildSuccess(resultObject), callback);
		}
	}

	/**
	 * True only when exactly one detail was returned; zero or two details both count as not found.
	 */
	private boolean foundItem(List<ProductDetail> productDetailList) {
		return (productDetailList.size() == 1);
	}


	//////////////////////////////////
	/// Internal Class
	//////////////////////////////////
	class RestoreHandler {
		/**
		 * Internal codes returned by parseStatus; they are not datum status values.
		 */
		private static final int STATUS_TO_PURCHASE = 1;
		private static final int STATUS_TO_FINISH = 2;
		private static final int STATUS_FINISHED = 3;

		private Context mContext;
		private MetaData mMetaData;
		/**
		 * Queue of orders still to handle, taken from the front one at a time.
		 */
		private List<OneStoreOrderDatumV2> mUnfinishedOrderDataList;
		private JSONArray mCompletedOrders;
		private JSONArray mFailedOrders;
		private InternalCallback mCallback;

		public RestoreHandler(Context context, JSONArray orders, MetaData meta) {
			mContext = context;
			mMetaData = meta;

			mUnfinishedOrderDataList = new ArrayList<>();
			mCompletedOrders = new JSONArray();
			mFailedOrders = new JSONArray();

			// Each entry is parsed into a datum; an entry that throws JSONException is skipped and
			// never reported.
			for (int i = 0; i < orders.length(); ++i) {
				try {
					OneStoreOrderDatumV2 orderDatum = OneStoreOrderDatumV2.create((JSONObject)orders.get(i));
					mUnfinishedOrderDataList.add(orderDatum);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void process(InternalCallback callback) {
			// The callback is stored first, because restore reaches the empty case synchronously
			// when there are no orders.
			mCallback = callback;

			restore();
		}

		private void restore() {
			// Each branch calls restore again only from its completion callback, so the orders run
			// strictly one after another.
			if (mUnfinishedOrderDataList.size() > 0) {
				OneStoreOrderDatumV2 orderDatum = mUnfinishedOrderDataList.remove(0);
				LogUtils.d(TAG, "processingForRestore - orderDatum : %s", orderDatum.toString());

				int status = parseStatus(orderDatum);

				switch (status) {
				// A finished order is skipped by recursing at once, without any store or server
				// call.
				case STATUS_FINISHED:
					restore();
					break;

				case STATUS_TO_PURCHASE:
					purchaseAndFinishOrder(orderDatum, new InternalCallback() {
						@Override
						public Object callback(Object... params) {
							restore();
							return null;
						}
					});
					break;

				case STATUS_TO_FINISH:
					finishOrder(orderDatum.toJsonObject(), new InternalCallback() {
						@Override
						public Object callback(Object... params) {
							restore();
							return null;
						}
					});
					break;

				default:
					break;
				}

			} else {
				// Delivered once, when the queue is empty, with completed orders first and failed
				// orders second.
				mCallback.callback(mCompletedOrders, mFailedOrders);
			}
		}

		/**
		 * Maps datum status: -1, 2 and 3 give STATUS_TO_FINISH, and 1 gives STATUS_TO_PURCHASE.
		 * Any other value, such as 4 set after verification, gives STATUS_FINISHED, so the order
		 * is skipped.
		 */
		private int parseStatus(OneStoreOrderDatumV2 orderDatum) {
			int status = orderDatum.getStatus();

			switch (status) {
			case -1:
			case 2:
			case 3:
				return STATUS_TO_FINISH;

			case 1:
				return STATUS_TO_PURCHASE;
			}

			return STATUS_FINISHED;
		}

		// call purchase & finish api
		private void purchaseAndFinishOrder(final OneStoreOrderDatumV2 orderDatum, final InternalCallback callback) {
			// Finds the owned purchase for the goods key, verifies it with the server, and then
			// finishes it. The callback fires exactly once on each path.
			OneStoreHelperV2.get().queryPurchasesWithStart(mContext, IapEnum.ProductType.IN_APP.getType(), new OneStoreListenerV2() {
				@Override public void onSuccess(List<PurchaseData> purchaseDataList, String method) {
					PurchaseData itemData = null;
					for (PurchaseData purchase : purchaseDataList) {
						if (TextUtils.equals(purchase.getProductId(), orderDatum.getGoodsKey())) {
							itemData = purchase;
							break;
						}
					}

					if (itemData == null) {
						// A missing purchase is recorded as a failure, and the queue continues
						// with the next order.
						onFail(orderDatum.getGoodsKey(), NcError.Error.ONE_STORE_NOT_EXIST_PURCHASE.getErrorCode(), "Purchased item doesn't exist");
						callback.callback();
						return;
					}

					requestPurchase(mContext, orderDatum, itemData, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result.hasError()) {
								onFail(orderDatum.getGoodsKey(), result.getError());
								callback.callback();

							} else {
								JSONObject orderJsonObject = result.getData().optJSONObject("one_store_order_datum");
								// On success the finish step is handed the callback, so it is
								// called only after the consume completes.
								finishOrder(orderJsonObject, callback);
							}
						}
					}, mMetaData);
				}

				@Override public void onError(int errorCode, String errorMessage) {
					// A failed store query is recorded with the same not-exist code and message;
					// the store's own error code is not kept.
					onFail(orderDatum.getGoodsKey(), NcError.Error.ONE_STORE_NOT_EXIST_PURCHASE.getErrorCode(), "Purchased item doesn't exist");
					callback.callback();
				}
			});
		}

		private void finishOrder(final JSONObject orderDatum, final InternalCallback callback) {
			requestOneStoreFinishOrder(mContext, orderDatum, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					if (result.hasError()) {
						// The goods key for the failure record is read from the datum JSON's
						// goods_key field.
						String goodsKey = orderDatum.optString("goods_key");
						onFail(goodsKey, result.getError());
						callback.callback();

					} else {
						// The finish result's data is the datum JSON itself, stored as one
						// completed order.
						JSONObject completedOrderData = result.getData();
						onComplete(completedOrderData);
						callback.callback();
					}
				}
			}, mMetaData);
		}

		private void onComplete(JSONObject completedOrder) {
			mCompletedOrders.put(completedOrder);
		}

		private void onFail(String goodsKey, JSONObject errorJson) {
			// Takes the code and message from the error object's "error" and "message" fields.
			int errCode = errorJson.optInt("error");
			String errMsg = errorJson.optString("message");
			onFail(goodsKey, errCode, errMsg);
		}

		private void onFail(String goodsKey, int errCode, String errMsg) {
			// Each failure record pairs pg_goods_key with an error object built for the handler's
			// api domain.
			NcJSONObject json = new NcJSONObject();
			json.put("pg_goods_key", goodsKey);
			json.put("error", NcJSONObject.buildError(mMetaData.getApiDomain(), errCode, errMsg));

			mFailedOrders.put(json);
		}
	}

	/**
	 * Pairs a purchase with the server error code that sent it to the consume list.
	 */
	class ErrorPayment {
		private PurchaseData purchaseData;
		private int npErrorCode;

		/**
		 * With this constructor the error code stays at its default of 0.
		 */
		ErrorPayment(PurchaseData purchaseData) {
			this.purchaseData = purchaseData;
		}

		ErrorPayment(PurchaseData purchaseData, int errCode) {
			this.purchaseData = purchaseData;
			this.npErrorCode = errCode;
		}

		public int getNpErrorCode() {
			return npErrorCode;
		}

		public PurchaseData getPurchaseData() {
			return purchaseData;
		}
	}

}
