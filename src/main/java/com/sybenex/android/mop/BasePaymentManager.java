/*
 * Base for payment managers: subclasses implement order creation, purchase, finishing and lookup
 * of unfinished orders, and checkCommonError is the shared precondition check.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

abstract class BasePaymentManager extends BaseManager {
    private static final String TAG = BasePaymentManager.class.getSimpleName();

    /**
     * Returns true when a check fails, after reporting the failure to the callback if it is
     * non-null. Checks run in order: SDK not initialized, then no stored session (the user is
     * logged out and gets INVALID_SESSION), then the PG id (for example, pgId 2 gives
     * INVALID_PG_ID). False means every check passed and nothing was reported.
     */
    protected boolean checkCommonError(int apiDomain, NcCallback callback) {
        LogUtils.d(TAG, "check common error");
        if (!NcPlatformSdk.isInitialized()) {
            sendInitializeError(apiDomain, NcError.Error.NOT_INITIALIZED, callback);
            return true;
        }

        if(TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(apiDomain, callback);
            return true;
        }

        // Only PG ids 1 and 4 are supported
        int pgId = NcEnvironment.get().getPgId();
        if (pgId != 1 && pgId != 4) {
            if (callback != null) {
                NcResult result = NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PG_ID);
                callback.onCompleted(result);
            }
            return true;
        }

        return false;
    }

    abstract void createOrder(String productId, int quantity, String payload, Map<String, Object> metadata, NcCallback callback, MetaData meta);
    abstract void finishOrder(OrderDatum orderDatum, NcCallback callback, MetaData meta);
    abstract void getUnfinishedOrders(NcCallback callback, MetaData meta);
    abstract void purchase(final Context context, final OrderDatum orderDatum, final NcCallback callback, MetaData meta);
}
