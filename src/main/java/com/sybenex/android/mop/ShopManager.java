/*
 * Shop-related operations for a singleton manager: each method first runs checkCommonError and
 * stops if it returns true. Otherwise it either sends a ShopRequest built with the stored session
 * and executes it with the caller's MetaData, or shows a refund dialog. Network results come back
 * through the listener from getHttpRequestListener, which wraps response data as a success result
 * and sends failures through checkSessionError before building an error result. Dialog methods
 * report back only when their dialog is dismissed. The callback may be null, and every direct call
 * to it in this class is guarded.
 */
package com.sybenex.android.mop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ShopRequest;
import com.sybenex.android.mop.internal.CommonRefundAlertDialog;
import com.sybenex.android.mop.internal.CommonRefundAlertDialogLegacy;
import com.sybenex.android.mop.internal.CommonRefundRestrictionDialog;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The constructor is private, so get() is the only way to obtain an instance.
 */
class ShopManager extends BaseManager {
    static final private String TAG = ShopManager.class.getSimpleName();
    static private ShopManager mInstance = null;

    private ShopManager() {
    }

    /**
     * Double-checked lazy creation: the outer test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building one.
     */
    static ShopManager get() {
        if (mInstance == null) {
            synchronized (ShopManager.class) {
                if (mInstance == null) {
                    mInstance = new ShopManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Sends ShopRequest.getRebillingCount with the current session; the result reaches callback
     * through the shared listener.
     */
    void getAbnormalRefundPolicyInfo(NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getRebillingCount(NcPreference.getSession(), getHttpRequestListener(callback, metaData))
                .execute(metaData);
    }

    /**
     * Completes with a success result whose data holds "status" read from getResult() at dismiss
     * time, so only a result recorded before the dialog closes is reported.
     */
    void showAbnormalRefundAlert(Context context, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        CommonRefundAlertDialogLegacy commonRefundAlertDialog = CommonRefundAlertDialogLegacy.build(context);
        // The listener is attached before show() so no dismissal can happen without it.
        commonRefundAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    NcJSONObject data = new NcJSONObject();
                    data.put("status", commonRefundAlertDialog.getResult());
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        });
        commonRefundAlertDialog.show();
    }

    /**
     * Options and positions are passed to the request unchanged; no checks are made on them here.
     */
    void getGameGoodsListForDisplay(String displayPosition, String posterCode, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getGoodsListForDisplay(displayPosition, posterCode, options, NcPreference.getSession(), getHttpRequestListener(callback, metaData))
                .execute(metaData);
    }

    void getGameGoodsQuotas(List<String> gameIdList, String language, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getGameGoodsQuota(gameIdList, language, options, NcPreference.getSession(), getHttpRequestListener(callback, metaData))
                .execute(metaData);
    }

    void getLimits(NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getLimits(NcPreference.getSession(), getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getMyLimit(Map<String, Object> options, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        // Besides the session, this request needs the stored game account id.
        ShopRequest.getMyLimit(NcPreference.getGameAccountId(), options, NcPreference.getSession(), getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getMySubscriptions(NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getMySubscriptions(NcPreference.getSession(), getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    /**
     * Page and count are forwarded as given, with no range check in this method.
     */
    void getMyWareHouseItems(JSONObject jsonLikesCondition, int page, int count, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getMyWareHouseItems(jsonLikesCondition, page, count, NcPreference.getSession(), getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getPaymentGoodsQuotas(List<String> paymentGoodsList, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        ShopRequest.getPaymentGoodsQuota(paymentGoodsList, options, NcPreference.getSession(), getHttpRequestListener(callback, metaData))
                .execute(metaData);
    }

    void getSubscriptions(NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        // The pg id sent here has already been checked by checkCommonError to be one of 1, 3, 4, 5
        // or 6.
        ShopRequest.getSubscriptions(NcEnvironment.get().getPgId(), NcPreference.getSession(), getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void registerMyLimit(String limitId, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        // Registers limitId for the stored game account id; like the other requests it is sent
        // only after the common checks pass.
        ShopRequest.registerMyLimit(NcPreference.getGameAccountId(), limitId, options, NcPreference.getSession(), getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    /**
     * Same flow as the legacy overload, but uses CommonRefundAlertDialog and sets displayType
     * before the dialog is shown.
     */
    void showAbnormalRefundAlert(Context context, int displayType, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        CommonRefundAlertDialog commonRefundAlertDialog = CommonRefundAlertDialog.build(context);
        commonRefundAlertDialog.setDisplayType(displayType);
        commonRefundAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    NcJSONObject data = new NcJSONObject();
                    data.put("status", commonRefundAlertDialog.getResult());
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        });
        commonRefundAlertDialog.show();
    }

    /**
     * Unlike the alert dialogs, dismissal reports a plain success with no data.
     */
    void showAbnormalRefundRestriction(Context context, NcCallback callback, MetaData metaData) {
        if (checkCommonError(metaData.getApiDomain(), callback)) return;
        Dialog dialog = CommonRefundRestrictionDialog.build(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true when the caller must stop, after the failure has already been reported or
     * handed on. Checks run in order: SDK initialization, then a non-empty session, then the pg
     * id. Example: initialized, session present, pgId 2 gives INVALID_PG_ID and true; pgId 3 gives
     * false.
     */
    private boolean checkCommonError(int apiDomain, NcCallback callback) {
        LogUtils.d(TAG, "check common error");
        if (!NcPlatformSdk.isInitialized()) {
            sendInitializeError(apiDomain, NcError.Error.NOT_INITIALIZED, callback);
            return true;
        }
        // A null or empty session is passed to logoutInternalWithCallback instead of producing an
        // error result here.
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(apiDomain, callback);
            return true;
        }
        NcEnvironment environment = NcEnvironment.get();
        int pgId = environment.getPgId();
        if (pgId != 1 &&
                pgId != 3 &&
                pgId != 4 &&
                pgId != 5 &&
                pgId != 6) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PG_ID));
            }
            return true;
        }
        return false;
    }


    /**
     * Both callbacks use the same callback and metaData captured here. Success passes
     * response.getData() straight into a success result.
     */
    private BaseHttpRequest.Listener getHttpRequestListener(final NcCallback callback, final MetaData metaData) {
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // The error result is built from the response handed to the check's completion,
                // not from the original response directly, and carries the MetaData's API domain.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse resultResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), resultResponse));
                        }
                    }
                }, metaData);
            }
        };
    }

}
