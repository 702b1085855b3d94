/*
 * Runs one Play purchase inside a fragment and reports the outcome through InternalCallbackHelper
 * under the GOOGLE_PURCHASE callback id. onCreate reads the order, sku details, account id,
 * subscription-change values and meta data from its arguments, rejects a missing account id, and
 * starts the billing flow through GoogleBillingClientHelper. The flow's callback matches returned
 * purchases against the order's goods key, logs the outcome, and sends a success or billing error
 * result. Each result ends the fragment through finish, and onDestroy sends a USER_CANCELED error
 * through the same callback.
 */
package com.sybenex.android.mop;

import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.billing.listener.OnPurchasesUpdatedListener;
import com.sybenex.android.mop.billing.model.NcPaymentBillingResult;
import com.sybenex.android.mop.billing.model.NcPaymentPurchase;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

public class GooglePaymentFragment extends BaseNcFragment {
    private static final String TAG = GooglePaymentFragment.class.getSimpleName();

    /**
     * The first element of every result sent through sendPurchaseResult, telling the receiver
     * which payload follows.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR_BILLING = 1;
    public static final int RESULT_CODE_ERROR_NCERROR = 2;

    /**
     * Request code used to finish the billing activity when the fragment is restored from saved
     * state.
     */
    static final int RC_REQUEST = 20001;

    static final String EXTRA_ORDER_DATUM = "extra_order_datum";
    static final String SKU_DETAILS_JSON = "sku_details_json";
    static final String GAME_ACCOUNT_ID = "game_account_id";
    static final String OLD_PURCHASE_TOKEN = "old_purchase_token";
    static final String OLD_PRODUCT_ID = "old_pg_goods_key";
    static final String PRORATION_MODE = "change_mode";
    static final String META_DATA = "meta_data";

    private final InternalCallbackHelper.CallbackId CALLBACK_ID = InternalCallbackHelper.CallbackId.GOOGLE_PURCHASE;

    private OrderDatum orderDatum;
    private String skuDetailsJsonString;
    private String gameAccountId;
    private String oldPurchaseToken;
    private String oldProductId;
    /**
     * Kept when the argument is missing or names no constant, which leaves the subscription-update
     * branch of launchBillingFlow off.
     */
    private ProrationMode prorationMode = ProrationMode.UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY;
    private MetaData metaData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            // Arguments are required; every field below comes from them.
            throw new NullPointerException("getArguments() is null");
        }

        orderDatum = args.getParcelable(EXTRA_ORDER_DATUM);
        skuDetailsJsonString = args.getString(SKU_DETAILS_JSON);
        gameAccountId = args.getString(GAME_ACCOUNT_ID);
        oldPurchaseToken = args.getString(OLD_PURCHASE_TOKEN);
        oldProductId = args.getString(OLD_PRODUCT_ID);

        // Matching against the constant names first means valueOf only sees a valid name, so an
        // unknown or null string never throws and just keeps the default.
        String prorationModeString = args.getString(PRORATION_MODE);
        ProrationMode[] modes = ProrationMode.values();
        for (ProrationMode mode : modes) {
            if (mode.name().equals(prorationModeString)) {
                prorationMode = ProrationMode.valueOf(prorationModeString);
            }
        }

        // Falls back to MetaData.get() when the caller passed no meta data.
        Serializable serializable = args.getSerializable(META_DATA);
        if (serializable == null) {
            metaData = MetaData.get();
        } else {
            metaData = (MetaData) serializable;
        }

        // Without a game account id the purchase is never launched; the error is reported and the
        // fragment finishes.
        if (TextUtils.isEmpty(gameAccountId)) {
            NcError.Error ncError = NcError.Error.GAME_ACCOUNT_ID_NOT_FOUND;
            sendPurchaseErrorNcError(ncError, "game_account_id is null");
            return;
        }

        startPurchase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the fragment sends a USER_CANCELED error through the same callback id.
        destroy();
    }

    private void destroy() {
        NcError.Error ncError = NcError.Error.USER_CANCELED;
        sendPurchaseErrorNcError(ncError, ncError.toString());
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    protected void onFinishActivityWhenRestoreState() {
        // Closes any activity this host started with RC_REQUEST.
        getActivity().finishActivity(RC_REQUEST);
    }

    protected void startPurchase() {
        LogUtils.n(TAG, "startPurchase");
        GoogleBillingClientHelper.get().launchBillingFlow(getActivity(), skuDetailsJsonString, gameAccountId, oldProductId, oldPurchaseToken, prorationMode, new OnPurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(NcPaymentBillingResult resultCode, List<NcPaymentPurchase> billingPurchases) {
                // isSameSku decides whether a zero response code is reported as success. Example:
                // goods key "gem_100" and a purchase with sku "gem_100" and order id "order-1"
                // give true and payment key "order-1". A null purchase list gives true with a null
                // payment key, and an order with no goods key gives false.
                boolean isSameSku = false;
                String purchaseOrderId = null;

                // Find the purchase of the ordered goods and keep its order id as payment key.
                if (orderDatum != null && orderDatum.getGoodsKey() != null) {
                    if (billingPurchases != null) {
                        LogUtils.d(TAG, "onPurchasesUpdated: Purchase List size: " + billingPurchases.size());

                        for (NcPaymentPurchase purchase : billingPurchases) {
                            if (orderDatum.getGoodsKey().equals(purchase.getSku())) {
                                isSameSku = true;

                                purchaseOrderId = purchase.getOrderId();
                                break;
                            }
                        }
                    } else {
                        isSameSku = true;
                    }
                }

                // Logged on every callback, before the result is classified.
                PaymentUtils.sendPaymentLog("finish",
                        orderDatum != null ? orderDatum.getPaymentId() : "null",
                        orderDatum != null ? orderDatum.getGoodsKey() : "null",
                        resultCode, resultCode.getResponseCode(),
                        metaData);

                // Any non-zero code is sent as a billing error carrying the converted result,
                // whatever the purchases matched.
                if (resultCode.getResponseCode() != 0) {
                    sendPurchaseErrorBillingClient(resultCode);
                } else {
                    // With code 0 but no matching purchase nothing is sent and finish is not
                    // called.
                    if (isSameSku) {
                        if (orderDatum != null) {
                            orderDatum.setPaymentKey(purchaseOrderId);
                        }

                        sendPurchaseSuccess(billingPurchases);
                    }
                }
            }
        });
    }

    private void sendPurchaseErrorBillingClient(NcPaymentBillingResult errorResult) {
        sendPurchaseResult(
                RESULT_CODE_ERROR_BILLING,
                errorResult);
    }

    private void sendPurchaseErrorNcError(NcError.Error ncError, String errorMessage) {
        sendPurchaseResult(
                RESULT_CODE_ERROR_NCERROR,
                ncError,
                errorMessage
        );
    }

    private void sendPurchaseSuccess(List<NcPaymentPurchase> billingPurchases) {
        sendPurchaseResult(
                RESULT_CODE_SUCCESS,
                billingPurchases,
                orderDatum
        );
    }

    /**
     * params after the result code vary by case: the billing result for billing errors, the error
     * and message for NcError results, and the purchase list with the order for success; finish
     * follows every send.
     */
    private void sendPurchaseResult(Object... params) {
        InternalCallbackHelper.get().executeCallback(CALLBACK_ID, params);

        finish();
    }
}
