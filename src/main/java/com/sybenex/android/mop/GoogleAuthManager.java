/*
 * Connects the SDK's Google sign-in, Play Games sign-in, token retrieval and logout requests to
 * GoogleBridge, and turns each asynchronous bridge reply into an NcCallback result. Each public
 * step follows one pattern: register a one-shot InternalCallback under a CallbackId, then start
 * the bridge call, which later answers through that id with args[0] as a success flag. Login runs
 * as a chain of Operator objects that share one LoginInfo. The first operator obtains a Google
 * token. When googleLogin is linked after it, that token is sent to AuthManager for a server
 * session. Other modules reach this singleton through mInternalCallback, which is registered under
 * MODULE_GOOGLE_AUTH.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * Lazily created singleton whose operators and dispatcher are instance fields, so all Google auth
 * flows share one set of chain links and registered callbacks.
 */
class GoogleAuthManager extends BaseManager {

    private static final String TAG = GoogleAuthManager.class.getSimpleName();

    private static GoogleAuthManager mInstance;

    /**
     * Creates the instance at most once by checking again inside the class lock, so two threads
     * racing on the first call cannot both construct it and register the dispatcher twice.
     */
    public static GoogleAuthManager get() {
        if (null == mInstance) {
            synchronized (GoogleAuthManager.class) {
                if (null == mInstance) {
                    mInstance = new GoogleAuthManager();
                }
            }
        }
        return mInstance;
    }

