/*
 * Shares a link on Facebook. The call validates its arguments, registers a ProviderResultCallback
 * under the FACEBOOK_SHOW_SHARE_LINK id, and then has FacebookBridge open the share dialog.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API for sharing on Facebook.
 */
public class NcFacebookShare {

    private static final String TAG = NcFacebookShare.class.getSimpleName();

    /**
     * Shows Facebook's share dialog for a link in the given mode; a shared post answers its
     * "post_id".
     */
    public static void showFacebookShareLink(Activity activity, String contentUrl, ShareDialog.Mode mode, NcCallback callback, MetaData metaData) {
        // Tags the metadata before the callback is wrapped, so the wrapper sees the API name.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showFacebookShareLink", NcDomain.NcFacebookShare_ShowFacebookShareLink);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("contentUrl", contentUrl));
        validate.addValidator(new NotNullValidator("mode", mode));
        if (validate.isValid() == false) return;

        // The callback is registered before the bridge opens the dialog, so it is in place when
        // the bridge reports. It gets the key "post_id" and a second id,
        // FACEBOOK_SHOW_SHARE_LINK_FINISH.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK,
                new ProviderResultCallback(callback, metaData, "post_id", InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK_FINISH));
        FacebookBridge.get().showShareLink(activity, contentUrl, mode);
    }
}
