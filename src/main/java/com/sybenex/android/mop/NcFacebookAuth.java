package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API that uses Facebook.
 */
public class NcFacebookAuth {

    /**
     * TAG is the simple class name "NcFacebookAuth". It goes into every setApiInfo call, so
     * renaming the class changes the logged API info.
     */
    private static final String TAG = NcFacebookAuth.class.getSimpleName();

    /**
     * Obtain the access token from Facebook.
     *
     * @param activity The activity to be set for displaying the Facebook login screen.
     * @param callback The callback to be called when the Facebook login is completed.
     */
    public static void getFacebookAccessToken(Activity activity, NcCallback callback) {
        getFacebookAccessToken(activity, callback, null);
    }

    /**
     * Obtain the access token from Facebook.
     *
     * @param activity The activity to be set for displaying the Facebook login screen.
     * @param callback The callback to be called when the Facebook login is completed.
     * @param metaData Extra data item.
     */
    public static void getFacebookAccessToken(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getFacebookAccessToken", NcDomain.NcFacebookAuth_GetFacebookAccessToken);
        // The callback is wrapped before Validate is built, so Validate receives the logging
        // wrapper rather than the caller's raw callback.
        callback = ApiLogHelper.wrap(callback, metaData);

        // Both Activity-taking methods build Validate with an explicit false, while the methods
        // without an Activity use the two-argument form. Keep this pairing when adding methods.
        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        // If validation fails, FacebookAuthManager is not called.
        if (validate.isValid() == false) return;

        FacebookAuthManager.get().getFacebookAccessToken(activity, callback, metaData);
    }

    /**
     * Obtain information about whether the Facebook SDK is logged in or the info of logged account.
     *
     * @param callback The callback to be called when the process of obtaining the state of login is completed.
     */
    public static void getFacebookLoginState(NcCallback callback) {
        getFacebookLoginState(callback, null);
    }

    /**
     * Obtain information about whether the Facebook SDK is logged in or the info of logged account.
     *
     * @param callback The callback to be called when the process of obtaining the state of login is completed.
     * @param metaData Extra data item.
     */
    public static void getFacebookLoginState(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getFacebookLoginState", NcDomain.NcFacebookAuth_GetFacebookLoginState);
        callback = ApiLogHelper.wrap(callback, metaData);

        // No argument validators are added, but isValid is still consulted, so checks Validate
        // makes on its own can still stop the call here.
        Validate validate = new Validate(callback, metaData);
        if (validate.isValid() == false) return;

        FacebookAuthManager.get().getFacebookLoginState(callback, metaData);
    }

    /**
     * It handles the Facebook login process and lets you manage the associated extension records.
     * It is convenient to call this method when you need to associate Facebook or check the Facebook logged in account.
     * Facebook login session information will not be created purely by this API.
     *
     * @param activity The activity to be set to display the Facebook Login Processing Screen.
     * @param callback The callback to be called when the Facebook login process is completed.
     */
    public static void loginFacebook(Activity activity, NcCallback callback) {
        loginFacebook(activity, callback, null);
    }

    /**
     * It handles the Facebook login process and lets you manage the associated extension records.
     * It is convenient to call this method when you need to associate Facebook or check the Facebook logged in account.
     * Facebook login session information will not be created purely by this API.
     *
     * @param activity The activity to be set to display the Facebook Login Processing Screen.
     * @param callback The callback to be called when the Facebook login is completed.
     * @param metaData Extra data item.
     */
    public static void loginFacebook(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loginFacebook", NcDomain.NcFacebookAuth_LoginFacebook);
        callback = ApiLogHelper.wrap(callback, metaData);

        // This uses the same Validate form as getFacebookAccessToken, because an Activity is
        // required.
        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        FacebookAuthManager.get().loginFacebook(activity, callback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
    }

    /**
     * Logout Facebook and clear the tie-in information if necessary.
     * This API can be used to associate previously usable Facebook that has been associated with an Facebook change when it has eventually been deleted from the Facebook server.
     *
     * @param callback The callback to be called when the Facebook logout and disassociation process are complete.
     */
    public static void revokeFacebookAllPermissions(NcCallback callback) {
        revokeFacebookAllPermissions(callback, null);
    }

    /**
     * Logout Facebook and clear the tie-in information if necessary.
     * This API can be used to associate previously usable Facebook that has been associated with an Facebook change when it has eventually been deleted from the Facebook server.
     *
     * @param callback The callback to be called when the Facebook logout and disassociation process are complete.
     * @param metaData Extra data item.
     */
    public static void revokeFacebookAllPermissions(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "revokeFacebookAllPermissions", NcDomain.NcFacebookAuth_RevokeFacebookAllPermissions);
        callback = ApiLogHelper.wrap(callback, metaData);

        // There is no Activity to check, so the two-argument Validate is used, as in
        // getFacebookLoginState.
        Validate validate = new Validate(callback, metaData);
        if (validate.isValid() == false) return;

        FacebookAuthManager.get().revokeFacebookAllPermissions(callback, metaData);
    }
}