    private GoogleAuthManager() {
        super();

        // Field initializers run after super() and before this statement, so mInternalCallback is
        // already built when it is registered here.
        InternalCallbackHelper.get()
                .registerCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH, mInternalCallback);
    }

    /**
     * Gets a Google ID token without any server login and hands it back as an SDK authn_token; the
     * callback must be registered before the bridge call so the reply has somewhere to go.
     */
    void getGoogleAuthnToken(Activity activity, final NcCallback callback, final MetaData meta) {
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_GET_TOKEN,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        if (callback != null) {
                            // Raised only when a caller callback exists; with a null callback the
                            // reply is dropped and no FINISH event fires.
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_GET_TOKEN_FINISH);

                            if ((boolean) args[0]) {
                                String token = (String) args[1];
                                // The server-side form is the raw token prefixed with its kind.
                                // For example, "abc" becomes "id_token=abc", which encodes as
                                // "aWRfdG9rZW49YWJj".
                                token = "id_token=" + token;
                                // NO_WRAP keeps the Base64 output on one line, so long tokens get
                                // no embedded newlines inside the JSON value.
                                String authnToken = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
                                LogUtils.d(TAG, "authn_token length=%d", authnToken.length());

                                NcJSONObject outObj = new NcJSONObject();
                                outObj.put("authn_token", authnToken);
                                callback.onCompleted(NcResultBuilder.buildSuccess(outObj));
                            } else {
                                // On failure the bridge supplies an int error code in args[1] and
                                // a message in args[2]. The code is mapped to an NcError and
                                // tagged with the API domain from meta.
                                int code = (int)args[1];
                                String message = (String)args[2];
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                        NcError.Error.getError(code), message));
                            }
                        }
                        return null;
                    }
                });

        Bundle bundle = new Bundle();
        // The web client id comes from a string resource looked up by name at run time, so an app
        // that lacks "ncmop_google_web_client_id" fails at this lookup, not at build time.
        bundle.putString("extra_key_web_client_id",
                NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(),
                        "ncmop_google_web_client_id")));
        GoogleBridge.get().getGoogleIdToken(activity, bundle);
    }

    /**
     * Same flow as getGoogleAuthnToken, but for a Play Games server auth code prefixed with
     * "code=". Unlike that method, it raises no FINISH event.
     */
    void getGooglePlayGameAuthnToken(Activity activity, final NcCallback callback, final MetaData meta) {
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_GET_TOKEN,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        if (callback != null) {
                            if ((boolean) args[0]) {
                                String authorizationCode = (String) args[1];
                                authorizationCode = "code=" + authorizationCode;
                                String authnToken = Base64.encodeToString(authorizationCode.getBytes(), Base64.NO_WRAP);
                                LogUtils.d(TAG, "authn_token length=%d", authnToken.length());

                                NcJSONObject outObj = new NcJSONObject();
                                outObj.put("authn_token", authnToken);
                                callback.onCompleted(NcResultBuilder.buildSuccess(outObj));
                            } else {
                                int code = (int)args[1];
                                String message = (String)args[2];
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                        NcError.Error.getError(code), message));
                            }
                        }
                        return null;
                    }
                });

        Bundle bundle = new Bundle();
        bundle.putString("extra_key_web_client_id",
                NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(),
                        "ncmop_google_web_client_id")));
        GoogleBridge.get().getGooglePlayGameAuthCode(activity, bundle);
    }

    /**
     * Asks the bridge whether a Play Games session is active; it needs no client id bundle.
     */
    void getGooglePlayGameLoginState(Activity activity, final NcCallback callback, final MetaData meta) {
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_LOGIN_CHECK,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        if (callback != null) {
                            if ((boolean) args[0]) {
                                // args[1] is the login state, which is reported as an int, 1 for
                                // signed in and 0 for not.
                                int result = ((Boolean)args[1]) ? 1 : 0;

                                NcJSONObject outObj = new NcJSONObject();
                                LogUtils.d(TAG, "result=%d", result);
                                outObj.put("result", result);

                                callback.onCompleted(NcResultBuilder.buildSuccess(outObj));
                            } else {
                                int code = (int)args[1];
                                String message = (String)args[2];
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                        NcError.Error.getError(code), message));
                            }
                        }
                        return null;
                    }
                });

        GoogleBridge.get().getGooglePlayGameLoginState(activity);
    }

    void loginGoogle(Activity activity, NcCallback callback, int loginBehavior, MetaData meta) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.activity = activity;
        loginInfo.callback = callback;
        loginInfo.loginBehavior = loginBehavior;
        loginInfo.meta = meta;
        // 2: Google account sign-in (id token)
        loginInfo.type = GoogleBridge.LOGIN_TYPE_GOOGLE_SIGN_IN;

        // Clearing the next link ends the chain after the bridge sign-in. The caller then receives
        // the raw Google token and no server session is created.
        googlePlayGameConnectOrSignIn.setNext(null);
        googlePlayGameConnectOrSignIn.perform(loginInfo);
    }

    void loginGooglePlayGame(Activity activity, NcCallback callback, int loginBehavior, MetaData meta) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.activity = activity;
        loginInfo.callback = callback;
        loginInfo.loginBehavior = loginBehavior;
        loginInfo.meta = meta;
        // 1: Google Play Games sign-in (auth code)
        loginInfo.type = GoogleBridge.LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT;

        // The next link is stored on the shared operator, so it must be reset on every call;
        // otherwise a previous loginViaGoogle link would still run.
        googlePlayGameConnectOrSignIn.setNext(null);
        googlePlayGameConnectOrSignIn.perform(loginInfo);
    }

    /**
     * Full SDK login. The Google ID token from the first operator is passed on to googleLogin,
     * which exchanges it with AuthManager for a session.
     */
    void loginViaGoogle(Activity activity, NcCallback callback, int loginBehavior, MetaData meta) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.activity = activity;
        loginInfo.callback = callback;
        loginInfo.loginBehavior = loginBehavior;
        loginInfo.meta = meta;
        loginInfo.type = GoogleBridge.LOGIN_TYPE_GOOGLE_SIGN_IN;

        googlePlayGameConnectOrSignIn.setNext(googleLogin);
        googlePlayGameConnectOrSignIn.perform(loginInfo);
    }

    /**
     * Logout reports success for whatever the bridge returns, because the callback ignores its
     * arguments.
     */
    void logoutGoogle(Activity activity, final NcCallback callback, MetaData meta) {
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }

                        return null;
                    }
                });

        GoogleBridge.get().logoutGoogle(activity);
    }

    void logoutGooglePlayGame(Activity activity, final NcCallback callback, MetaData meta) {
        // Uses the same GOOGLE_LOGOUT id as logoutGoogle, since the bridge answers both logouts
        // through that one id.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }

                        return null;
                    }
                });

        GoogleBridge.get().logoutGooglePlayGame(activity);
    }

    /**
     * Passes the raw token, not the Base64 form, to the bridge so it can discard it once the
     * server has answered.
     */
    private void clearAuthorizationCode(String token) {
        GoogleBridge.get().clearToken(NcPlatformSdk.getApplicationContext(), token);
    }

    private void logout() {
        GoogleBridge.get().logout();
    }

    /**
     * First link of the login chain. It starts the bridge sign-in of loginInfo.type, then either
     * forwards the token to nextOperator or finishes the flow itself.
     */
    private final Operator googlePlayGameConnectOrSignIn = new Operator() {
        @Override
        public void perform(Object... args) {
            final LoginInfo loginInfo = (LoginInfo) args[0];

            InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN,
                    new InternalCallback() {
                        @Override
                        public Object callback(Object... args) {
                            if ((boolean) args[0]) {
                                String token = (String) args[1];
                                LogUtils.d(TAG, "googlePlayGameConnectOrSignIn[type=%d]",
                                        loginInfo.type);

                                String base64Token = null;
                                // Only the two known login types get an encoded token; any other
                                // type leaves loginInfo.token null for the next operator.
                                if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT) {
                                    base64Token = "code=" + token;
                                    base64Token = Base64.encodeToString(base64Token.getBytes(), Base64.NO_WRAP);
                                } else if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_SIGN_IN) {
                                    base64Token = "id_token=" + token;
                                    base64Token = Base64.encodeToString(base64Token.getBytes(), Base64.NO_WRAP);
                                }
                                // The raw token is kept alongside the encoded one so that
                                // googleLogin can later clear it through the bridge.
                                loginInfo.authorizationCode = token;
                                loginInfo.token = base64Token;

                                if (nextOperator != null) {
                                    nextOperator.perform(loginInfo);
                                } else {
                                    // FINISH is raised here only on the no-next path; when the
                                    // chain continues, googleLogin raises it once the server
                                    // answers.
                                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
                                    if (loginInfo.callback != null) {
                                        NcJSONObject outObj = new NcJSONObject();
                                        // The raw, unencoded token is returned under a key that
                                        // names its kind.
                                        if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT) {
                                            outObj.put("google_auth_code", token);
                                        } else if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_SIGN_IN) {
                                            outObj.put("google_id_token", token);
                                        }
                                        loginInfo.callback.onCompleted(NcResultBuilder.buildSuccess(outObj));
                                    }
                                }
                            } else {
                                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);

                                // How a sign-in error is reported depends on the login behavior.
                                // The select view gets AuthManager's third-party error handling, a
                                // client caller gets setErrorCallback, and any other behavior gets
                                // no callback at all.
                                switch (loginInfo.loginBehavior) {
                                    case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                        AuthManager.get().errorShowLoginByThirdPartyLogin(NcAuthProvider.Google,
                                                loginInfo.activity, loginInfo.callback, loginInfo.meta, args);

                                        break;
                                    case Constants.LOGIN_BEHAVIOR_CLIENT:
                                        setErrorCallback(loginInfo.callback,
                                                loginInfo.meta, args);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            return null;
                        }
                    });

            Bundle bundle = new Bundle();
            bundle.putString("extra_key_web_client_id",
                    NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(),
                            "ncmop_google_web_client_id")));
            GoogleBridge.get().loginGooglePlayGameOrSignIn(loginInfo.activity, bundle, loginInfo.type);
        }
    };

    /**
     * Same sign-in step as googlePlayGameConnectOrSignIn, except that every failure goes to
     * setErrorCallback regardless of loginBehavior.
     */
    private final Operator googlePlayGameConnectOrSignInBack = new Operator() {
        @Override
        public void perform(Object... args) {
            final LoginInfo loginInfo = (LoginInfo) args[0];

            InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN,
                    new InternalCallback() {
                        @Override
                        public Object callback(Object... args) {
                            if ((boolean) args[0]) {
                                String token = (String) args[1];
                                LogUtils.d(TAG, "googlePlayGameConnectOrSignIn[type=%d]",
                                        loginInfo.type);

                                String base64Token = null;
                                if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT) {
                                    base64Token = "code=" + token;
                                    base64Token = Base64.encodeToString(base64Token.getBytes(), Base64.NO_WRAP);
                                } else if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_SIGN_IN) {
                                    base64Token = "id_token=" + token;
                                    base64Token = Base64.encodeToString(base64Token.getBytes(), Base64.NO_WRAP);
                                }
                                loginInfo.authorizationCode = token;
                                loginInfo.token = base64Token;

                                if (nextOperator != null) {
                                    nextOperator.perform(loginInfo);
                                } else {
                                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
                                    if (loginInfo.callback != null) {
                                        NcJSONObject outObj = new NcJSONObject();
                                        if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT) {
                                            outObj.put("google_auth_code", token);
                                        } else if (loginInfo.type == GoogleBridge.LOGIN_TYPE_GOOGLE_SIGN_IN) {
                                            outObj.put("google_id_token", token);
                                        }
                                        loginInfo.callback.onCompleted(NcResultBuilder.buildSuccess(outObj));
                                    }
                                }
                            } else {
                                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);

                                int errCode = (int) args[1];
                                setErrorCallback(loginInfo.callback,
                                        loginInfo.meta, args);
                            }
                            return null;
                        }
                    });

            Bundle bundle = new Bundle();
            bundle.putString("extra_key_web_client_id",
                    NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(),
                            "ncmop_google_web_client_id")));
            GoogleBridge.get().loginGooglePlayGameOrSignIn(loginInfo.activity, bundle, loginInfo.type);
        }
    };

    /**
     * Second link of the chain. It sends the encoded token to AuthManager and cleans up the Google
     * side on every outcome.
     */
    private final Operator googleLogin = new Operator() {
        @Override
        public void perform(Object... args) {
            final LoginInfo loginInfo = (LoginInfo) args[0];

            AuthManager.get().login(loginInfo.activity, loginInfo.token, NcAuthProvider.Google,
                    new AuthManager.LoginSessionListener(loginInfo.callback, loginInfo.meta) {
                        @Override
                        public void onPreResponse(HttpResponse response) {
                            // Runs before the session response is handled, so the flow is marked
                            // finished and the token is released whether or not the response turns
                            // out to be usable.
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);

                            clearAuthorizationCode(loginInfo.authorizationCode);
                            // Resets the login dialog's running flag only when this login came
                            // from the select view and the flag is still set.
                            if (loginInfo.loginBehavior == Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW &&
                                    NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
                                NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
                            }
                        }

                        @Override
                        void onError(NcJSONObject error) {
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);

                            clearAuthorizationCode(loginInfo.authorizationCode);
                            // A failed server login also signs out of Google, so the next attempt
                            // starts without a cached account.
                            logout();
                            switch (loginInfo.loginBehavior) {
                                case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                    // In the select view, the server error goes to AuthManager's
                                    // NP error handler rather than straight to the callback.
                                    AuthManager.get().errorShowLoginByNp(
                                            loginInfo.activity, loginInfo.callback, error);

                                    break;
                                case Constants.LOGIN_BEHAVIOR_CLIENT:
                                    if (loginInfo.callback != null) {
                                        loginInfo.callback.onCompleted(NcResultBuilder.buildError(error));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, new AuthManager.PolicyOpenListener() {
                        @Override
                        public void onOpen() {
                            // Opening the policy screen also ends the Google login flow, so
                            // listeners waiting on GOOGLE_LOGIN_FINISH are released.
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
                        }
                    });
        }
    };

    /**
     * Dispatcher for requests from other modules. args[0] selects the action, args[1] is the
     * Activity, args[2] the callback, and then either loginBehavior and MetaData or MetaData
     * alone, depending on the action.
     */
    private InternalCallback mInternalCallback = new InternalCallback() {
        @Override
        public Object callback(Object... args) {
            int cbId = (int) args[0];
            switch (cbId) {
                case Constants.MODULE_GOOGLE_AUTH_LOGIN:
                    loginViaGoogle((Activity) args[1],
                            (NcCallback) args[2], (int) args[3], (MetaData) args[4]);
                    break;
                case Constants.MODULE_GOOGLE_AUTH_LOGOUT:
                    logoutGoogle((Activity) args[1],
                            (NcCallback) args[2], (MetaData) args[3]);
                    break;
                case Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE:
                    loginGoogle((Activity) args[1],
                            (NcCallback) args[2], (int) args[3], (MetaData) args[4]);
                    break;
                case Constants.MODULE_GOOGLE_AUTH_GET_GOOGLE_AUTHN_TOKEN:
                    getGoogleAuthnToken((Activity) args[1],
                            (NcCallback) args[2], (MetaData) args[3]);
                    break;
                case Constants.MODULE_GOOGLE_PLAY_GAME_LOGOUT:
                    logoutGooglePlayGame((Activity) args[1],
                            (NcCallback) args[2], (MetaData) args[3]);
                    break;
                // Unrecognized ids are ignored and return null without invoking any callback.
                default:
                    break;
            }
            return null;
        }
    };

    /**
     * Per-login state shared by the operators in one chain. token holds the prefixed Base64 form
     * sent to the server, authorizationCode holds the raw Google token, and type is a GoogleBridge
     * LOGIN_TYPE value.
     */
    class LoginInfo {
        public NcCallback callback;
        public Activity activity;
        public int loginBehavior;
        public BaseHttpRequest.Listener listener;
        public MetaData meta;
        public String userId;
        public String token;
        public String authorizationCode;
        public int type;
    }
}
