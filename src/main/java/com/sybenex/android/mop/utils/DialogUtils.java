/*
 * Shows one-button notice dialogs with the common notice title and confirm label; each public
 * method builds its message and hands it to showNotice.
 */
package com.sybenex.android.mop.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    public static void showLoginFailView(Activity activity, int errorCode) {
        // For error code 7, the %d in the chosen text becomes 7.
        showNotice(activity, String.format(ErrorMessageUtils.getAuthText(errorCode), errorCode));
    }

    public static void showGooglePlayServicesNotAvailableView(Activity activity, int errorCode) {
        showNotice(activity, ResourceUtils.getString(activity, "ncmop_google_play_services_not_available", errorCode));
    }

    private static void showNotice(Activity activity, String message) {
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ncmop_common_notice"))
                .setMessage(message)
                .setPositiveButton(ResourceUtils.getString(activity, "ncmop_common_confirm"), null)
                .show();
    }
}
