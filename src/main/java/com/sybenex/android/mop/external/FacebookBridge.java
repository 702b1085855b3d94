package com.sybenex.android.mop.external;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single shared instance over the Facebook SDK, which it initializes on first use. Logins and the
 * share dialog open FacebookFragment through Utils.startNcActivity and report through
 * InternalCallbackHelper; the access token and user id are read from the Facebook SDK.
 */
public class FacebookBridge {

    private static final String TAG = FacebookBridge.class.getName();

    private static volatile FacebookBridge instance;

    /**
     * The instance is created lazily on first use; later calls return the same object.
     */
    public static FacebookBridge get() {
        if (instance == null) {
            synchronized (FacebookBridge.class) {
                if (instance == null) {
                    instance = new FacebookBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Asked for by every read-permission login; NcFacebookSdk.initialize sets them.
     */
    private final List<String> mReadPermissions = new ArrayList<>();

    /**
     * Asked for by a publish-permission login; nothing in the SDK adds one.
     */
    private final List<String> mPublishPermissions = new ArrayList<>();

    private FacebookBridge() {
        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());
    }

    /**
     * The current access token, or null when no one is logged in or the token has expired.
     */
    public String getAccessToken() {
        return AccessToken.isCurrentAccessTokenActive() ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    /**
     * The Facebook user id of the current access token, or null as for getAccessToken.
     */
    public String getUserId() {
        return AccessToken.isCurrentAccessTokenActive() ? AccessToken.getCurrentAccessToken().getUserId() : null;
    }

    public void logInWithReadPermissions(Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_LOGIN_WITH_READ_PERMISSIONS);
        Utils.startNcActivity(activity, FacebookFragment.class, extras);
    }

    public void logInWithPublishPermissions(Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS);
        Utils.startNcActivity(activity, FacebookFragment.class, extras);
    }

    /**
     * The outcome reaches the FACEBOOK_SHOW_SHARE_LINK callback.
     */
    public void showShareLink(Activity activity, String contentUrl, ShareDialog.Mode mode) {
        Bundle extras = new Bundle();
        extras.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_SHOW_SHARE_LINK);
        extras.putString(FacebookFragment.EXTRA_SHARE_CONTENT_URL, contentUrl);
        extras.putSerializable(FacebookFragment.EXTRA_SHARE_DIALOG_MODE, mode);
        Utils.startNcActivity(activity, FacebookFragment.class, extras);
    }

    /**
     * Takes back every permission the user granted the app, then logs out whatever the Graph API
     * answered. A refusal is reported as FACEBOOK_GRAPH_REQUEST_FAIL with Facebook's message.
     */
    public void revokeFacebookAllPermissions(final NcCallback callback, final MetaData meta) {
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", null, HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        logout();
                        if (callback == null) {
                            return;
                        }
                        if (error != null) {
                            LogUtils.w(TAG, "revokeFacebookAllPermissions : %s", error.toString());
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                    NcError.Error.FACEBOOK_GRAPH_REQUEST_FAIL, error.getErrorMessage()));
                        } else {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }
                    }
                }).executeAsync();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Replaces the read permissions.
     *
     * @param permissions permission array
     */
    public void setReadPermissions(String[] permissions) {
        mReadPermissions.clear();
        mReadPermissions.addAll(Arrays.asList(permissions));
    }

    public List<String> getReadPermissions() {
        return mReadPermissions;
    }

    public List<String> getPublishPermissions() {
        return mPublishPermissions;
    }

    public String getSdkVersion() {
        return FacebookSdk.getSdkVersion();
    }
}
