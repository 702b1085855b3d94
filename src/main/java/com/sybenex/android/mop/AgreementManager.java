/*
 * Shows the agreement dialog for one game callback and answers that callback with USER_CANCELED
 * when the dialog is dismissed as a user cancel. The callback is parked in CallbackHelper under
 * ShowAgreement before the dialog is built. The dismiss listener looks it up again, so it answers
 * only if the callback is still registered at that moment, and it removes the callback before
 * answering.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.DialogInterface;

import com.sybenex.android.mop.internal.AgreementDialog;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

/**
 * Shows the terms agreement (internal/AgreementDialog). The dialog answers a start through the
 * ShowAgreement callback; a close or back press answers USER_CANCELED.
 */
class AgreementManager {
    /**
     * Created on the first call to the synchronized get and kept for the life of the process.
     */
    private static AgreementManager mInstance = null;

    private AgreementManager() {
    }

    static synchronized AgreementManager get() {
        if (mInstance == null) {
            mInstance = new AgreementManager();
        }
        return mInstance;
    }

    /**
     * urls: "terms_url" and "privacy_url", the pages the two required items link to.
     */
    void showAgreement(Activity activity, int displayType, Map<String, String> urls, NcCallback callback, final MetaData meta) {
        // Registered before the dialog shows, so the dismiss listener can find it; a second
        // showAgreement replaces a callback that is still waiting.
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.ShowAgreement, callback);

        final AgreementDialog dialog = AgreementDialog.build(activity, displayType,
                urls == null ? null : urls.get("terms_url"), urls == null ? null : urls.get("privacy_url"));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                NcCallback cancelled = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.ShowAgreement);
                // A dismiss that is not a user cancel answers nothing here and leaves the callback
                // registered.
                if (dialog.isUserCancelled() && cancelled != null) {
                    // Removed before answering, so a later dismiss finds no callback and cannot
                    // answer a second time.
                    CallbackHelper.get().unregisterCallback(CallbackHelper.CallbackId.ShowAgreement);
                    cancelled.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.USER_CANCELED));
                }
            }
        });
        dialog.show();
    }
}
