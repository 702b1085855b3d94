package com.sybenex.android.mop;

import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Arrays;

/**
 * A class of initialization that uses Google sign-in and Google Play Games.
 */
public class NcGoogleSdk {

    private static final String TAG = NcGoogleSdk.class.getSimpleName();

    /**
     * Initialize the Google module: GoogleAuthManager registers itself for the "google" and
     * "google_play_game" logins, and the read permissions replace the default "email" (null leaves
     * none).
     *
     * @param readPermissions Sets the initial permission for Google.
     * @param metaData Extra data item.
     */
    public static void initialize(String[] readPermissions, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcGoogleSdk_Initialize);

        Validate validate = new Validate(metaData);
        validate.setLog("readPermissions=%s", Arrays.toString(readPermissions));
        if (validate.isValid() == false) return;

        LogUtils.force(TAG, "initialize[sdkVersion=%s, readPermissions=%s]",
                GoogleBridge.get().getSdkVersion(), Arrays.toString(readPermissions));

        GoogleAuthManager.get();
        GoogleBridge.get().setReadPermissions(readPermissions);
        ApiLogManager.get().end(metaData);
    }
}
