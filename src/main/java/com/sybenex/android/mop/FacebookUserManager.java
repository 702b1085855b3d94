/*
 * Answers the game with the Facebook user id that FacebookBridge reports, or NOT_LOGGED_IN when
 * that id is empty.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * The Facebook user of the access token that the Facebook SDK holds.
 */
class FacebookUserManager extends BaseManager {

    private static volatile FacebookUserManager mInstance;

    public static FacebookUserManager get() {
        if (mInstance == null) {
            synchronized (FacebookUserManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookUserManager();
                }
            }
        }
        return mInstance;
    }

    private FacebookUserManager() {
    }

    /**
     * Answers "facebook_user_id", or NOT_LOGGED_IN when no one is logged in to Facebook.
     */
    void getFacebookUserId(NcCallback callback, MetaData metaData) {
        // The id is read before the callback check, so it is read even when no one will get the
        // answer.
        String userId = FacebookBridge.get().getUserId();
        // A null callback ends the call with nothing answered.
        if (callback == null) {
            return;
        }
        // Both a null and an empty id count as not logged in.
        if (TextUtils.isEmpty(userId)) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
        } else {
            NcJSONObject data = new NcJSONObject();
            data.put("facebook_user_id", userId);
            callback.onCompleted(NcResultBuilder.buildSuccess(data));
        }
    }
}
