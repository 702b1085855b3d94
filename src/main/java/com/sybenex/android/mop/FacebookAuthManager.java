/*
 * Bridges Facebook sign-in into the SDK's own login through one shared instance that reads or
 * clears the Facebook token via FacebookBridge. The constructor registers internalCallback under
 * MODULE_FACEBOOK_AUTH, so other modules reach the login, logout and token actions by passing an
 * integer id plus positional arguments. A login runs as a chain of Operator steps sharing one
 * LoginInfo. The first step registers a FACEBOOK_LOGIN handler and then asks the bridge to open
 * Facebook login. When the bridge reports back, the token either goes straight to the caller or on
 * to facebookNpLogin, which signs in with AuthManager, and FACEBOOK_LOGIN_FINISH is fired as these
 * paths end.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

class FacebookAuthManager extends BaseManager {

    private static final String TAG = FacebookAuthManager.class.getSimpleName();
    /**
     * Volatile so the double-checked lock in get() never hands out a reference to a partly built
     * instance.
     */
    private static volatile FacebookAuthManager mInstance;

    private FacebookAuthManager() {
        // internalCallback is declared further down, but as a field initializer it is assigned
        // before this constructor body runs, so the handler registered here is non-null.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH, internalCallback);
    }

    /**
     * The unsynchronized check keeps later calls cheap, and the second check inside the lock stops
     * two threads that both saw null from each building an instance, which would run the
     * registration in the constructor twice.
     */
    public static FacebookAuthManager get() {
        if (mInstance == null) {
            synchronized (FacebookAuthManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookAuthManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Reads the token from the bridge on each call, and TextUtils.isEmpty treats both null and
     * empty as logged out. Only that error path reads metaData, so metaData must be non-null
     * whenever no token is present. On success the reply is {"facebook_access_token": token}.
     */
    void getFacebookAccessToken(Activity activity, final NcCallback callback, MetaData metaData) {
        String token = FacebookBridge.get().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }
        } else {
            NcJSONObject data = new NcJSONObject();
            data.put("facebook_access_token", token);
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess(data));
            }
        }
    }

    /**
     * Same check as getFacebookAccessToken, but the same Facebook token is returned under the key
     * authn_token. This method is reached through the internal-callback dispatch below.
     */
    void getFacebookAuthnToken(Activity activity, final NcCallback callback, MetaData metaData) {
        String token = FacebookBridge.get().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }
        } else {
            NcJSONObject data = new NcJSONObject();
            data.put("authn_token", token);
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess(data));
            }
        }
    }

    /**
     * Reports success whenever a callback is given, with result 1 for a present token and 0
     * otherwise. For example, token "abc" gives 1, while null or "" gives 0. metaData is never
     * read.
     */
    void getFacebookLoginState(NcCallback callback, MetaData metaData) {
        String token = FacebookBridge.get().getAccessToken();

        NcJSONObject data = new NcJSONObject();
        data.put("result", TextUtils.isEmpty(token) ? 0 : 1);

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(data));
        }
    }

    /**
     * Facebook Login
     * Opens a Facebook login session and returns the Facebook access token.
     * @param activity
     * @param callback
     * @param behaviorOption
     * @param metaData
     */
    void loginFacebook(Activity activity, final NcCallback callback, int behaviorOption, final MetaData metaData) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.activity = activity;
        loginInfo.callback = callback;
        loginInfo.loginBehavior = behaviorOption;
        loginInfo.meta = metaData;

        // The next step is kept on the shared operator rather than in loginInfo, so it is set
        // again on every call. With no next step, the operator replies with just the Facebook
        // token instead of signing in.
        facebookAppLoginWithReadPermissions.setNext(null);
        facebookAppLoginWithReadPermissions.perform(loginInfo);
    }

    /*
        Login via Facebook
        1. Open Facebook Login Session
        2. Log in with the Facebook access token
    */
    void loginViaFacebook(Activity activity, final NcCallback callback, final int behaviorOption, final MetaData metaData) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.activity = activity;
        loginInfo.callback = callback;
        loginInfo.loginBehavior = behaviorOption;
        loginInfo.meta = metaData;

        // Chaining facebookNpLogin makes the Facebook token feed AuthManager.login once the
        // Facebook step succeeds. The caller's callback then goes to the AuthManager login
        // listener instead of receiving the raw token.
        facebookAppLoginWithReadPermissions.setNext(facebookNpLogin);
        facebookAppLoginWithReadPermissions.perform(loginInfo);
    }

    /**
     * Clears the Facebook session and reports plain success without checking whether anyone was
     * logged in.
     */
    void logoutFacebook(NcCallback callback, MetaData metaData) {
        FacebookBridge.get().logout();

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    /**
     * Callback-free variant, used by facebookNpLogin when the server login fails and the Facebook
     * session has to be dropped without a separate reply.
     */
    void logout() {
        FacebookBridge.get().logout();
    }

    void revokeFacebookAllPermissions(final NcCallback callback, final MetaData metaData) {
        // A logged-out user gets NOT_LOGGED_IN locally. Only when a token is present does the
        // bridge receive the request, along with the callback it must answer.
        if ( TextUtils.isEmpty(FacebookBridge.get().getAccessToken()) ) {
            // AccessToken is not exist.
            if (callback != null) {
                callback.onCompleted(
                        NcResultBuilder.buildError(
                                metaData.getApiDomain(),
                                NcError.Error.NOT_LOGGED_IN
                        )
                );
            }
        } else {
            FacebookBridge.get().revokeFacebookAllPermissions(callback, metaData);
        }
    }

    /**
     * Public step for an associated-account chain: it stamps the current token, which may be null
     * or empty, into CheckAssociatedAccountInfo and forwards it. nextOperator is not null-checked
     * here, so a next step must be set before perform.
     */
    public final Operator getFacebookAccessToken = new Operator() {
        @Override
        public void perform(Object... args) {
            CheckAssociatedAccountInfo checkAssociatedAccountInfo = (CheckAssociatedAccountInfo) args[0];
            checkAssociatedAccountInfo.accessToken = FacebookBridge.get().getAccessToken();
            LogUtils.d(TAG, "Operator(checkAccessToken) : " + checkAssociatedAccountInfo.accessToken);
            nextOperator.perform(checkAssociatedAccountInfo);
        }
    };

    private final Operator facebookAppLoginWithReadPermissions = new Operator() {
        @Override
        public void perform(Object... args) {
            final LoginInfo loginInfo = (LoginInfo) args[0];

            // The result handler is registered before the bridge opens login, so it is in place
            // for the FACEBOOK_LOGIN callback. It captures this call's loginInfo, which is where
            // the token and user id end up.
            InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN, new InternalCallback() {
                @Override
                public Object callback(Object... args) {
                    // args[0] is the outcome. On success, args[1] is the token and args[2] the
                    // Facebook user id. On failure, the whole args array is passed unchanged to
                    // the error handlers.
                    boolean result = (boolean) args[0];
                    if (result == false) {
                        // FINISH fires before the error is reported. A loginBehavior matching
                        // neither case gets no error reply at all.
                        InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);

                        switch (loginInfo.loginBehavior) {
                            case Constants.LOGIN_BEHAVIOR_CLIENT:
                                setErrorCallback(loginInfo.callback, loginInfo.meta, args);
                                break;

                            case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                AuthManager.get().errorShowLoginByThirdPartyLogin(
                                        NcAuthProvider.Facebook,
                                        loginInfo.activity,
                                        loginInfo.callback,
                                        loginInfo.meta,
                                        args);

                                break;
                        }

                        return null;
                    }

                    loginInfo.token = (String) args[1];
                    loginInfo.userId = (String) args[2];
                    // With a next step, the chain continues and that step owns the final reply.
                    // Otherwise the token is reported here, and FINISH fires only when a callback
                    // exists.
                    if (nextOperator != null) {
                        nextOperator.perform(loginInfo);
                    } else {
                        if (loginInfo.callback != null) {
                            NcJSONObject response = new NcJSONObject();
                            response.put("facebook_access_token", loginInfo.token);
                            loginInfo.callback.onCompleted(NcResultBuilder.buildSuccess(response));
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                        }
                    }
                    return null;
                }
            });
            FacebookBridge.get().logInWithReadPermissions(loginInfo.activity);
        }
    };

    private final Operator facebookAppLoginWithPublishPermissions = new Operator() {
        @Override
        public void perform(Object... args) {
            final LoginInfo loginInfo = (LoginInfo) args[0];

            // Mirrors the read-permission step but asks the bridge for publish permissions. On
            // success it only forwards to a next step and never replies itself, so a step must be
            // chained for the caller to hear back.
            InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN, new InternalCallback() {
                @Override
                public Object callback(Object... args) {
                    boolean result = (boolean) args[0];
                    if (result == false) {
                        InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                        int errorCode = (int) args[1];

                        switch (loginInfo.loginBehavior) {
                            case Constants.LOGIN_BEHAVIOR_CLIENT:
                                setErrorCallback(loginInfo.callback, loginInfo.meta, args);
                                break;

                            case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                AuthManager.get().errorShowLoginByThirdPartyLogin(
                                        NcAuthProvider.Facebook,
                                        loginInfo.activity,
                                        loginInfo.callback,
                                        loginInfo.meta,
                                        args);

                                break;
                        }

                        return null;
                    }

                    loginInfo.token = (String) args[1];
                    loginInfo.userId = (String) args[2];
                    if (nextOperator != null) {
                        nextOperator.perform(loginInfo);
                    }
                    return null;
                }
            });
            FacebookBridge.get().logInWithPublishPermissions(loginInfo.activity);
        }
    };

    /**
     * Final step of loginViaFacebook: it hands the Facebook token to AuthManager.login with
     * provider Facebook. The anonymous listeners fire FACEBOOK_LOGIN_FINISH on error, on
     * pre-response and when a policy screen opens.
     */
    private final Operator facebookNpLogin = new Operator() {
        @Override
        public void perform(Object... args) {
            final LoginInfo loginInfo = (LoginInfo) args[0];

            AuthManager.get().login(
                    loginInfo.activity,
                    loginInfo.token,
                    NcAuthProvider.Facebook,
                    new AuthManager.LoginSessionListener(loginInfo.callback, loginInfo.meta) {
                        @Override
                        void onError(NcJSONObject errorInfo) {
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                            // A failed server login also drops the Facebook session, so it does
                            // not outlive the failed sign-in.
                            FacebookAuthManager.this.logout();
                            switch (loginInfo.loginBehavior) {
                                case Constants.LOGIN_BEHAVIOR_CLIENT:
                                    NcCallback callback = loginInfo.callback;
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(errorInfo));
                                    }
                                    break;

                                case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                    AuthManager.get().errorShowLoginByNp(
                                            loginInfo.activity,
                                            loginInfo.callback,
                                            errorInfo);
                                    break;
                            }
                        }

                        @Override
                        public void onPreResponse(HttpResponse httpResponse) {
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);

                            // In the select-view flow, the login dialog's running flag is cleared
                            // once a response arrives, and only if it is still set.
                            if (loginInfo.loginBehavior == Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW && NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning() ) {
                                NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
                            }
                        }
                    },
                    new AuthManager.PolicyOpenListener(){
                        @Override
                        public void onOpen() {
                            // Opening a policy screen also counts as the end of the Facebook step.
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                        }
                    });
        }
    };

    /**
     * Alternative terminal step that ends the Facebook step and returns both facebook_user_id and
     * facebook_access_token taken from loginInfo.
     */
    private final Operator responseFacebookLoginInfo = new Operator() {
        @Override
        public void perform(Object... args) {
            LogUtils.d(TAG, "Operator(responseFacebookAccessInfo)");
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);

            LoginInfo loginInfo = (LoginInfo) args[0];
            if (loginInfo.callback != null) {
                NcJSONObject data = new NcJSONObject();
                data.put("facebook_user_id", loginInfo.userId);
                data.put("facebook_access_token", loginInfo.token);
                loginInfo.callback.onCompleted(NcResultBuilder.buildSuccess(data));
            }
        }
    };

    /**
     * Per-request state passed between operators. The entry methods fill activity, callback, meta
     * and loginBehavior, and the Facebook result handler fills token and userId.
     */
    class LoginInfo {
        public Activity activity;
        public NcCallback callback;
        public MetaData meta;
        public int loginBehavior;
        public String userId;
        public String token;
        public BaseHttpRequest.Listener listener;
    }

    /**
     * Carrier for the getFacebookAccessToken operator chain, of which that operator fills only
     * accessToken.
     */
    public static class CheckAssociatedAccountInfo {
        public Activity activity;
        public NcCallback callback;
        public MetaData meta;
        public String accessToken;
        public String userId;
        public NcAuthProvider authProvider;
    }

    private InternalCallback internalCallback = new InternalCallback() {
        @Override
        public Object callback(Object... args) {
            // args[0] selects the action and the remaining arguments are positional. For example,
            // MODULE_FACEBOOK_AUTH_LOGIN expects [id, Activity, NcCallback, int behavior,
            // MetaData], while logout expects [id, NcCallback, MetaData]. A mismatched type throws
            // ClassCastException, and an unknown id is ignored with null returned.
            int callbackId = (int) args[0];
            switch (callbackId) {
                // login via Facebook
                case Constants.MODULE_FACEBOOK_AUTH_LOGIN: {
                    Activity activity = (Activity)args[1];
                    NcCallback ncCallback = (NcCallback)args[2];
                    int behaviorOption = (int) args[3];
                    MetaData md = (MetaData) args[4];

                    loginViaFacebook(activity, ncCallback, behaviorOption, md);
                }
                break;

                // logout
                case Constants.MODULE_FACEBOOK_AUTH_LOGOUT: {
                    NcCallback ncCallback = (NcCallback) args[1];
                    MetaData md = (MetaData) args[2];

                    logoutFacebook(ncCallback, md);
                }
                break;

                // Facebook login
                case Constants.MODULE_FACEBOOK_AUTH_LOGIN_FACEBOOK: {
                    Activity activity = (Activity) args[1];
                    NcCallback ncCallback = (NcCallback) args[2];
                    int behaviorOption = (int) args[3];
                    MetaData md = (MetaData) args[4];

                    loginFacebook(activity, ncCallback, behaviorOption, md);
                }
                break;

                // get authn token
                case Constants.MODULE_FACEBOOK_AUTH_GET_FACEBOOK_AUTHN_TOKEN: {
                    Activity activity = (Activity) args[1];
                    NcCallback ncCallback = (NcCallback) args[2];
                    MetaData md = (MetaData) args[3];

                    // Unlike the two login cases, this reply comes back at once, without opening
                    // any Facebook screen.
                    getFacebookAuthnToken(activity, ncCallback, md);

                }
                break;

                default:
                    break;
            }

            return null;
        }
    };
}
