/*
 * Runs one Samsung in-app purchase from fragment arguments and reports the outcome through the
 * callback registered under SAMSUNG_PURCHASE. onCreate reads the action and sets up IapHelper. For
 * a purchase it then takes the parcelled SamsungOrderDatum and game account id and calls
 * startPurchase. The payment listener turns the store result into either (true, PurchaseVo, order)
 * or (false, error code, message) and finishes the fragment. onDestroy reports a user cancel if a
 * callback is still registered at that point.
 */
package com.sybenex.android.mop;

import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.NcError.Error;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public class SamsungPaymentFragment extends BaseNcFragment {
    private static final String TAG = SamsungPaymentFragment.class.getSimpleName();

    /**
     * Key of the caller's callback; every result from this fragment is delivered to it.
     */
    private final InternalCallbackHelper.CallbackId CALLBACK_ID = InternalCallbackHelper.CallbackId.SAMSUNG_PURCHASE;
    private static final int REQUEST_CODE_PURCHASE = 1001;

    static final int ACTION_PURCHASE = 1;

    static final String EXTRA_ACTION = "extra_action";
    static final String SAMSUNG_ORDER_DATUM = "samsung_order_datum";
    static final String GAME_ACCOUNT_ID = "game_account_id";

    private int mAction;
    private SamsungOrderDatum mSamsungOrderDatum;
    private String mGameAccountId;
    private IapHelper mIapHelper = null;


    public SamsungPaymentFragment() {
        // Do nothing.
    }


    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(TAG, "SamsungPaymentFragment onCreate");

        // Arguments are required; without them the fragment throws instead of reporting through
        // the callback.
        Bundle intent = getArguments();

        if (intent == null) {
            throw new NullPointerException("getIntent() is null.");
        }

        this.mAction = intent.getInt(EXTRA_ACTION);

        // Configures the helper once per fragment instance. The SDK's error dialogs are turned
        // off, so failures reach the caller only as callback arguments.
        if (mIapHelper == null) {
            mIapHelper = IapHelper.getInstance(getContext());
            // Test mode when Samsung test payment is enabled, production mode otherwise
            mIapHelper.setOperationMode((NcEnvironment.get().isSamsungTestPayment() ?
                    HelperDefine.OperationMode.OPERATION_MODE_TEST :
                    HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION));
            mIapHelper.setShowErrorDialog(false);
        }

        // Any other action value does nothing, leaving the fragment open without a result.
        if (mAction == ACTION_PURCHASE) {
            mSamsungOrderDatum = intent.getParcelable(SAMSUNG_ORDER_DATUM);

            mGameAccountId = intent.getString(GAME_ACCOUNT_ID);
            // An empty or missing account id ends the flow with INVALID_PARAMETER before any
            // payment starts.
            if (TextUtils.isEmpty(mGameAccountId)) {
                sendSamsungPurchaseError(Error.INVALID_PARAMETER.getErrorCode(),
                        "SamsungPaymentFragment game_account_id is null.");
                return;
            }

            startPurchase();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySamsung();
    }

    /**
     * Answers any callback still registered for CALLBACK_ID with USER_CANCELED, so closing the
     * screen without a result still informs the caller.
     */
    private void destroySamsung() {
        // 기존 창이 종료되면 사용자 취소로 처리함.
        final InternalCallback callback = InternalCallbackHelper.get().getCallback(CALLBACK_ID);
        if (callback != null) {
            callback.callback(false, Error.USER_CANCELED.getErrorCode(), Error.USER_CANCELED.toString());
        }
    }


    /**
     * Passes params to the registered callback and then finishes, so every result path also closes
     * the fragment.
     */
    private void sendSamsungPurchase(Object... params) {
        InternalCallbackHelper.get().executeCallback(CALLBACK_ID, params);
        finish();
    }

    private void sendSamsungPurchaseError(int errorCode, String errorMessage) {
        sendSamsungPurchase(false, errorCode, errorMessage);
    }

    private void sendSamsungPurchaseSuccess(PurchaseVo purchaseVo) {
        sendSamsungPurchase(true, purchaseVo, mSamsungOrderDatum);
    }

    /**
     * Sends the goods key as the item id and the developer payload as pass-through data. The
     * listener maps an IAP_ERROR_NONE result with no PurchaseVo to SAMSUNG_IAP_FAIL, and maps any
     * other error through SamsungPaymentUtils.getNcError while keeping the SDK's own message.
     */
    private void startPurchase() {
        // 결재를 요청한다.
        final String itemId = mSamsungOrderDatum.getGoodsKey();
        final String passThroughParam = mSamsungOrderDatum.getDeveloperPayload();
        final OnPaymentListener onPaymentListener = new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                if (errorVo.getErrorCode() == IapHelper.IAP_ERROR_NONE) {
                    // 성공
                    if (purchaseVo != null) {
                        sendSamsungPurchaseSuccess(purchaseVo);
                    } else {
                        sendSamsungPurchaseError(Error.SAMSUNG_IAP_FAIL.getErrorCode(), "Purchase data is null");
                    }
                } else {
                    // Error data
                    Error error = SamsungPaymentUtils.getNcError(errorVo);
                    sendSamsungPurchaseError(error.getErrorCode(), errorVo.getErrorString());
                }
            }
        };
        mIapHelper.startPayment(itemId, passThroughParam, true, onPaymentListener);
    }
}
