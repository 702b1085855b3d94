package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API for the Facebook user.
 */
public class NcFacebookUser {

    private static final String TAG = NcFacebookUser.class.getSimpleName();

    /**
     * Obtain the Facebook user id of the account logged in to Facebook.
     */
    public static void getFacebookUserId(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getFacebookUserId", NcDomain.NcFacebookUser_GetFacebookUserId);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (validate.isValid() == false) return;

        FacebookUserManager.get().getFacebookUserId(callback, metaData);
    }
}
