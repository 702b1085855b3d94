package com.sybenex.android.mop.utils;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;

public class ErrorMessageUtils {

    /**
     * The text shown for a failed login, with a %d for the error code: one for a session that can
     * no longer be used, one for any other error.
     */
    public static String getAuthText(int errorCode) {
        String name = NcError.isInvalidSession(errorCode) ? "ncmop_auth_error_session" : "ncmop_auth_error_etc";
        // The unformatted text: the caller fills in the code.
        return NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), name));
    }
}
