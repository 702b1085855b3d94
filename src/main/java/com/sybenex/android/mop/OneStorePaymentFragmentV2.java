/*
 * Runs one purchase as a fragment that has no layout of its own. It connects the shared helper in
 * onCreate, reads the order arguments once connected, launches the purchase flow and hands the
 * activity result back to the helper. The helper then calls the purchase listener here. Every
 * outcome goes through sendOneStorePurchase(), which ends the helper's client, runs the callback
 * registered under CALLBACK_ID and finishes. If that callback is still registered when the
 * fragment is destroyed, a user cancel is reported.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.onestore.iap.api.PurchaseData;

public class OneStorePaymentFragmentV2 extends BaseNcFragment {
    static final String GAME_ACCOUNT_ID = "game_account_id";
    static final String PROMOTION_APPLCABLE = "promotion_applicable";
    static final String EXTRA_ACTION = "extra_action";
    static final int ACTION_PURCHASE = 1;
    static final String ONE_STORE_ORDER_DATUM = "one_store_order_datum";
    static final String PRODUCT_TYPE = "product_type";
    private static final String TAG = OneStorePaymentFragmentV2.class.getSimpleName();
    private static final int REQUEST_CODE_PURCHASE = 1001;
    /**
     * Key used to fetch and run the registered purchase callback in InternalCallbackHelper.
     */
    private final InternalCallbackHelper.CallbackId CALLBACK_ID = InternalCallbackHelper.CallbackId.ONE_STORE_PURCHASE_V2;
    private int mAction;
    private OneStoreOrderDatumV2 mOneStoreOrderDatum;
    private String mGameAccountId;
    /**
     * Passed to a boolean parameter, so it is unboxed there. It is filled with
     * Bundle.getBoolean(), which gives false when the key is absent.
     */
    private Boolean mPromotionApplicable;
    private String mProductType;

    /**
     * Runs on destroy. It reports USER_CANCELED only if a callback is still registered under
     * CALLBACK_ID, ending the client first.
     */
    private void destroyOneStore() {
        InternalCallback callback = InternalCallbackHelper.get().getCallback(CALLBACK_ID);
        if (callback != null) {
            OneStoreHelperV2.get().end();
            callback.callback(false, NcError.Error.USER_CANCELED.getErrorCode(), NcError.Error.USER_CANCELED.toString());
        }
    }

    /**
     * Parameter layout for the callback: errors pass (false, code, message) and successes pass
     * (true, PurchaseData, order datum). The client is ended before the callback runs, and the
     * fragment finishes afterwards.
     */
    private void sendOneStorePurchase(Object... parameters) {
        OneStoreHelperV2.get().end();
        InternalCallbackHelper.get().executeCallback(CALLBACK_ID, parameters);
        finish();
    }

    private void sendOneStorePurchaseError(int errorCode, String errorMessage) {
        sendOneStorePurchase(false, errorCode, errorMessage);
    }

    private void sendOneStorePurchaseSuccess(PurchaseData purchaseData) {
        sendOneStorePurchase(true, purchaseData ,mOneStoreOrderDatum);
    }

    /**
     * Sends the order's goods key and its developer payload to the helper. The helper ends the
     * client before calling back, and the extra end() in sendOneStorePurchase() then does nothing
     * because the client is already null.
     */
    private void startPurchase() {
        OneStoreHelperV2.get().startPurchase(getActivity(), REQUEST_CODE_PURCHASE, mOneStoreOrderDatum.getGoodsKey(),
                mProductType, mOneStoreOrderDatum.getDeveloperPayload(), mGameAccountId, mPromotionApplicable,
                new OneStoreListenerV2() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        sendOneStorePurchaseError(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        LogUtils.d(TAG, "s : " + purchaseData.toString());
                        sendOneStorePurchaseSuccess(purchaseData);
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Handles only REQUEST_CODE_PURCHASE with RESULT_OK; other results cause no report here. The
     * success or error is then delivered through the listener set in startPurchase(). A false
     * return or an exception, for example after the client was cleared, is reported as
     * ONE_STORE_PURCHASE_FAIL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "requestCode : %s, resultCode : %s, data : %s", requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PURCHASE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (!OneStoreHelperV2.get().handlePurchaseData(data)) {
                        sendOneStorePurchaseError(NcError.Error.ONE_STORE_PURCHASE_FAIL.getErrorCode(), "Intent data is null");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "Exception ", e);
                    sendOneStorePurchaseError(NcError.Error.ONE_STORE_PURCHASE_FAIL.getErrorCode(), e.getMessage());
                }
            }
        }
    }

    /**
     * Missing arguments throw at once. Order arguments are read only after the connection and
     * billing check succeed, and only ACTION_PURCHASE does anything. An empty game account id
     * stops the purchase with INVALID_PARAMETER, and a connection failure is passed on with its
     * own code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "OneStorePaymentFragmentV2 onCreate");
        final Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException("getIntent() is null.");
        }
        mAction = arguments.getInt(EXTRA_ACTION);
        OneStoreHelperV2.get().start(getActivity(), new OneStoreHelperV2.OnStartListener() {
            @Override
            public void onSuccess() {
                if (mAction == ACTION_PURCHASE) {
                    mOneStoreOrderDatum = arguments.getParcelable(ONE_STORE_ORDER_DATUM);
                    mGameAccountId = arguments.getString(GAME_ACCOUNT_ID);
                    mPromotionApplicable = arguments.getBoolean(PROMOTION_APPLCABLE);
                    mProductType = arguments.getString(PRODUCT_TYPE);
                    if (TextUtils.isEmpty(mGameAccountId)) {
                        sendOneStorePurchaseError(NcError.Error.INVALID_PARAMETER.getErrorCode(),
                                "OneStorePaymentFragmentV2 game_account_id or promotion_applicable is null.");
                        return;
                    }
                    startPurchase();
                }
            }

            @Override
            public void onError(int serviceCode, String errorMessage) {
                sendOneStorePurchaseError(serviceCode, errorMessage);
            }
        });

    }

    /**
     * The destroy path gives the caller a cancel result if the purchase never reported an outcome.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyOneStore();
    }


}
