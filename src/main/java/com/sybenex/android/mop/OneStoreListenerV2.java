/*
 * Adapts the six PurchaseClient listener interfaces into one base class, so anonymous subclasses
 * override only the callback their request uses. The success and connection callbacks default to
 * doing nothing. Every failure form the client can report is turned into one call to the abstract
 * onError(int, String), carrying an NcError code and a message.
 */
package com.sybenex.android.mop;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

public abstract class OneStoreListenerV2 implements PurchaseClient.BillingSupportedListener, PurchaseClient.QueryProductsListener, PurchaseClient.ServiceConnectionListener, PurchaseClient.PurchaseFlowListener, PurchaseClient.ConsumeListener, PurchaseClient.QueryPurchaseListener {
    private static final String TAG = "OneStoreListenerV2";

    @Override
    public void onSuccess() {

    }

    @Override
    public void onSuccess(PurchaseData purchaseData) {

    }

    @Override
    public void onSuccess(List<ProductDetail> productDetails) {

    }

    @Override
    public void onSuccess(List<PurchaseData> inAppPurchaseDataList, String inAppSignatureDataList) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * The single error sink that subclasses must implement; all other error callbacks here end up
     * calling it.
     */
    public abstract void onError(int errorCode, String errorMessage);

    /**
     * Maps each IapResult case to its NcError code and uses result.toString() as the message. For
     * example, RESULT_ITEM_ALREADY_OWNED gives ONE_STORE_ITEM_ALREADY_OWNED's code, and any value
     * not listed falls to ONE_STORE_UNKNOWN.
     */
    @Override
    public void onError(IapResult result) {
        NcError.Error error;
        switch (result) {
            case RESULT_USER_CANCELED:
                error = NcError.Error.USER_CANCELED;
                break;
            case RESULT_SERVICE_UNAVAILABLE:
                error = NcError.Error.ONE_STORE_SERVICE_UNAVAILABLE;
                break;
            case RESULT_BILLING_UNAVAILABLE:
                error = NcError.Error.ONE_STORE_BILLING_UNAVAILABLE;
                break;
            case RESULT_ITEM_UNAVAILABLE:
                error = NcError.Error.ONE_STORE_ITEM_UNAVAILABLE;
                break;
            case RESULT_DEVELOPER_ERROR:
                error = NcError.Error.ONE_STORE_DEVELOPER_ERROR;
                break;
            case RESULT_ERROR:
                error = NcError.Error.ONE_STORE_UNDEFINED;
                break;
            case RESULT_ITEM_ALREADY_OWNED:
                error = NcError.Error.ONE_STORE_ITEM_ALREADY_OWNED;
                break;
            case RESULT_ITEM_NOT_OWNED:
                error = NcError.Error.ONE_STORE_ITEM_NOT_OWNED;
                break;
            case RESULT_FAIL:
                error = NcError.Error.ONE_STORE_FAIL;
                break;
            case RESULT_NEED_LOGIN:
                error = NcError.Error.ONE_STORE_NEED_LOGIN;
                break;
            case RESULT_NEED_UPDATE:
                error = NcError.Error.ONE_STORE_NEED_UPDATE;
                break;
            case RESULT_SECURITY_ERROR:
                error = NcError.Error.ONE_STORE_SECURITY_ERROR;
                break;
            default:
                error = NcError.Error.ONE_STORE_UNKNOWN;
        }
        onError(error.getErrorCode(), result.toString());
    }

    /**
     * Exception-style callbacks carry no result value, so each one sends a fixed NcError code with
     * a fixed Korean-language message.
     */
    @Override
    public void onErrorNeedUpdateException() {
        onError(NcError.Error.ONE_STORE_NEED_UPDATE.getErrorCode(), "원스토어 서비스앱의 업데이트가 필요합니다.");
    }

    @Override
    public void onErrorRemoteException() {
        onError(NcError.Error.ONE_STORE_CANNOT_CONNECT.getErrorCode(), "원스토어 서비스와 연결을 할 수 없습니다.");
    }

    @Override
    public void onErrorSecurityException() {
        onError(NcError.Error.ONE_STORE_SECURITY_ERROR.getErrorCode(), "비정상 앱에서 결제가 요청되었습니다.");
    }
}
