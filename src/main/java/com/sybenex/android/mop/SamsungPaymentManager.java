/*
 * Runs in-app purchases through the Samsung IAP helper and a payment server reached over HTTP.
 * Each entry point first checks the pg id, the session and the shared BillingStatus busy flag,
 * then starts a chain of asynchronous callbacks. A full purchase runs three steps in order: it
 * creates a server order from store product details, buys the item (or finds it already owned) and
 * reports it to the server, then consumes it in the store, passing a serialized order datum from
 * step to step. Restore lists owned items, asks the server about each payment id, consumes
 * mismatches, then completes or finishes the remaining orders one at a time. Results that go
 * through sendCallbackNcResultWithSetRunningFalse also clear the busy flag.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpRequestTaskQueueExecutor;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.SamsungPaymentRequest;
import com.sybenex.android.mop.billing.BillingStatus;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.BaseVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPaymentManager extends BaseManager {

	private static final String TAG = "SamsungPaymentManager";

	/**
	 * Volatile so that the double-checked locking in get() never lets another thread see a partly
	 * constructed manager.
	 */
	private static volatile SamsungPaymentManager instance;

	/**
	 * Get a singleton of the class
	 *
	 * @return a singleton
	 */
	public static SamsungPaymentManager get() {
		// The unlocked check skips synchronization once the instance exists. The second check
		// inside the lock stops two threads that both saw null from each creating a manager.
		if (instance == null) {
			synchronized (SamsungPaymentManager.class) {
				if (instance == null) {
					instance = new SamsungPaymentManager();
				}
			}
		}
		return instance;
	}

	/* Data for Samsung purchase */
	public static final String SAMSUNG_PURCHASE_DATA_PAYMENT_ID = "mPaymentId";
	public static final String SAMSUNG_PURCHASE_DATA_PURCHASE_DATE = "mPurchaseDate";
	/**
	 * Key into the store's purchase JSON. requestCompleteOrder reads the purchase id under this
	 * key to consume the item when the server rejects a purchase.
	 */
	public static final String SAMSUNG_PURCHASE_DATA_PURCHASE_ID = "mPurchaseId";

	/**
	 * Created by the first start(context) call and reused afterwards. Every request method calls
	 * start before using it, except RestoreHandler.purchaseAndFinishOrder. That method runs only
	 * after doRestoreFlow has gone through requestSamsungGetUnfinishedOrders, which calls start.
	 */
	private IapHelper mIapHelper = null;

	/**
	 * Read from NcEnvironment on every call, so checks and request bodies use the current value
	 * rather than a cached one.
	 */
	private int getPgId() {
		return NcEnvironment.get().getPgId();
	}

	/**
	 * Returns true when the caller must stop. Only pg ids 5 and 6 pass; any other value reports
	 * INVALID_PG_ID if a callback was given. The pg id is checked before the session, so an
	 * invalid id is reported even when there is no session.
	 */
	private boolean checkCommonError(int apiDomain, NcCallback callback) {
		final int pgId = getPgId();
		if (pgId != 5 && pgId != 6) {
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PG_ID));
			}
			return true;
		}

		// returns error if session does not exist
		if (isNoSession(apiDomain, callback)) {
			return true;
		}

		return false;
	}

	/**
	 * A null or empty stored session counts as missing. The result is then handled by
	 * BaseManager's logoutInternalWithCallback, which receives the callback, and the caller stops.
	 */
	private boolean isNoSession(int apiDomain, NcCallback callback) {
		if (TextUtils.isEmpty(NcPreference.getSession())) {
			logoutInternalWithCallback(apiDomain, callback);
			return true;
		}
		return false;
	}

	/**
	 * Only reads the shared BillingStatus flag and never sets it; the entry points that need it
	 * set it after this check passes. The TOO_BUSY message is the method name recorded by the
	 * running call followed by " is too busy.".
	 */
	private boolean isPaymentRunning(int apiDomain, NcCallback callback) {
		if (BillingStatus.getInstance().isRunning()) {
			LogUtils.w(TAG, "Warning : payment is running.");
			if (callback != null) {
				callback.onCompleted(
					NcResultBuilder.buildError(
						apiDomain,
						NcError.Error.TOO_BUSY,
						BillingStatus.getInstance().getRunningMethod().concat(" is too busy.")));
			}
			return true;
		}

		return false;
	}

	/**
	 * Fetches the helper once and sets test or production mode from NcEnvironment. It also turns
	 * off the helper's own error dialog, so errors reach only the listeners here. The mode is
	 * fixed when the helper is created; a later change to isSamsungTestPayment does not reach an
	 * existing helper.
	 */
	private void start(Context context) {

		if (mIapHelper == null) {
			mIapHelper = IapHelper.getInstance(context);
			mIapHelper.setOperationMode((NcEnvironment.get().isSamsungTestPayment()) ? HelperDefine.OperationMode.OPERATION_MODE_TEST : HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
			mIapHelper.setShowErrorDialog(false);
		}

	}

	/**
	 * Common exit for results. The busy flag is cleared before the callback runs, so a callback
	 * that starts a new billing call does not get TOO_BUSY. A null callback is allowed and only
	 * clears the flag.
	 */
	private void sendCallbackNcResultWithSetRunningFalse(NcResult ncResult, NcCallback callback) {
		if (BillingStatus.getInstance().isRunning()) {
			BillingStatus.getInstance().setRunning(false);
		}
		if (callback != null) {
			callback.onCompleted(ncResult);
		}
	}

	/**
	 * Lets BaseManager inspect the response for session problems before the error is delivered.
	 * The error result is built from the original response, and the busy flag is cleared.
	 */
	private void sendCallbackNcResultWithCheckSession(final HttpResponse httpResponse, final int apiDomain, final NcCallback callback, final MetaData data) {
		checkSessionError(httpResponse, new CheckSessionCallback() {
			@Override
			public void onCompleted(HttpResponse checkedResponse) {
				sendCallbackNcResultWithSetRunningFalse(NcResultBuilder.buildError(apiDomain, httpResponse), callback);
			}
		}, data);
	}

	/**
	 * Builds the pay-try body from the order datum. Entries from extraData are put after the fixed
	 * fields, so they are written last. The request goes through
	 * CommonPaymentApiManager.requestPayTry, and the server reply reaches the given listener.
	 */
	private void requestCreateOrder(
			final SamsungOrderDatum samsungOrderDatum,
			Map<String, Object> extraData,
			BaseHttpRequest.Listener listener,
			MetaData data) {

		NcJSONObject postData = new NcJSONObject();
		postData.put("app_id", NcPlatformSdk.getAppIdInternal());
		postData.put("pg_id", getPgId());
		postData.put("game_account_id", NcPreference.getGameAccountId());
		postData.put("pg_account_key", NcPreference.getGameAccountId());
		postData.put("pg_goods_key", samsungOrderDatum.getGoodsKey());
		postData.put("pg_goods_type", samsungOrderDatum.getGoodsType());
		postData.put("pg_goods_name", samsungOrderDatum.getGoodsName());
		postData.put("payment_amount", samsungOrderDatum.getPaymentAmount());
		postData.put("currency_code", samsungOrderDatum.getCurrencyCode());

		if (extraData != null) {
			for (String key : extraData.keySet()) {
				postData.put(key, extraData.get(key));
			}
		}

		CommonPaymentApiManager.get().requestPayTry(postData, listener, data);
	}

	/**
	 * Reports the store purchase JSON to the server for the datum's payment id, using the current
	 * session. On success it sets the datum status to 4 and returns it under "samsung_order_datum"
	 * without clearing the busy flag; the caller's next step, such as the finish step, clears it
	 * later.
	 */
	private void requestCompleteOrder(
			final Context context,
			final SamsungOrderDatum samsungOrderDatum,
			final JSONObject purchaseData,
			final NcCallback callback,
			final MetaData data) {

		final String session = NcPreference.getSession();
		SamsungPaymentRequest.completeSamsungPayment(getPgId(), samsungOrderDatum.getPaymentId(), purchaseData, session, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				samsungOrderDatum.setStatus(4);
				NcJSONObject jsonObject = new NcJSONObject();
				jsonObject.put("samsung_order_datum", samsungOrderDatum.toJsonObject());
				callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
			}

			@Override
			public void onError(HttpResponse httpResponse) {
				// Runs after BaseManager's session check. The error code and message are taken
				// from the response error object, and optInt gives 0 when "error" is missing.
				checkSessionError(httpResponse, new BaseManager.CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse httpResponse) {
						final int errorCode = httpResponse.getError().optInt("error");
						final String errorMessage = httpResponse.getError().optString("message");

						SamsungPaymentUtils.sendPaymentErrorLog(
							"np_complete_error",
							samsungOrderDatum.getPaymentId(),
							samsungOrderDatum.getGoodsKey(),
							errorCode,
							errorMessage,
							data);

						// consume item
						if (NcError.NP.NCPAYMENT_PURCHASE_ERROR_LIST.contains(errorCode)) {
							final String purchaseId = purchaseData.optString(SAMSUNG_PURCHASE_DATA_PURCHASE_ID);
							if (!TextUtils.isEmpty(purchaseId)) {
								mIapHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
									@Override
									public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {

										// A store error code of 0 means the consume call itself
										// succeeded. isConsumeValid then decides whether the first
										// entry is a success. A single invalid entry is logged
										// with its status code, and an empty list is logged as
										// missing consume data.
										if (errorVo.getErrorCode() == 0) {

											if (SamsungPaymentUtils.isConsumeValid(consumeList)) {
												ConsumeVo consumeData = consumeList.get(0);

												LogUtils.w(TAG, "requestPurchase : NP Error(%d), Consume(Success, PurchaseData[%s])",
													errorCode,
													consumeData.getJsonString());

												SamsungPaymentUtils.sendPaymentSuccessLog(
													"samsung_iap_finish_by_np_error",
													samsungOrderDatum.getPaymentId(),
													samsungOrderDatum.getGoodsKey(),
													consumeData.getJsonString(),
													data);

											} else if (consumeList.size() == 1) {
												ConsumeVo consumeData = consumeList.get(0);

												String error = String.format("Consume Failed. StatusCode : %d, %s",
													consumeData.getStatusCode(),
													consumeData.getStatusString());

												LogUtils.w(TAG, "requestPurchase : NP Error(%d), Consume(Error, Message[%d, %s])",
													errorCode,
													NcError.Error.SAMSUNG_IAP_FAIL,
													error);

												SamsungPaymentUtils.sendPaymentErrorLog(
													"samsung_iap_finish_by_np_error",
													samsungOrderDatum.getPaymentId(),
													samsungOrderDatum.getGoodsKey(),
													NcError.Error.SAMSUNG_IAP_FAIL.getErrorCode(),
													error,
													data);

											} else {
												String error = "Consume Failed. Consume data not exist";

												LogUtils.w(TAG, "requestPurchase : NP Error(%d), Consume(Error, Message[%d, %s])",
													errorCode,
													NcError.Error.SAMSUNG_IAP_FAIL,
													error);

												SamsungPaymentUtils.sendPaymentErrorLog(
													"samsung_iap_finish_by_np_error",
													samsungOrderDatum.getPaymentId(),
													samsungOrderDatum.getGoodsKey(),
													NcError.Error.SAMSUNG_IAP_FAIL.getErrorCode(),
													error,
													data);
											}

										} else {
											LogUtils.w(TAG, "requestPurchase : NP Error(%d), Consume(Error, Message[%d, %s])",
												errorCode,
												SamsungPaymentUtils.getNcError(errorVo),
												SamsungPaymentUtils.getErrorMessage(errorVo));

											SamsungPaymentUtils.sendPaymentErrorLog(
												"samsung_iap_finish_by_np_error",
												samsungOrderDatum.getPaymentId(),
												samsungOrderDatum.getGoodsKey(),
												SamsungPaymentUtils.getNcError(errorVo).getErrorCode(),
												SamsungPaymentUtils.getErrorMessage(errorVo),
												data);
										}

									}
								});
							}
						}

						// Runs right after the consume request is started, not inside its
						// listener, so the caller gets the server error without waiting for the
						// consume to finish.
						sendCallbackNcResultWithSetRunningFalse(
							NcResultBuilder.buildError(data.getApiDomain(), httpResponse),
							callback);
					}
				}, data);
			}
		}).execute(data);
	}

	/**
	 * Looks up the product in the store to get its name, price and currency, then creates the
	 * server order. On success it returns the datum with its server payment id and leaves the busy
	 * flag set for the next step. Every failure path clears the flag.
	 */
	private void requestSamsungCreateOrder(final Context context, final String productId, final Map<String, Object> extraData, final NcCallback callback, final MetaData data) {
		LogUtils.d(TAG, "requestSamsungCreateOrder called");

		start(context);

		mIapHelper.getProductsDetails(productId, new OnGetProductsDetailsListener() {

			@Override
			public void onGetProducts(final ErrorVo errorVo, final ArrayList<ProductVo> productsData) {
				if (errorVo.getErrorCode() == 0) {

					// The single-item check must pass before productsData.get(0) is read. This
					// rejects both a missing product and a reply for a different id.
					if (! SamsungPaymentUtils.isGetProductsForSingleItemValid(productId, productsData)) {
						LogUtils.w(TAG, "Not Found GoodsKey");

						sendCallbackNcResultWithSetRunningFalse(
							NcResultBuilder.buildError(
								data.getApiDomain(),
								NcError.Error.SAMSUNG_IAP_ITEM_NOT_FOUND,
								"Item not found"),
							callback);

					} else {

						BaseVo baseVo = productsData.get(0);

						final SamsungOrderDatum samsungOrderDatum = new SamsungOrderDatum();
						samsungOrderDatum.setGoodsKey(productId);
						samsungOrderDatum.setGoodsName(baseVo.getItemName());
						// Name, price and currency come from the store reply rather than the
						// caller, so the server order matches the store's current price.
						samsungOrderDatum.setPaymentAmount(baseVo.getItemPrice());
						samsungOrderDatum.setCurrencyCode(baseVo.getCurrencyCode());

						requestCreateOrder(samsungOrderDatum, extraData, new BaseHttpRequest.Listener() {
							@Override
							public void onResponse(HttpResponse httpResponse) {
								// optString yields an empty string when the server omits
								// payment_id. The datum is still returned in that case.
								samsungOrderDatum.setPaymentId(httpResponse.getData().optString("payment_id"));

								NcJSONObject jsonObject = new NcJSONObject();
								jsonObject.put("samsung_order_datum", samsungOrderDatum.toJsonObject());

								LogUtils.d(TAG, "requestSamsungCreateOrder - samsungOrderDatum : %s", samsungOrderDatum.toString() );

								callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
							}

							@Override
							public void onError(HttpResponse httpResponse) {
								sendCallbackNcResultWithCheckSession(httpResponse, data.getApiDomain(), callback, data);
							}
						}, data);
					}
				} else {
					sendCallbackNcResultWithSetRunningFalse(
						NcResultBuilder.buildError(
							data.getApiDomain(),
							SamsungPaymentUtils.getNcError(errorVo),
							SamsungPaymentUtils.getErrorMessage(errorVo)),
						callback);
				}


			}
		});
	}

	/**
	 * Sends every requested id in one store query joined by commas; for example, ["a", "b"]
	 * becomes "a,b". Results whose item id was not requested are dropped, and a JSON error skips
	 * only that product. This call always clears the busy flag when it finishes.
	 */
	private void requestSamsungGetProductDetails(final Context context, final List<String> productIds, final NcCallback callback, final MetaData data) {
		start(context);

		String productId = TextUtils.join(",", productIds);
		Log.d(TAG, "productIds : " + productId);

		mIapHelper.getProductsDetails(productId, new OnGetProductsDetailsListener() {

			@Override
			public void onGetProducts(final ErrorVo errorVo, ArrayList<ProductVo> productsData) {
				if (errorVo.getErrorCode() == 0) {

					List<JSONObject> jsonObjectList = new ArrayList<>();

					if (productsData != null)
						for (ProductVo productVo: productsData) {
							if (productIds.contains(productVo.getItemId())) {
								JSONObject object = new JSONObject();
								JSONObject details = new JSONObject();
								try {
									details.put("title", productVo.getItemName());
									details.put("price", productVo.getItemPriceString());
									details.put("type", productVo.getType());
									details.put("display_price", productVo.getItemPrice());
									details.put("description", productVo.getItemDesc());
									details.put("price_currency_code", productVo.getCurrencyCode());

									object.put("pg_goods_key", productVo.getItemId());
									object.put("details", details);

									jsonObjectList.add(object);
								} catch (JSONException e) {
									LogUtils.w(TAG, "jsonException");
								}
							}
						}

					NcJSONObject jsonObject = new NcJSONObject();
					// With no matching products, item_list is an empty array rather than missing,
					// so callers can always read it.
					JSONArray jsonArray = jsonObjectList.size() == 0 ? new JSONArray() : new JSONArray(jsonObjectList);
					jsonObject.put("item_list", jsonArray);

					sendCallbackNcResultWithSetRunningFalse(NcResultBuilder.buildSuccess(jsonObject), callback);
				} else {
					sendCallbackNcResultWithSetRunningFalse(
						NcResultBuilder.buildError(
							data.getApiDomain(),
							SamsungPaymentUtils.getNcError(errorVo),
							SamsungPaymentUtils.getErrorMessage(errorVo)),
						callback);
				}
			}

		});
	}

	/**
	 * Lists owned products of type "item" and hands them to the parser. A store error clears the
	 * busy flag and reports the store's error code and message.
	 */
	private void requestSamsungGetUnfinishedOrders(final Context context, final NcCallback callback, final MetaData data) {
		LogUtils.d(TAG, "requestSamsungGetUnfinishedOrders called");

		start(context);

		mIapHelper.getOwnedList("item", new OnGetOwnedListListener() {

			@Override
			public void onGetOwnedProducts(final ErrorVo errorVo, ArrayList<OwnedProductVo> inventoryData) {
				if (errorVo.getErrorCode() == 0) {

					parseInventoryAndSendOrderDatumWithNcCallback(context, inventoryData, callback, data);

				} else {
					LogUtils.w(TAG, "samsung _getUnfinishedOrders error : %s", SamsungPaymentUtils.getErrorMessage(errorVo));

					sendCallbackNcResultWithSetRunningFalse(
						NcResultBuilder.buildError(
							data.getApiDomain(),
							SamsungPaymentUtils.getNcError(errorVo),
							SamsungPaymentUtils.getErrorMessage(errorVo)),
						callback);
				}
			}
		});
	}

	/**
	 * Splits owned items into two groups. An item with no payment id in its pass-through param
	 * becomes a status-1 order with goods type 1 right away. An item with a payment id is queued
	 * for a server lookup and indexed by that id. allPurchaseMap is keyed by item id so server
	 * replies can be matched by goods key; with duplicate item ids the last one wins.
	 */
	private void parseInventoryAndSendOrderDatumWithNcCallback(final Context context, final List<OwnedProductVo> inventoryData, final NcCallback callback, final MetaData data) {
		final JSONArray orderData = new JSONArray();

		final Map<String, OwnedProductVo> normalPaymentItemMap = new HashMap<String, OwnedProductVo>();
		final List<ErrorPayment> notMatchedPaymentIdList = new ArrayList<ErrorPayment>();
		final Map<String, OwnedProductVo> allPurchaseMap = new HashMap<String, OwnedProductVo>();
		// Collects one lookup task per item that has a payment id. execute later calls back once
		// with the list of all responses.
		final HttpRequestTaskQueueExecutor batchExecutor = new HttpRequestTaskQueueExecutor();

		if (inventoryData != null) {
			for (OwnedProductVo ownedProductVo : inventoryData) {
				allPurchaseMap.put(ownedProductVo.getItemId(), ownedProductVo);

				String paymentId = SamsungPaymentUtils.getPaymentIdFromPassThroughParam(ownedProductVo.getPassThroughParam());
				if (TextUtils.isEmpty(paymentId)) {
					// make temp orderDatum data - new order
					SamsungOrderDatum tempOrderDatum = new SamsungOrderDatum();
					tempOrderDatum.setPaymentId(paymentId);
					tempOrderDatum.setGoodsKey(ownedProductVo.getItemId());
					tempOrderDatum.setGoodsType(1);
					tempOrderDatum.setGoodsName(ownedProductVo.getItemName());
					tempOrderDatum.setPaymentAmount(ownedProductVo.getItemPrice());
					tempOrderDatum.setCurrencyCode(ownedProductVo.getCurrencyCode());

					tempOrderDatum.setIsNewOrder(false);
					tempOrderDatum.setStatus(1);

					orderData.put(tempOrderDatum.toJsonObject());

					LogUtils.e(TAG, "Payment Id is empty");
				} else {

					// get item payment info
					NcJSONObject cpiRequestData = new NcJSONObject();
					cpiRequestData.put("payment_id", paymentId);
					cpiRequestData.put("pg_id", getPgId());
					cpiRequestData.put("game_account_id", NcPreference.getGameAccountId());

					GetSamsungPaymentInfoHttpRequestTask cpiTask = new GetSamsungPaymentInfoHttpRequestTask(cpiRequestData, data);
					batchExecutor.add(cpiTask);

					normalPaymentItemMap.put(paymentId, ownedProductVo);

				}
			}
		}

		batchExecutor.execute(new HttpRequestTaskQueueExecutor.OnCompleteListener() {

			@Override
			public void onComplete(final List<HttpResponse> responseList) {
				for (HttpResponse response : responseList) {
					// Null responses are skipped without recording anything for that item.
					if (response == null) {
						continue;
					} else if (!response.hasError()) {
						try {
							final JSONObject responseData = response.getData();

							final String goodsKey = responseData.optString("pg_goods_key");
							// A server reply whose goods key is not among the owned items adds no
							// order.
							OwnedProductVo ownedProductVo = allPurchaseMap.get(goodsKey);

							if (ownedProductVo != null) {
								final String paymentId = responseData.optString("payment_id");

								SamsungOrderDatum tempOrderDatum = new SamsungOrderDatum();
								tempOrderDatum.setPaymentId(paymentId);
								tempOrderDatum.setGoodsKey(goodsKey);
								tempOrderDatum.setGoodsType(responseData.optInt("pg_goods_type"));
								tempOrderDatum.setGoodsName(responseData.optString("pg_goods_name"));
								tempOrderDatum.setPaymentAmount(responseData.optDouble("payment_amount"));
								tempOrderDatum.setCurrencyCode(responseData.optString("currency_code"));

								tempOrderDatum.setIsNewOrder(false);

								// map delivery status to order status
								int orderStatus = responseData.optInt("delivery_status", -1);
								switch (orderStatus) {
									case -1:
									case 1:
									case 4:
										orderStatus = 1;
										break;

									case 5:
										orderStatus = -1;
										break;
									default:
										orderStatus = 2;
										break;
								}

								tempOrderDatum.setStatus(orderStatus);

								orderData.put(tempOrderDatum.toJsonObject());
							}
						} catch (Exception e) {
							LogUtils.w(TAG, "Exception : ", e);
						}
					} else {
						// check not matched payment id
						final int errorCode = response.getError().optInt("error");

						// Only these three server error codes mark a payment id as mismatched. The
						// id is read back from the "payment_id" query parameter of the request
						// URL. If that parameter is absent, or the id is not in
						// normalPaymentItemMap, the item is not queued for consume.
						if (errorCode == 6801 || errorCode == 6805 || errorCode == 6800) {
							LogUtils.d(TAG, "error process...mismatch");
							String url = response.getRequest().getUrl();
							String paymentId = new UrlQuerySanitizer(url).getValue("payment_id");
							if (!TextUtils.isEmpty(paymentId) && normalPaymentItemMap.get(paymentId) != null) {
								ErrorPayment errorPayment = new ErrorPayment(normalPaymentItemMap.get(paymentId), errorCode);
								notMatchedPaymentIdList.add(errorPayment);
							}
						}
					}
				}

				// Runs after every response has been examined, so orderData already holds all
				// matched and pass-through-less orders.
				consumeItemForUnfinishedOrders(context, callback, notMatchedPaymentIdList, orderData, data);
			}
		});
	}

	/**
	 * Consumes mismatched items one at a time. Each call removes the head of the list, and the
	 * consume listener calls this method again, so the list shrinks until it is empty. Then the
	 * collected orders are returned under "order_data", and the busy flag is left unchanged on
	 * that path.
	 */
	private void consumeItemForUnfinishedOrders(final Context context, final NcCallback callback, final List<ErrorPayment> notMatchedPaymentIdList, final JSONArray orderData, final MetaData data) {
		if (notMatchedPaymentIdList.size() > 0) {
			final ErrorPayment errorPayment = notMatchedPaymentIdList.remove(0);

			final OwnedProductVo purchaseData = errorPayment.getPurchaseData();
			errorPayment.getNpErrorCode();

			// The payment id is recomputed from the pass-through param only for the logs.
			final String paymentId = SamsungPaymentUtils.getPaymentIdFromPassThroughParam(purchaseData.getPassThroughParam());
			final String goodsKey = purchaseData.getItemId();

			LogUtils.d(TAG, "notMatchedPaymentIdList paymentId=%s, goodsKey=%s", paymentId, goodsKey);

			mIapHelper.consumePurchasedItems(purchaseData.getPurchaseId(), new OnConsumePurchasedItemsListener() {

				@Override
				public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
					if (errorVo.getErrorCode() == 0) {

						if (SamsungPaymentUtils.isConsumeValid(consumeList)) {
							ConsumeVo consumeData = consumeList.get(0);

							LogUtils.w(TAG, "consumeItemForUnfinishedOrders : Consume(Success, PurchaseData[%s])",
								consumeData.getJsonString());

							SamsungPaymentUtils.sendPaymentSuccessLog(
								"samsung_iap_finish_by_unfinished_orders",
								paymentId,
								goodsKey,
								consumeData.getJsonString(),
								data);

						} else if (consumeList.size() == 1) {
							ConsumeVo consumeData = consumeList.get(0);

							String error = String.format("Consume Failed. StatusCode : %d, %s",
								consumeData.getStatusCode(),
								consumeData.getStatusString());

							LogUtils.w(TAG, "consumeItemForUnfinishedOrders : Consume(Error, Message[%d, %s])",
								NcError.Error.SAMSUNG_IAP_FAIL,
								error);

							SamsungPaymentUtils.sendPaymentErrorLog(
								"samsung_iap_finish_by_unfinished_orders",
								paymentId,
								goodsKey,
								NcError.Error.SAMSUNG_IAP_FAIL.getErrorCode(),
								error,
								data);

						} else {
							String error = "Consume Failed. Consume data not exist";

							sendCallbackNcResultWithSetRunningFalse(
								NcResultBuilder.buildError(
									data.getApiDomain(),
									NcError.Error.SAMSUNG_IAP_FAIL,
									error),
								callback);

							SamsungPaymentUtils.sendPaymentErrorLog(
								"samsung_iap_finish_by_unfinished_orders",
								paymentId,
								goodsKey,
								NcError.Error.SAMSUNG_IAP_FAIL.getErrorCode(),
								error,
								data);

						}

						// Moves on to the next mismatched item whatever this consume's outcome
						// was.
						consumeItemForUnfinishedOrders(context, callback, notMatchedPaymentIdList, orderData, data);
					} else {
						LogUtils.w(TAG, "consumeItemForUnfinishedOrders : Consume(Error, Message[%d, %s])",
							SamsungPaymentUtils.getNcError(errorVo),
							SamsungPaymentUtils.getErrorMessage(errorVo));

						SamsungPaymentUtils.sendPaymentErrorLog(
							"samsung_iap_finish_by_unfinished_orders",
							paymentId,
							goodsKey,
							SamsungPaymentUtils.getNcError(errorVo).getErrorCode(),
							SamsungPaymentUtils.getErrorMessage(errorVo),
							data);

						// A failed consume call is logged, and the loop still continues with the
						// next item.
						consumeItemForUnfinishedOrders(context, callback, notMatchedPaymentIdList, orderData, data);
					}
				}
			});
		} else {
			NcJSONObject jsonObject = new NcJSONObject();
			jsonObject.put("order_data", orderData);
			NcResult ncResult = NcResultBuilder.buildSuccess(jsonObject);
			callback.onCompleted(ncResult);
		}
	}

	/**
	 * Finds the owned item with the datum's goods key and consumes it only if the payment id in
	 * its pass-through param equals the datum's. On success it sets status 4 and returns the datum
	 * JSON itself, not wrapped. That path leaves the busy flag set; failures clear it.
	 */
	private void requestSamsungFinishOrder(final Context context, final JSONObject jsonOrderDatum, final NcCallback callback, final MetaData data) {
		LogUtils.d(TAG, "requestSamsungFinishOrder called");

		start(context);

		final SamsungOrderDatum samsungOrderDatum = SamsungOrderDatum.create(jsonOrderDatum);

		mIapHelper.getOwnedList("item", new OnGetOwnedListListener() {

			@Override
			public void onGetOwnedProducts(final ErrorVo errorVo, ArrayList<OwnedProductVo> inventoryData) {

				if (errorVo.getErrorCode() == 0) {

					OwnedProductVo productVo = null;
					if (inventoryData != null) {
						// The first owned item with a matching id wins; later duplicates are
						// ignored.
						for (OwnedProductVo vo : inventoryData)
							if (TextUtils.equals(vo.getItemId(), samsungOrderDatum.getGoodsKey())) {
								productVo = vo;
								break;
							}
					}

					if (productVo == null) {
						sendCallbackNcResultWithSetRunningFalse(
							NcResultBuilder.buildError(
								data.getApiDomain(),
								NcError.Error.SAMSUNG_IAP_NOT_EXIST_PURCHASE,
								"Purchased item doesn't exist"),
							callback);
					} else {
						final String paymentId = SamsungPaymentUtils.getPaymentIdFromPassThroughParam(productVo.getPassThroughParam());

						// TextUtils.equals also treats two nulls as equal. A mismatch reports
						// INVALID_PAYMENT_ID without consuming anything.
						if (TextUtils.equals(paymentId, samsungOrderDatum.getPaymentId())) {
							mIapHelper.consumePurchasedItems(productVo.getPurchaseId(), new OnConsumePurchasedItemsListener() {

								@Override
								public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
									if (errorVo.getErrorCode() == 0) {
										if (SamsungPaymentUtils.isConsumeValid(consumeList)) {
											ConsumeVo consumeData = consumeList.get(0);

											samsungOrderDatum.setStatus(4);
											// The callback runs before the success log is sent.
											callback.onCompleted(NcResultBuilder.buildSuccess(samsungOrderDatum.toJsonObject()));

											SamsungPaymentUtils.sendPaymentSuccessLog(
												"samsung_iap_finish",
												samsungOrderDatum.getPaymentId(),
												samsungOrderDatum.getGoodsKey(),
												consumeData.getJsonString(),
												data);

										} else if (consumeList.size()  == 1) {
											ConsumeVo consumeData = consumeList.get(0);

											String error = String.format("Consume Failed. StatusCode : %d, %s",
												consumeData.getStatusCode(),
												consumeData.getStatusString());

											sendCallbackNcResultWithSetRunningFalse(
												NcResultBuilder.buildError(
													data.getApiDomain(),
													NcError.Error.SAMSUNG_IAP_FAIL,
													error),
												callback);

											SamsungPaymentUtils.sendPaymentErrorLog(
												"samsung_iap_finish",
												samsungOrderDatum.getPaymentId(),
												samsungOrderDatum.getGoodsKey(),
												NcError.Error.SAMSUNG_IAP_FAIL.getErrorCode(),
												error,
												data);

										} else {
											String error = "Consume Failed. Consume data not exist";

											sendCallbackNcResultWithSetRunningFalse(
												NcResultBuilder.buildError(
													data.getApiDomain(),
													NcError.Error.SAMSUNG_IAP_FAIL,
													error),
												callback);

											SamsungPaymentUtils.sendPaymentErrorLog(
												"samsung_iap_finish",
												samsungOrderDatum.getPaymentId(),
												samsungOrderDatum.getGoodsKey(),
												NcError.Error.SAMSUNG_IAP_FAIL.getErrorCode(),
												error,
												data);

										}

									} else {
										sendCallbackNcResultWithSetRunningFalse(
											NcResultBuilder.buildError(
												data.getApiDomain(),
												SamsungPaymentUtils.getNcError(errorVo),
												SamsungPaymentUtils.getErrorMessage(errorVo)),
											callback);

										SamsungPaymentUtils.sendPaymentErrorLog(
											"samsung_iap_finish",
											samsungOrderDatum.getPaymentId(),
											samsungOrderDatum.getGoodsKey(),
											SamsungPaymentUtils.getNcError(errorVo).getErrorCode(),
											SamsungPaymentUtils.getErrorMessage(errorVo),
											data);
									}
								}
							});
						} else {
							sendCallbackNcResultWithSetRunningFalse(
								NcResultBuilder.buildError(data.getApiDomain(), NcError.Error.INVALID_PAYMENT_ID),
								callback);
						}
					}
				} else {
					LogUtils.w(TAG, "samsung _finishOrder error : %s", SamsungPaymentUtils.getErrorMessage(errorVo));

					sendCallbackNcResultWithSetRunningFalse(
						NcResultBuilder.buildError(
							data.getApiDomain(),
							SamsungPaymentUtils.getNcError(errorVo),
							SamsungPaymentUtils.getErrorMessage(errorVo)),
						callback);
				}
			}
		});
	}

	/**
	 * Checks that the product exists first. A new order opens the purchase screen, and its result
	 * comes back through a registered internal callback. An existing order skips the UI: it finds
	 * the owned item and reports that item's purchase JSON to the server. Both paths end in
	 * requestCompleteOrder.
	 */
	private void requestSamsungPurchase(final Context context, final JSONObject jsonOrderDatum, final NcCallback callback, final MetaData data) {
		LogUtils.d(TAG, "requestSamsungPurchase called");

		start(context);

		final SamsungOrderDatum samsungOrderDatum = SamsungOrderDatum.create(jsonOrderDatum);
		final String goodsKey = samsungOrderDatum.getGoodsKey();

		mIapHelper.getProductsDetails(samsungOrderDatum.getGoodsKey(), new OnGetProductsDetailsListener() {

			@Override
			public void onGetProducts(final ErrorVo errorVo, final ArrayList<ProductVo> productsData) {
				if (! SamsungPaymentUtils.isGetProductsForSingleItemValid(goodsKey, productsData)) {
					LogUtils.w(TAG, "Not Found GoodsKey");

					sendCallbackNcResultWithSetRunningFalse(
						NcResultBuilder.buildError(
							data.getApiDomain(),
							NcError.Error.SAMSUNG_IAP_ITEM_NOT_FOUND,
							"Item not found"),
						callback);

				} else {
					if (samsungOrderDatum.isNewOrder()) {

						// callback callback success/error
						InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.SAMSUNG_PURCHASE, new InternalCallback() {
							@Override
							public Object callback(Object... objects) {
								final boolean success = (boolean) objects[0];

								if (!success) {
									final int errorCode = (int) objects[1];
									final String errorMessage = (String) objects[2];

									sendCallbackNcResultWithSetRunningFalse(
										NcResultBuilder.buildError(
											data.getApiDomain(),
											errorCode,
											errorMessage),
										callback);

									SamsungPaymentUtils.sendPaymentErrorLog(
										"samsung_iap_purchase",
										samsungOrderDatum.getPaymentId(),
										samsungOrderDatum.getGoodsKey(),
										errorCode,
										errorMessage,
										data);

								} else {
									final PurchaseVo purchaseData = (PurchaseVo) objects[1];
									// Shadows the outer datum. The server is completed with the
									// datum returned in objects[2], not the one sent to the
									// screen.
									final SamsungOrderDatum samsungOrderDatum = (SamsungOrderDatum) objects[2];

									try {
										final JSONObject jsonPurchaseData = new JSONObject(purchaseData.getJsonString());

										// requestCompleteOrder is asynchronous, so the success log
										// below is sent before the server answers.
										requestCompleteOrder(context, samsungOrderDatum, jsonPurchaseData, callback, data);

										SamsungPaymentUtils.sendPaymentSuccessLog(
											"samsung_iap_purchase",
											samsungOrderDatum.getPaymentId(),
											samsungOrderDatum.getGoodsKey(),
											jsonPurchaseData,
											data);

									} catch (JSONException e) {
										sendCallbackNcResultWithSetRunningFalse(
											NcResultBuilder.buildError(
												data.getApiDomain(),
												NcError.Error.INVALID_JSON_DATA,
												e.getMessage()),
											callback);
									}
								}

								return null;
							}
						});

						// Start UI
						Bundle param = new Bundle();
						param.putParcelable("samsung_order_datum", samsungOrderDatum);
						param.putInt("extra_action", 1);
						param.putString("game_account_id", UserManager.get().getGameAccountId());

						// The context must be an Activity; the cast fails for any other context.
						// The datum, the action value 1 and the game account id travel to the
						// fragment in the bundle.
						Utils.startNcActivity((Activity)context, SamsungPaymentFragment.class, param);

					} else { // no UI
						// purchase to get goods
						mIapHelper.getOwnedList("item", new OnGetOwnedListListener() {

							@Override
							public void onGetOwnedProducts(final ErrorVo errorVo, ArrayList<OwnedProductVo> inventoryData) {
								if (errorVo.getErrorCode() == 0) {
									OwnedProductVo productVo = null;
									if (inventoryData != null) {
										for (OwnedProductVo vo : inventoryData)
											if (TextUtils.equals(vo.getItemId(), samsungOrderDatum.getGoodsKey())) {
												productVo = vo;
												break;
											}
									}

									if (productVo == null) {
										sendCallbackNcResultWithSetRunningFalse(
											NcResultBuilder.buildError(
												data.getApiDomain(),
												NcError.Error.SAMSUNG_IAP_NOT_EXIST_PURCHASE,
												"Purchased item doesn't exist"),
											callback);
									} else {
										try {
											final JSONObject jsonPurchaseData = new JSONObject(productVo.getJsonString());

											requestCompleteOrder(context, samsungOrderDatum, jsonPurchaseData, callback, data);
										} catch (JSONException e) {
											sendCallbackNcResultWithSetRunningFalse(
												NcResultBuilder.buildError(
													data.getApiDomain(),
													NcError.Error.INVALID_JSON_DATA,
													e.getMessage()),
												callback);
										}
									}
								} else {
									sendCallbackNcResultWithSetRunningFalse(
										NcResultBuilder.buildError(
											data.getApiDomain(),
											SamsungPaymentUtils.getNcError(errorVo),
											SamsungPaymentUtils.getErrorMessage(errorVo)),
										callback);
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Sets the busy flag with its own method name after the checks pass. The product query clears
	 * it on every outcome.
	 */
	void getItems(final Context context, List<String> productIdList, final NcCallback callback, final MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		BillingStatus.getInstance().setRunning(true, NcDomain.NcSamsungPayment_GetItems.toString());
		requestSamsungGetProductDetails(context, productIdList, callback, data);
	}

	/**
	 * Try to buy an item.
	 *
	 * @param context context
	 * @param itemId an item id
	 * @param extraData extra data
	 * @param callback returns a result of the purchase
	 */
	void purchase(Context context, String itemId, Map<String, Object> extraData, NcCallback callback, MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		// The flag set here stays on through the create and purchase steps and is cleared when
		// DoPurchaseFlow delivers its final result or an error.
		BillingStatus.getInstance().setRunning(true, NcDomain.NcSamsungPayment_Purchase.toString());
		DoPurchaseFlow(context, itemId, extraData, callback, data);
	}

	/**
	 * The underscore entry points check the busy flag but never set it, so each runs a single step
	 * on its own.
	 */
	void _getUnfinishedOrders(final Context context, final NcCallback callback, final MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		requestSamsungGetUnfinishedOrders(context, callback, data);
	}

	void _createOrder(final Context context, String itemId, Map<String, Object> extraData, final NcCallback callback, final MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		requestSamsungCreateOrder(context, itemId, extraData, callback, data);
	}

	void _purchase(final Context context, final JSONObject jsonOrderDatum, final NcCallback callback, final MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		requestSamsungPurchase(context, jsonOrderDatum, callback, data);
	}

	void _finishOrder(final Context context, final JSONObject jsonOrderDatum, final NcCallback callback, final MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		requestSamsungFinishOrder(context, jsonOrderDatum, callback, data);
	}

	/**
	 * Restore unfinished orders: completes and finishes owned items that were not finished yet.
	 *
	 * @param context context
	 * @param callback returns the completed and failed orders
	 */
	void restore(final Context context, final NcCallback callback, final MetaData data) {
		if (checkCommonError(data.getApiDomain(), callback)
			|| isPaymentRunning(data.getApiDomain(), callback)) {
			return;
		}

		BillingStatus.getInstance().setRunning(true, NcDomain.NcSamsungPayment_Restore.toString());
		doRestoreFlow(context, callback, data);
	}

	/**
	 * Links three Operators in the order create, purchase, finish. Each step passes the
	 * "samsung_order_datum" JSON from its result to the next one through nextOperator. An error at
	 * any step clears the busy flag and ends the chain, so later steps never run.
	 */
	private void DoPurchaseFlow(final Context context, final String itemId, final Map<String, Object> extraData, final NcCallback callback, final MetaData data) {

		Operator orderOp = new Operator() {
			@Override
			public void perform(Object... objects) {
				requestSamsungCreateOrder(context, itemId, extraData,
					new NcCallback() {

						@Override
						public void onCompleted(NcResult ncResult) {
							if (ncResult.hasError()) {
								sendCallbackNcResultWithSetRunningFalse(ncResult, callback);
								return;
							}

							// The create step's datum carries the server payment id, which the
							// purchase step sends to the store UI.
							JSONObject orderDatum = ncResult.getData().optJSONObject("samsung_order_datum");
							nextOperator.perform(orderDatum);
						}
					}, data);
			}
		};

		Operator purchaseOp = new Operator() {
			@Override
			public void perform(Object... objects) {
				final JSONObject orderDatum = (JSONObject) objects[0];

				requestSamsungPurchase(context, orderDatum,
					new NcCallback() {

						@Override
						public void onCompleted(NcResult ncResult) {
							if (ncResult.hasError()) {
								sendCallbackNcResultWithSetRunningFalse(ncResult, callback);
								return;
							}

							// After requestCompleteOrder this datum has status 4. It is used to
							// locate the owned item during finish.
							JSONObject orderDatum = ncResult.getData().optJSONObject("samsung_order_datum");
							nextOperator.perform(orderDatum);
						}
					}, data);
			}
		};

		Operator finishOp = new Operator() {
			@Override
			public void perform(Object... objects) {
				final JSONObject orderDatum = (JSONObject) objects[0];

				requestSamsungFinishOrder(context, orderDatum,
					new NcCallback() {

						@Override
						public void onCompleted(NcResult ncResult) {
							if (ncResult.hasError()) {
								sendCallbackNcResultWithSetRunningFalse(ncResult, callback);
								return;
							}

							// The finish step returns the datum unwrapped, so it is wrapped here
							// to give the final result the same "samsung_order_datum" shape as the
							// earlier steps.
							NcJSONObject jsonObject = new NcJSONObject();
							jsonObject.put("samsung_order_datum", ncResult.getData());

							sendCallbackNcResultWithSetRunningFalse(NcResultBuilder.buildSuccess(jsonObject), callback);
						}
					}, data);
			}
		};

		orderOp.setNext(purchaseOp).setNext(finishOp);

		orderOp.perform();
	}

	/**
	 * Fetches unfinished orders and then lets a RestoreHandler process them one after another. The
	 * final result lists completed orders under "success" and failures under "fail", and the busy
	 * flag is cleared at the end.
	 */
	private void doRestoreFlow(final Context context, final NcCallback callback, final MetaData data) {
		requestSamsungGetUnfinishedOrders(context,
			new NcCallback() {

				@Override
				public void onCompleted(NcResult ncResult) {
					if (ncResult.hasError()) {
						sendCallbackNcResultWithSetRunningFalse(ncResult, callback);
						return;
					}

					RestoreHandler restoreHandler = new RestoreHandler(
						context,
						ncResult.getData().optJSONArray("order_data"),
						data);

					restoreHandler.process(new InternalCallback() {
						@Override
						public Object callback(Object... objects) {
							final JSONArray completedOrders = (JSONArray) objects[0];
							final JSONArray failedOrders = (JSONArray) objects[1];

							NcJSONObject jsonObject = new NcJSONObject();
							jsonObject.put("success", completedOrders);
							jsonObject.put("fail", failedOrders);

							sendCallbackNcResultWithSetRunningFalse(NcResultBuilder.buildSuccess(jsonObject), callback);
							return null;
						}
					});
				}
			}, data);
	}

	/**
	 *
	 * Restore Handler (parse unfinished order data)
	 *
	 * Status of order
	 * -1, 2, 3 : finish only
	 * 1        : purchase and finish
	 * others   : already finished, skipped
	 */
	class RestoreHandler {

		/**
		 * Internal action codes chosen by parseStatus. They are separate from the order status
		 * values stored in the datum.
		 */
		private static final int STATUS_TO_PURCHASE = 1;
		private static final int STATUS_TO_FINISH = 2;
		private static final int STATUS_FINISHED = 3;

		private Context mContext;
		private InternalCallback mCallback;
		private MetaData mMetaData;

		private List<SamsungOrderDatum> mUnfinishedOrderDataList;
		private JSONArray mCompletedOrders;
		private JSONArray mFailedOrders;

		/**
		 * Parses each order JSON into a datum. An entry that throws JSONException is printed and
		 * skipped, so the list may be shorter than orderData.
		 */
		public RestoreHandler(Context context, JSONArray orderData, MetaData metaData) {
			mContext = context;
			mMetaData = metaData;

			mUnfinishedOrderDataList = new ArrayList<>();
			mCompletedOrders = new JSONArray();
			mFailedOrders = new JSONArray();

			for (int i = 0; i < orderData.length(); i++) {
				try {
					SamsungOrderDatum samsungOrderDatum = SamsungOrderDatum.create((JSONObject) orderData.get(i));
					mUnfinishedOrderDataList.add(samsungOrderDatum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Stores the finished order JSON returned by the finish step.
		 */
		private void onComplete(JSONObject purchaseData) {
			mCompletedOrders.put(purchaseData);
		}

		/**
		 * Records a failure as the goods key plus an error object built for this call's api
		 * domain. The restore loop then carries on with the next order.
		 */
		private void onFail(String goodsKey, int errorCode, String errorMessage) {
			NcJSONObject jsonObject = new NcJSONObject();
			jsonObject.put("pg_goods_key", goodsKey);
			jsonObject.put("error", NcJSONObject.buildError(mMetaData.getApiDomain(), errorCode, errorMessage));
			mFailedOrders.put(jsonObject);
		}

		/**
		 * Unpacks a server error object; a missing "error" gives code 0, and a missing "message"
		 * gives an empty string.
		 */
		private void onFail(String goodsKey, JSONObject errorObj) {
			onFail(goodsKey, errorObj.optInt("error"), errorObj.optString("message"));
		}

		/**
		 * Maps order status to an action: 1 means purchase and finish; -1, 2 and 3 mean finish
		 * only; anything else is skipped. For example, status 4, which is set after completion,
		 * gives STATUS_FINISHED.
		 */
		private int parseStatus(SamsungOrderDatum samsungOrderDatum) {
			int status;
			switch (samsungOrderDatum.getStatus()) {
				case 1:
					status = STATUS_TO_PURCHASE;
					break;
				case -1:
					status = STATUS_TO_FINISH;
					break;
				case 2:
				case 3:
					status = STATUS_TO_FINISH;
					break;
				default:
					status = STATUS_FINISHED;
					break;
			}

			return status;
		}

		/**
		 * Calls the callback exactly once whether the finish succeeds or fails, which keeps the
		 * restore loop moving.
		 */
		private void finishOrder(final JSONObject orderDatumJson, final InternalCallback callback) {
			requestSamsungFinishOrder(mContext, orderDatumJson,
				new NcCallback() {

					@Override
					public void onCompleted(NcResult ncResult) {
						if (ncResult.hasError()) {
							// The failure entry takes its goods key from the datum JSON field
							// "goods_key".
							final String goodsKey = orderDatumJson.optString("goods_key");
							onFail(goodsKey, ncResult.getError());
							callback.callback();
							return;
						}

						onComplete(ncResult.getData());
						callback.callback();
					}
				}, mMetaData);
		}

		/**
		 * Finds the owned item for the datum, completes it on the server with that item's purchase
		 * JSON, and then finishes it. Each failure is recorded and followed by one callback call,
		 * so the loop continues. This method uses the helper created earlier in the restore flow.
		 */
		private void purchaseAndFinishOrder(final SamsungOrderDatum orderDatum, final InternalCallback callback) {
			mIapHelper.getOwnedList("item", new OnGetOwnedListListener() {

				@Override
				public void onGetOwnedProducts(final ErrorVo errorVo, ArrayList<OwnedProductVo> inventoryData) {
					if (errorVo.getErrorCode() == 0) {
						OwnedProductVo productVo = null;
						if (inventoryData != null) {
							for (OwnedProductVo vo : inventoryData)
								if (TextUtils.equals(vo.getItemId(), orderDatum.getGoodsKey())) {
									productVo = vo;
									break;
								}
						}

						if (productVo == null) {
							onFail(orderDatum.getGoodsKey(), NcError.Error.SAMSUNG_IAP_NOT_EXIST_PURCHASE.getErrorCode(), "Purchased item doesn't exist");
							callback.callback();
						} else {
							try {
								final JSONObject jsonPurchaseData = new JSONObject(productVo.getJsonString());

								requestCompleteOrder(mContext, orderDatum, jsonPurchaseData, new NcCallback() {

									@Override
									public void onCompleted(NcResult ncResult) {
										if (ncResult.hasError()) {
											onFail(orderDatum.getGoodsKey(), ncResult.getError());
											callback.callback();
											return;
										}

										final JSONObject orderDatumJson = ncResult.getData().optJSONObject("samsung_order_datum");
										finishOrder(orderDatumJson, callback);
									}
								}, mMetaData);
							} catch (JSONException e) {
								onFail(orderDatum.getGoodsKey(), NcError.Error.INVALID_JSON_DATA.getErrorCode(), e.getMessage());
								callback.callback();
							}
						}
					} else {
						onFail(orderDatum.getGoodsKey(), SamsungPaymentUtils.getNcError(errorVo).getErrorCode(), SamsungPaymentUtils.getErrorMessage(errorVo));
						callback.callback();
					}
				}
			});
		}

		/**
		 * Removes and handles the head order each time. Asynchronous actions call restore again
		 * from their callbacks, and skipped orders recurse at once. When the list is empty, the
		 * completed and failed arrays go to mCallback, which process must set first.
		 */
		private void restore() {
			if (mUnfinishedOrderDataList.size() > 0) {
				SamsungOrderDatum orderDatum = mUnfinishedOrderDataList.remove(0);

				LogUtils.d(TAG, "processingForRestore - orderDatum : %s", orderDatum.toString() );

				final int orderStatus = parseStatus(orderDatum);

				switch (orderStatus) {
					case STATUS_TO_FINISH:
						finishOrder(orderDatum.toJsonObject(),
							new InternalCallback() {
								@Override
								public Object callback(Object... objects) {
									restore();
									return null;
								}
							});
						break;

					case STATUS_TO_PURCHASE:
						purchaseAndFinishOrder(orderDatum,
							new InternalCallback() {
								@Override
								public Object callback(Object... objects) {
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
				mCallback.callback(mCompletedOrders, mFailedOrders);
			}
		}

		/**
		 * Saves the final callback before starting, because restore() reads mCallback only when
		 * the list runs out.
		 */
		public void process(InternalCallback callback) {
			mCallback = callback;
			restore();
		}

	}

}
