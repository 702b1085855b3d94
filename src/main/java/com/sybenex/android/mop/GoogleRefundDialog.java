/*
 * Lists payments waiting to be re-billed in a refund dialog and runs the repayment of one of them
 * through GooglePaymentManager. getRefundData turns each "rebilling_payments" entry into a
 * RefundListViewItem keyed by payment id and signals the handler once the list has entries. A
 * list-button click tries a restore first. If nothing is restored, the chain unFinishedOrder,
 * createOrder, purchase and finishOrder runs, and each step calls the next only from its success
 * callback. Every failure path ends in showRefundErrorAlert, and the one MetaData instance is
 * passed to every call.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sybenex.android.mop.internal.RefundDialog;
import com.sybenex.android.mop.internal.RefundListViewItem;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoogleRefundDialog extends RefundDialog {

    private static final String TAG = GoogleRefundDialog.class.getSimpleName();
    /**
     * Request metadata handed to every GooglePaymentManager call from this dialog, so all steps
     * share one tid and one sequence counter.
     */
    private MetaData metaData;

    private GoogleRefundDialog(Context context, MetaData metaData) {
        super(context);
        this.metaData = metaData;
    }

    /**
     * Builds the dialog with new metadata tagged with this class name, the showAbnormalRefund
     * method and its domain.
     */
    public static GoogleRefundDialog build(Context context) {
        MetaData metaData = MetaData.get()
                .setApiInfo(TAG, "showAbnormalRefund", NcDomain.NcPaymentV2_ShowAbnormalRefund);

        return new GoogleRefundDialog(context, metaData);
    }

    /**
     * Builds the dialog reusing metadata from the caller, so its calls share the caller's tid and
     * sequence counter.
     */
    public static GoogleRefundDialog build(Context context, MetaData metaData) {
        return new GoogleRefundDialog(context, metaData);
    }

    /**
     * Fills the inherited item map and key list from the abnormal-refund response. mStatus becomes
     * 1 when at least one entry was read and -2 when the array is empty.
     */
    @Override
    protected void getRefundData(final Handler handler) {
        GooglePaymentManager.get().getAbnormalRefunds(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    JSONObject json;
                    JSONArray array;
                    try {
                        // The data is parsed again from its string form. A missing
                        // "rebilling_payments" key throws JSONException, which leads to the alert
                        // with the original result.
                        json = new JSONObject(result.getData().toString());
                        array = (JSONArray) json.get("rebilling_payments");

                        // Each load replaces the map, and keys are payment ids, so entries with a
                        // duplicate id keep only the last one.
                        mRefundListViewItemMap = new HashMap<>();

                        int arrayLen = array.length();
                        for (int i = 0; i < arrayLen; i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            String currencyCode, paymentAmount, paymentId, displayAmount, pgQuantity;
                            // Quantity stays 1 unless pg_goods_quantity passes the check below.
                            int quantity = 1;

                            RefundListViewItem itemData = new RefundListViewItem();
                            currencyCode = obj.optString("currency_code");
                            // Every dot is removed, so "12.99" becomes "1299". This dotless value
                            // is both stored and used to build the display amount.
                            paymentAmount = obj.optString("payment_amount").replace(".", "");
                            paymentId = obj.optString("payment_id");
                            pgQuantity = obj.optString("pg_goods_quantity");

                            // Only digit strings starting with 1-9 are accepted: "3" gives 3,
                            // while "", "0", "03" or "2.5" keep the default of 1.
                            if (!TextUtils.isEmpty(pgQuantity) && pgQuantity.matches("^[1-9]+[0-9]*$")) {
                                quantity = Integer.parseInt(pgQuantity);
                            }

                            displayAmount = Utils.convertCurrencySymbolWithAmount(currencyCode, paymentAmount);

                            itemData.setPaymentId(paymentId);
                            itemData.setCurrencyCode(currencyCode);
                            itemData.setPaymentAmount(paymentAmount);
                            itemData.setDisplayAmount(displayAmount);
                            itemData.setPgGoodsName(obj.optString("pg_goods_name"));
                            itemData.setPgGoodsKey(obj.optString("pg_goods_key"));
                            itemData.setPgPaymentKey(obj.optString("pg_payment_key"));
                            itemData.setRepaymentAble(true);
                            itemData.setPgGoodsQuantity(quantity);
                            // The success time is parsed with the pattern yyyy-MM-dd HH:mm.
                            itemData.setPgPaymentSucceeded(Utils.convertStringToDate(obj.optString("pg_payment_succeeded"), "yyyy-MM-dd HH:mm"));
                            mRefundListViewItemMap.put(paymentId,itemData);
                        }
                        LogUtils.d(TAG, "RefundListViewItemMap Size : %d", mRefundListViewItemMap.size());

                        if(mRefundListViewItemMap.size() > 0){
                            // Keys are appended to the inherited list, which is not cleared here.
                            // HashMap order is unspecified, so the list order need not match the
                            // server's order.
                            mRefundKeyList.addAll(mRefundListViewItemMap.keySet());
                            mStatus = 1;
                            // Message 0 tells the handler the list is ready. It is sent only on
                            // this non-empty path.
                            handler.sendEmptyMessage(0);
                        } else {
                            mStatus = -2;
                            // An empty array is reported with no result object.
                            showRefundErrorAlert(null);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException : $s", e);
                        showRefundErrorAlert(result);
                    }
                } else {
                    showRefundErrorAlert(result);
                }
            }
        }, metaData);
    }

    /**
     * When the restore result has no error, each "success" entry's parent_payment_id is marked
     * refunded in the list. An empty "success" array, or a missing one (getJSONArray throws),
     * starts requestRePayment for the clicked item instead.
     */
    @Override
    protected void onListButtonClickEvent(final String paymentId, final String pgGoodsKey) {
        GooglePaymentManager.get().runRestoreForRefund(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (!result.hasError()) {
                    JSONArray array;
                    JSONObject json = result.getData();
                    try {
                        array = json.getJSONArray("success");

                        if (array == null || array.length() <= 0) {
                            requestRePayment(paymentId, pgGoodsKey);
                        } else {
                            LogUtils.d(TAG, "success- " + array);
                            for (int i = 0; i < array.length(); i++) {
                                // This local shadows the clicked paymentId, so the item marked is
                                // the one the server names.
                                String paymentId = ((JSONObject) array.get(i)).getString("parent_payment_id");
                                LogUtils.d(TAG, "payment_id- " + paymentId);
                                changeListItemByRefundSuccess(paymentId);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, e.getMessage());
                        requestRePayment(paymentId, pgGoodsKey);
                    }
                } else {
                    showRefundErrorAlert(result);
                }
            }
        }, metaData);
    }

    /**
     * Repayment starts with the unfinished-order check.
     */
    @Override
    protected void requestRePayment(String paymentId, String pgGoodsKey) {
        unFinishedOrder(paymentId, pgGoodsKey);
    }

    /**
     * Blocks repayment while a real unfinished order exists: one that parses, has a non-empty
     * payment id and is not promo. The first match ends the scan, sets mStatus to -3 and shows
     * EXIST_UNFINISHED_ORDER_DATA. A missing "order_data" array counts as none, so createOrder
     * runs.
     */
    private void unFinishedOrder(final String paymentId, final String pgGoodsKey) {
        GooglePaymentManager.get().getUnfinishedOrders(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    JSONArray orderArray = result.getData().optJSONObject("order_datum").optJSONArray("order_data");
                    boolean isUnfinishedOrderData = false;

                    if (orderArray != null) {
                        for (int i = 0; i < orderArray.length(); i++) {
                            OrderDatum orderDatum = OrderDatum.create(orderArray.optJSONObject(i));

                            if (orderDatum != null && !TextUtils.isEmpty(orderDatum.getPaymentId()) && !orderDatum.isPromo()) {
                                isUnfinishedOrderData = true;
                                break;
                            }
                        }
                    }

                    if (isUnfinishedOrderData) {
                        mStatus = -3;
                        showRefundErrorAlert(NcError.Error.EXIST_UNFINISHED_ORDER_DATA.getErrorCode(), null);
                    } else  {
                        createOrder(paymentId, pgGoodsKey);
                    }
                } else {
                    showRefundErrorAlert(result);
                }
            }
        }, metaData);
    }

    /**
     * Creates an order for the goods key with quantity 1, linked to the original payment id, then
     * passes the response's "order_datum" to purchase. A null result also goes to the alert.
     */
    private void createOrder(final String paymentId, final String pgGoodsKey) {
        GooglePaymentManager.get().createOrder(pgGoodsKey, 1, paymentId, null, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result != null && result.isSucceed()) {
                    JSONObject orderDatumJsonObject = result.getData().optJSONObject("order_datum");
                    purchase(orderDatumJsonObject, paymentId);
                } else {
                    showRefundErrorAlert(result);
                }
            }
        }, metaData);
    }

    /**
     * Runs the store purchase with the dialog's context. On success it passes the new
     * "order_datum" and the original payment id to finishOrder.
     */
    private void purchase(final JSONObject orderDatumJsonObject, final String paymentId) {
        GooglePaymentManager.get().runPurchaseForRefund(mContext, orderDatumJsonObject, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result != null && result.isSucceed()) {
                    JSONObject orderDatumJsonObject = result.getData().optJSONObject("order_datum");
                    finishOrder(orderDatumJsonObject, paymentId);
                } else {
                    showRefundErrorAlert(result);
                }
            }
        }, metaData);
    }

    /**
     * The object received is already the purchase response's "order_datum". The order itself is
     * read from a second "order_datum" key nested inside it.
     */
    private void finishOrder(final JSONObject orderDatumJsonObject, final String paymentId) {
        // A null object, such as a purchase response without "order_datum", is reported as
        // INVALID_JSON_DATA under this metadata's domain.
        if (orderDatumJsonObject == null) {
            showRefundErrorAlert(
                    NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA, "orderDatumJsonObject is null"));
            return;
        }

        OrderDatum orderDatum = null;
        try {
            // get throws JSONException when the nested key is missing, which gives the same
            // INVALID_JSON_DATA alert carrying the exception message.
            orderDatum = OrderDatum.create((JSONObject) orderDatumJsonObject.get("order_datum"));
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : $s", e);
            showRefundErrorAlert(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA, e.getMessage()));
            return;
        }
        GooglePaymentManager.get().finishOrder(orderDatum, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result != null && result.isSucceed()) {
                    LogUtils.d(TAG,"refund finish order : paymentId=[%s]", paymentId);
                    // The list is updated the same way as after a direct restore success in
                    // onListButtonClickEvent.
                    changeListItemByRefundSuccess(paymentId);
                } else {
                    LogUtils.d(TAG, "refund finish order : result - " + result);
                    showRefundErrorAlert(result);
                }
            }
        }, metaData);
    }
}
