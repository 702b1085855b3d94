package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API that uses Google Play Games sign-in. Each call tags its metadata, wraps
 * the callback for the API log, validates, then hands off to GoogleAuthManager.
 */
public class NcGoogleAuth {

    private static final String TAG = NcGoogleAuth.class.getSimpleName();

    /**
     * Obtain a Google Play Games server auth code as an authn token ("code=..." in Base64).
     */
    public static void getGooglePlayGameAuthnToken(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getGooglePlayGameAuthnToken", NcDomain.NcGoogleAuth_GetGooglePlayGameAuthnToken);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        GoogleAuthManager.get().getGooglePlayGameAuthnToken(activity, callback, metaData);
    }

    /**
     * Obtain whether Google Play Games is signed in: "result" is 1 or 0.
     */
    public static void getGooglePlayGameLoginState(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getGooglePlayGameLoginState", NcDomain.NcGoogleAuth_GetGooglePlayGameLoginState);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        GoogleAuthManager.get().getGooglePlayGameLoginState(activity, callback, metaData);
    }

    /**
     * Sign in to Google Play Games and obtain its server auth code; no login session is created.
     */
    public static void loginGooglePlayGame(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loginGooglePlayGame", NcDomain.NcGoogleAuth_LoginGooglePlayGame);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        GoogleAuthManager.get().loginGooglePlayGame(activity, callback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
    }

    public static void logoutGooglePlayGame(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "logoutGooglePlayGame", NcDomain.NcGoogleAuth_LogoutGooglePlayGame);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        GoogleAuthManager.get().logoutGooglePlayGame(activity, callback, metaData);
    }
}
