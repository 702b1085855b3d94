/*
 * Signs users in and manages their sessions and account transfers. A provider yields an
 * authentication token in one of three ways: a login web screen, a provider module reached through
 * InternalCallbackHelper, or a guest token. login trades that token for a login session through
 * AuthRequest.loginSessionToken, and loginFinish completes it. The chain detours through a sign-up
 * web page or a guardian agreement dialog when the server asks for one. Callers receive NcResult
 * objects through NcCallback, while raw HTTP results travel through BaseHttpRequest.Listener. One
 * shared instance holds the open login dialogs and the session created for an account move, so a
 * move has a fixed order: loginForTransferAccount (through createSessionInternal and
 * createSession) stores mCreatedSessionInfo, then moveGameAccountId consumes it.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.apigate.requests.GuardianRequest;
import com.sybenex.android.mop.apigate.requests.UserRequest;
import com.sybenex.android.mop.internal.GuardianDialog;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.DialogUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.UriBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton login coordinator. The constructor registers it as a login-state listener under TAG,
 * which lets a reported login close whichever login dialog is still open. The instance fields
 * describe UI and transfer state for the whole SDK, so every flow in this class shares them.
 */
class AuthManager extends BaseManager implements BaseManager.OnLoginStateChangeListener {

    private static final String TAG = "AuthManager";
    /**
     * Built by calling get() while the class initialises, so the instance exists as soon as the
     * class is loaded. Later get() calls see it as non-null and return it without entering the
     * synchronized block.
     */
    private static AuthManager mInstance = get();

    /**
     * Response data of the last session built by createSession, including game_account_id and
     * session. moveGameAccountId only proceeds when its game_account_id equals the requested
     * target, and it sets this field back to null after a finished move.
     */
    private NcJSONObject mCreatedSessionInfo;
    /**
     * Set by verifySession from the external_account block of the session response. When that
     * block is absent the previous value is kept, and it stays null until the first response that
     * has one.
     */
    private String mExternalAccountName;
    /**
     * The integrated login dialog currently held, or null. showLogin reuses it while it is set. It
     * is nulled when the dialog closes, when a login completes through onLoggedIn, or when a
     * login-dialog attempt finishes.
     */
    private NcLoginDialogFragment mLoginDialogFragment;
    /**
     * The simple (stored-account) login dialog currently held, or null. It follows the same reuse
     * and nulling rules as mLoginDialogFragment, through dismissSimpleLogin.
     */
    private NcSimpleLoginDialogFragment mSimpleLoginDialogFragment;

    /*-*************************************************************
     * Inner Class
     ***************************************************************/
    public interface PolicyOpenListener {
        /**
         * Called right after GuardianDialog is shown during a login, so the caller learns that a
         * policy screen has opened on top of its activity.
         */
        void onOpen();
    }

    /**
     * Receives the outcome of a login chain and turns it into an NcResult for the wrapped
     * NcCallback; on success it also records the login through the singleton. Subclasses add side
     * effects through the onPreError/onPreResponse hooks, or replace onResponse or onError
     * outright. The MetaData supplies the API domain for every error built here, and each request
     * in the chain is executed with it.
     */
    public static class LoginSessionListener {
        private NcCallback mCallback;
        private MetaData mMetaData;

        LoginSessionListener(NcCallback callback, MetaData metaData) {
            mCallback = callback;
            mMetaData = metaData;
        }

        public MetaData getMetaData() {
            return mMetaData;
        }

        /**
         * Runs the onPreError hook before reporting. A subclass can therefore clean up stored
         * state first; guestLoginInternal drops the guest token this way before the caller sees
         * the error. A null callback still gets the hook.
         */
        void onError(NcJSONObject error) {
            onPreError(error);

            if (mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildError(error));
            }
        }

        /**
         * Hook run before an error reaches the callback; empty by default. Subclasses that
         * override onError itself skip this hook.
         */
        protected void onPreError(NcJSONObject error) {
        }

        /**
         * Hook run after loginInternal has recorded the login but before the success result is
         * built and delivered; empty by default.
         */
        protected void onPreResponse(HttpResponse response) {
        }

        /**
         * Wraps an SDK-side error code in error JSON tagged with this listener's API domain. It
         * routes that JSON through onError, so the hook and any subclass override of onError both
         * apply.
         */
        final void onGeneralError(NcError.Error error) {
            NcJSONObject errorJson = NcJSONObject.buildError(mMetaData.getApiDomain(), error);
            onError(errorJson);
        }

        /**
         * Same as the one-argument form, but with a custom message placed in the error JSON.
         */
        final void onGeneralError(NcError.Error error, String message) {
            NcJSONObject errorJson = NcJSONObject.buildError(mMetaData.getApiDomain(), error, message);
            onError(errorJson);
        }

        /**
         * Builds the error JSON from a failed server response instead of from an SDK error code,
         * then routes it through onError.
         */
        final void onNpError(HttpResponse response) {
            NcJSONObject errorJson = NcJSONObject.buildNpError(mMetaData.getApiDomain(), response);
            onError(errorJson);
        }

        /**
         * Default success path. It records the login with loginInternal under the provider code,
         * then returns only identity fields. NcEnvironment.isBasedOnUserId chooses between user_id
         * and game_account_id. login_name and user_name are always added and are empty strings
         * when absent, because optString is used.
         */
        void onResponse(String authProvider, HttpResponse response) {
            // 간편 로그인 로직에서만 사용함
            if (mMetaData.getApiDomain() == NcDomain.NcAuth_ShowSimpleLogin.getCode()) {
                LogUtils.d(TAG, "showSimpleLogin : %s", response);
                // Only for the simple-login API domain, the user is also saved to the stored user
                // list before loginInternal runs.
                mInstance.saveUser(response.getData());
            }

            // The login state is set before onPreResponse and the callback, so both already see
            // the new session.
            mInstance.loginInternal(authProvider, response.getData());
            onPreResponse(response);

            NcJSONObject result = new NcJSONObject();
            if (NcEnvironment.get().isBasedOnUserId()){
                result.put("user_id", response.getData().optString("user_id"));
            } else {
                result.put("game_account_id", response.getData().optString("game_account_id"));
            }

            result.put("login_name", response.getData().optString("login_name"));
            result.put("user_name", response.getData().optString("user_name"));

            if (mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildSuccess(result));
            }
        }
    }

    /**
     * Mutable state carried across the multi-request login chain: the activity used to open web
     * and dialog screens, the provider, the session pair returned by loginSessionToken, the policy
     * session, and a type. The type decides between signup and policy agreement in
     * checkMarketPolicy, and it forces the NpAccount provider in login. As an inner class, each
     * instance is tied to the AuthManager that created it.
     */
    class LoginSessionInfo {
        /**
         * MARKET_POLICY_FOR_NEW_ACCOUNT is 0, the default value of an unset short. A freshly built
         * LoginSessionInfo therefore counts as this type until setType is called. NEW_ACCOUNT is
         * set only after a sign-up succeeds.
         */
        public static final short MARKET_POLICY_FOR_NEW_ACCOUNT = 0;
        public static final short NEW_ACCOUNT = 1;

        private Activity mActivity;
        private String mLoginSession;
        private String mLoginSessionId;
        private NcAuthProvider mAuthProvider;
        /**
         * Session sent with the signup or market-policy agreement request in checkMarketPolicy.
         */
        private String mPolicySession;
        private short mType;

        public LoginSessionInfo(Activity activity, NcAuthProvider authProvider) {
            mActivity = activity;
            mAuthProvider = authProvider;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public NcAuthProvider getAuthProvider() {
            return mAuthProvider;
        }

        public String getLoginSession() {
            return mLoginSession;
        }

        public String getLoginSessionId() {
            return mLoginSessionId;
        }

        public String getPolicySession() {
            return mPolicySession;
        }

        public short getType() {
            return mType;
        }

        public void setActivity(Activity activity) {
            mActivity = activity;
        }

        public void setAuthProvider(NcAuthProvider authProvider) {
            mAuthProvider = authProvider;
        }

        public void setLoginSession(String loginSession) {
            mLoginSession = loginSession;
        }

        public void setLoginSessionId(String loginSessionId) {
            mLoginSessionId = loginSessionId;
        }

        public void setPolicySession(String policySession) {
            mPolicySession = policySession;
        }

        public void setType(short type) {
            mType = type;
        }
    }

    /*-*************************************************************
     * Constructor
     ***************************************************************/
    private AuthManager() {
        // Registering under TAG lets BaseManager call onLoggedIn here when it reports a login, and
        // onLoggedIn is what closes the login dialogs.
        addLoginListener(TAG, this);
    }

    /*-*************************************************************
     * Override Method
     ***************************************************************/
    @Override
    public void onLoggedIn() {
        // Closes both login dialogs. Each dismiss helper does nothing when its field is null, so
        // calling both is harmless when only one dialog, or none, is open.
        dismissIntegratedLoginSelect();
        dismissSimpleLogin();
    }

    /**
     * Nothing to clean up here on logout; the dialogs are only closed on login.
     */
    @Override
    public void onLoggedOut() {
    }

    /*-*************************************************************
     * Public Method
     ***************************************************************/
    public static AuthManager get() {
        // Double-checked creation. The outer check skips locking once the instance exists. The
        // inner check stops two threads that both saw null from each building an instance.
        if(mInstance == null){
            synchronized (AuthManager.class) {
                if(mInstance == null){
                    mInstance = new AuthManager();
                }
            }
        }
        return mInstance;
    }

    /*-*************************************************************
     * Package-private
     ***************************************************************/
    void authnToken(String providerCode, NcCallback callback, MetaData metaData) {
        // Form for callers that only want the NcResult with authn_token and no raw HTTP listener.
        authnToken(providerCode, callback, null, metaData);
    }

    /**
     * Requests an authentication token for the provider code using the stored session. It reports
     * to two optional receivers: the raw response goes to the listener, and an NcResult holding
     * only authn_token goes to the NcCallback. On failure the response first passes through
     * checkSessionError, and both receivers are notified only from that helper's completion
     * callback. The listener is always told before the NcCallback.
     */
    void authnToken(final String providerCode, final NcCallback callback, final BaseHttpRequest.Listener requestCallback, final MetaData metaData) {
        // The stored session is read here, when the request is built, not later when it runs.
        BaseHttpRequest request = AuthRequest.getAuthnToken(providerCode, NcPreference.getSession(), new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (requestCallback != null) {
                            requestCallback.onError(response);
                        }

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (requestCallback != null) {
                    requestCallback.onResponse(response);
                }

                if (callback != null) {
                    // optString returns an empty string rather than null when authn_token is
                    // missing, so a success result can carry an empty token.
                    String authnToken = response.getData().optString("authn_token");
                    NcJSONObject result = new NcJSONObject();
                    result.put("authn_token", authnToken);
                    callback.onCompleted(NcResultBuilder.buildSuccess(result));
                }
            }
        });

        request.execute(metaData);
    }

    /**
     * Form for callers that only want the raw HTTP response; no NcResult is built.
     */
    void authnToken(String providerCode, BaseHttpRequest.Listener callback, MetaData metaData) {
        authnToken(providerCode, null, callback, metaData);
    }

    /**
     * Finishes one attempt made from the login dialog. If the result has an error and
     * ShowLoginStatus is not in handle mode, a failure view shows the error code and the dialog
     * stays open. In every other case (success, or an error in handle mode) the dialog is
     * dismissed and the result goes to the callback. Either way the running flag is cleared
     * afterwards.
     */
    void completeShowLoginByNc(Activity activity, NcCallback callback, NcResult result) {
        if (result.hasError() && !NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
            int errorCode = result.getError().optInt("error");
            DialogUtils.showLoginFailView(activity, errorCode);
        }
        else {
            dismissIntegratedLoginSelect();

            if (callback != null) {
                callback.onCompleted(result);
            }
        }

        // The running flag is cleared on both branches, including after a failure view is shown.
        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
            NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
        }
    }

    /**
     * Logs in with the given token and provider but replaces the default success path. The
     * response is stored in mCreatedSessionInfo and only identity fields are returned;
     * loginInternal is not called, so the current login state is left alone. Errors still use the
     * default handling of LoginSessionListener. moveGameAccountId reads the stored session later.
     */
    void createSession(final Activity activity, String authnToken,
                       final NcAuthProvider targetProvider, final NcCallback callback, MetaData metaData) {
        login(activity, authnToken, targetProvider, new LoginSessionListener(callback, metaData) {
            @Override
            public void onResponse(String providerCode, HttpResponse response) {
                NcJSONObject result = response.getData();
                // Kept for moveGameAccountId, which checks its game_account_id and finishes the
                // move under its session.
                mCreatedSessionInfo = result;
                String userId = result.optString("user_id");
                String gameAccountId = result.optString("game_account_id");
                String userName = result.optString("user_name");
                String loginName = result.optString("login_name");

                if (callback != null) {
                    NcJSONObject resultData = new NcJSONObject();
                    if (NcEnvironment.get().isBasedOnUserId()) {
                        resultData.put("user_id", userId);
                    }
                    else {
                        resultData.put("game_account_id", gameAccountId);
                    }

                    resultData.put("user_name", userName);
                    resultData.put("login_name", loginName);
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                }
            }
        });
    }

    /**
     * Starts an account move on the server and returns the move's token_secret, renamed
     * transfer_code. Without a stored session the server is never called;
     * logoutInternalWithCallback reports instead. startMovingGameAccountIdInternal handles
     * checkSessionError before onError is reached here.
     */
    void createTransferCode(final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank session both take the
        // local logout path.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        startMovingGameAccountIdInternal(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                // optString yields an empty transfer_code when token_secret is absent, and the
                // result still counts as a success.
                String transferCode = response.getData().optString("token_secret");
                NcJSONObject result = new NcJSONObject();
                result.put("transfer_code", transferCode);

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(result));
                }
            }
        }, metaData);
    }

    /**
     * Counterpart of completeShowLoginByNc for errors. In handle mode the dialog closes and the
     * caller receives the error. Otherwise a failure view shows the error's numeric code and the
     * dialog stays open without any callback. The running flag is cleared either way.
     */
    void errorShowLoginByNp(Activity activity, NcCallback callback, NcJSONObject error) {
        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
            dismissIntegratedLoginSelect();

            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(error));
            }
        }
        else {
            int errorCode = error.optInt("error");
            DialogUtils.showLoginFailView(activity, errorCode);
        }

        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
            NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
        }
    }

    /**
     * params[1] must be an Integer error code, or the cast fails. When the provider is Google and
     * the code means Play Services is unavailable, a dedicated dialog is shown. A user cancel
     * shows nothing and calls no callback. Any other error follows the handle-mode rule of
     * errorShowLoginByNp, with setErrorCallback receiving the raw params. The running flag is
     * cleared in all cases.
     */
    void errorShowLoginByThirdPartyLogin(NcAuthProvider provider, Activity activity, NcCallback callback, MetaData metaData, Object... params) {
        int errorCode = (Integer) params[1];

        if (provider == NcAuthProvider.Google && errorCode == NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode()) {
            DialogUtils.showGooglePlayServicesNotAvailableView(activity, errorCode);
        }
        else if ( errorCode != NcError.Error.USER_CANCELED.getErrorCode()) {  //사용자가 직접 취소한 것은 실패 뷰를 노출시키지 않는다.
            if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
                dismissIntegratedLoginSelect();
                setErrorCallback(callback, metaData, params);
            }
            else {
                DialogUtils.showLoginFailView(activity, errorCode);
            }
        }

        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
            NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
        }
    }

    /**
     * Returns null when neither the session nor the secret is stored. Otherwise it returns a JSON
     * object with only the non-null keys. An empty string is still included, because only null is
     * checked: a stored session of "" with no secret gives {"session":""}.
     */
    JSONObject getCurrentSession() {
        String session = NcPreference.getSession();
        String sessionSecret = NcPreference.getSessionSecret();
        if (session == null && sessionSecret == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            // Each key is added on its own, so a stored secret without a session still produces an
            // object with only session_secret.
            if (session != null) {
                jsonObject.put("session", session);
            }

            if (sessionSecret != null) {
                jsonObject.put("session_secret", sessionSecret);
            }

            return jsonObject;
        }
        catch (JSONException e) {
            LogUtils.e(TAG, "getCurrentSession", e);
        }

        return null;
    }

    String getExternalAccountName() {
        return mExternalAccountName;
    }

    /**
     * Asks the server whether the current game account can be moved. The caller gets
     * is_user_changeable as "result", with 0 used when the field is absent. A null callback only
     * skips building the result; the request is still sent, and errors still pass through
     * checkSessionError.
     */
    void getGameAccountIdMovableState(final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest request = new NcHttpRequest(0, "/users/v1.0/me/game_accounts/move;check", null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (callback == null) {
                    return;
                }

                NcJSONObject result = response.getData();
                // The server's is_user_changeable is renamed "result"; a response without that
                // field reports 0.
                int moveAccountResult = result.optInt("is_user_changeable", 0);

                NcJSONObject resultData = new NcJSONObject();
                resultData.put("result", moveAccountResult);

                callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
            }
        });

        request.execute(metaData);
    }

    /**
     * Looks up the game account behind a transfer code under the current session, sending the app
     * id. game_account_id is always returned, while user_name and login_name are added only when
     * non-empty. Without a stored session the request is not sent.
     */
    void getGameAccountInfoByTransferCode(final String transferCode, final NcCallback callback, final MetaData metaData) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // The code becomes the last path segment: a transfer code XYZ gives
        // /users/v1.0/me/game_accounts/XYZ.
        final String formattedUrl = String.format("/users/v1.0/me/game_accounts/%s", transferCode);
        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject params = new NcJSONObject();
        params.put("app_id", NcPlatformSdk.getAppIdInternal());
        NcHttpRequest request = new NcHttpRequest(0, formattedUrl, params, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (callback == null) {
                    return;
                }

                NcJSONObject resultData = new NcJSONObject();

                NcJSONObject userInfo = response.getData();
                String gameAccountId = userInfo.optString("game_account_id");
                resultData.put("game_account_id", gameAccountId);

                String userName = userInfo.optString("user_name");
                String loginName = userInfo.optString("login_name");
                // Optional fields are left out rather than returned as empty strings, unlike the
                // identity results elsewhere in this class.
                if (!TextUtils.isEmpty(userName)) {
                    resultData.put("user_name", userName);
                }
                if (!TextUtils.isEmpty(loginName)) {
                    resultData.put("login_name", loginName);
                }

                callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
            }
        });

        request.execute(metaData);
    }

    /**
     * Links an external provider account to the current session, sending the provider code, the
     * token and the app id. Unlike most session calls here, it sends the request without first
     * checking that a session is stored. Failures pass through checkSessionError and then go raw
     * to the listener.
     */
    void linkExternalAccount(NcAuthProvider provider, String authnToken, BaseHttpRequest.Listener callback, MetaData metaData) {
        String session = NcPreference.getSession();
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject queryString = new NcJSONObject();
        queryString.put("auth_provider_code", provider.getCode());
        queryString.put("authn_token", authnToken);
        queryString.put("app_id", NcPlatformSdk.getAppIdInternal());

        NcHttpRequest request = new NcHttpRequest(1, "/users/v1.0/me/external_account/link", queryString, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onError(response);
                        }
                    }
                }, metaData);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });

        request.execute(metaData);
    }

    /**
     * Entry point with no PolicyOpenListener; a guardian dialog opened during this login notifies
     * nobody.
     */
    void login(Activity activity, String targetAuthnToken, NcAuthProvider targetProvider, LoginSessionListener callback) {
        login(activity, targetAuthnToken, targetProvider, callback, null);
    }

    /**
     * Wraps the activity and provider in a fresh LoginSessionInfo, whose type therefore starts at
     * MARKET_POLICY_FOR_NEW_ACCOUNT.
     */
    void login(Activity activity, String targetAuthnToken, NcAuthProvider targetProvider, LoginSessionListener callback, PolicyOpenListener policyOpenListener) {
        login(new LoginSessionInfo(activity, targetProvider), targetAuthnToken, callback, policyOpenListener);
    }

    /**
     * Wraps an NcCallback in a default LoginSessionListener, so success runs loginInternal and
     * returns only identity fields.
     */
    void login(Activity activity, String targetAuthnToken, NcAuthProvider targetProvider, NcCallback callback, MetaData metaData) {
        login(activity, targetAuthnToken, targetProvider, new LoginSessionListener(callback, metaData));
    }

    /**
     * Trades an authentication token for a login session. A NEW_ACCOUNT info always logs in as
     * NpAccount, whatever provider it holds. Success needs both session and login_session_id; they
     * are stored on the info before loginFinish. A NEED_SIGNUP error with a signup session opens
     * the sign-up web page and waits for a SIGN_UP internal callback, which re-enters this method
     * with the new token. The persistent flag comes from NcEnvironment.
     */
    void login(final LoginSessionInfo loginSessionInfo, String targetAuthnToken, final LoginSessionListener loginSessionListener, final PolicyOpenListener policyOpenListener) {
        BaseHttpRequest request = AuthRequest.loginSessionToken(targetAuthnToken, (loginSessionInfo.getType() == LoginSessionInfo.NEW_ACCOUNT ? NcAuthProvider.NpAccount : loginSessionInfo.getAuthProvider()),
                NcEnvironment.get().isPersistent(), new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        LogUtils.d(TAG, "onResponse : %s",  response);
                        String loginSession = response.getData().optString("session");

                        String loginSessionId = response.getData().optString("login_session_id");
                        // loginFinish needs both values, so a response missing either one stops
                        // the chain with INVALID_RESPONSE_DATA.
                        if (TextUtils.isEmpty(loginSession) || TextUtils.isEmpty(loginSessionId)) {
                            loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                            return;
                        }

                        loginSessionInfo.setLoginSession(loginSession);
                        loginSessionInfo.setLoginSessionId(loginSessionId);

                        loginFinish(loginSessionInfo, loginSessionListener, policyOpenListener);
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // optString returns "" for a missing signup_session, so the check below
                        // treats a missing key as absent.
                        int errorCode = response.getError().optInt("error");
                        String signUpSession = response.getError().optString("signup_session");
                        if (errorCode == NcError.NP.NEED_SIGNUP
                                && !TextUtils.isEmpty(signUpSession)) {
                            // The sign-up page is built from this URL. Without it the flow stops
                            // with NOT_SET_SERVER_URL before any callback is registered or any
                            // screen opens.
                            if(TextUtils.isEmpty(NcEnvironment.get().getSignUpPolicyUrl())){
                                loginSessionListener.onGeneralError(NcError.Error.NOT_SET_SERVER_URL, "sign_up_policy_url is not set");
                                return;
                            }

                            // Registered before the web screen starts, so the screen can report to
                            // it. On success params[0] is Boolean true and params[1] the new login
                            // token; on failure params[1] is an Integer error code, which
                            // NcError.Error.getError maps back to an error.
                            InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.SIGN_UP, new InternalCallback() {
                                @Override
                                public Object callback(Object... params) {
                                    boolean success = (Boolean)params[0];
                                    if (success) {
                                        String loginToken = (String)params[1];
                                        LogUtils.d(TAG, "loginToken received");
                                        // Marking NEW_ACCOUNT makes the repeated call use
                                        // NpAccount as the provider. The same LoginSessionInfo,
                                        // listener and PolicyOpenListener carry through the retry.
                                        loginSessionInfo.setType(LoginSessionInfo.NEW_ACCOUNT);
                                        login(loginSessionInfo, loginToken, loginSessionListener, policyOpenListener);
                                    }
                                    else {
                                        int extraReason = (Integer)params[1];
                                        loginSessionListener.onGeneralError(NcError.Error.getError(extraReason));
                                    }

                                    return null;
                                }
                            });

                            // The return URL is the ncmop scheme with the sign-up host,
                            // URL-encoded so it can travel as a query value. The page path is the
                            // policy URL plus /signup/proc, with from, signup_session,
                            // signup_return_url and the SDK's extra web parameters added through
                            // UriBuilder.
                            String returnUrl = Utils.UrlEncode("ncmop" + "://" + "sign-up");
                            String signUpPolicyUrl = NcEnvironment.get().getSignUpPolicyUrl();
                            String parameterUrl = String.format("%s%s", signUpPolicyUrl, "/signup/proc");
                            String customUrl = UriBuilder.create()
                                    .path(parameterUrl)
                                    .param("from", "msdk")
                                    .param("signup_session", signUpSession)
                                    .param("signup_return_url", returnUrl)
                                    .param(PlatformSdkManager.get().getWebExtraParams())
                                    .toString();
                            // Both action keys get the same value, and the custom URL is opened
                            // with custom auth not required. The screen starts from the activity
                            // stored on the LoginSessionInfo.
                            Bundle extras = new Bundle();
                            extras.putInt("extra_action", 104);
                            extras.putInt("action_code", 104);
                            extras.putString("extra_key_custom_url", customUrl);
                            extras.putBoolean("extra_key_custom_auth_required", false);
                            Utils.startNcActivity(loginSessionInfo.getActivity(), NcWebViewFragment.class, extras);
                            return;
                        }
                        // Any other error goes back as a server error, including NEED_SIGNUP that
                        // arrives without a signup session.
                        loginSessionListener.onNpError(response);
                    }
                });
        // This method takes no MetaData parameter, so the request uses the listener's MetaData.
        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Only obtains an authentication token, without creating a session, and returns it under
     * authn_token. Login-web codes go through loginPlaync; the Facebook, Google and "gamania"
     * codes use their modules; the twitter, line and appleid codes use loginThirdPartyAuthWeb
     * without the session step; guest returns the stored guest token or fetches a new one. A
     * provider code that matches no case produces no callback.
     */
    void loginAuthProvider(final Activity activity, NcAuthProvider authProvider, final NcCallback callback, final int loginBehavior, final MetaData metaData) {
        // Adapts loginPlaync's result, whose token sits under plaync_authn_token, to the
        // authn_token key used by the other branches. Errors are rebuilt from the original error
        // JSON.
        final NcCallback playnCallback = new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(result.getError()));
                    }
                } else {
                    JSONObject jsonObject = result.getData();
                    try {
                        // getString throws when the key is missing, which turns into
                        // INVALID_JSON_DATA. The optString paths in this class would instead pass
                        // an empty token through as success.
                        String authnToken = jsonObject.getString("plaync_authn_token");
                        NcJSONObject resultData = new NcJSONObject();
                        resultData.put("authn_token", authnToken);
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                        }
                    }
                }
            }
        };

        // Each login-web code sends its own fixed login type to loginPlaync, which forwards it
        // unchanged to startLoginWeb.
        switch (authProvider.getCode()) {
            case "plaync":
                loginPlaync(activity, 1, playnCallback, loginBehavior, metaData);
                break;
            case "np_email":
                loginPlaync(activity, 8, playnCallback, loginBehavior, metaData);
                break;
            case "np_phone":
                loginPlaync(activity, 7, playnCallback, loginBehavior, metaData);
                break;
            case "facebook":
                // The module registered as MODULE_FACEBOOK_AUTH runs the client-side login. Its
                // facebook_access_token is returned unchanged as authn_token, and a missing key
                // becomes INVALID_JSON_DATA.
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                    .callback(Constants.MODULE_FACEBOOK_AUTH_LOGIN_FACEBOOK, activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.hasError()) {
                                LogUtils.e(TAG, "loginAuthProvider/loginFacebook - Error : %s", result.getError());

                                if (callback != null) {
                                    setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                }
                            }
                            else {
                                LogUtils.d(TAG, "loginAuthProvider/loginFacebook - Success. result : %s", result.getData());

                                try {
                                    String accessToken = result.getData().getString("facebook_access_token");
                                    NcJSONObject resultData = new NcJSONObject();
                                    resultData.put("authn_token", accessToken);

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                    }
                                }
                            }
                        }
                    }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "google":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                    .callback(Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE, activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.hasError()) {
                                LogUtils.e(TAG, "loginAuthProvider/loginGoogle - Error : %s", result.getError());

                                if (callback != null) {
                                    setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                }
                            }
                            else {
                                LogUtils.d(TAG, "loginAuthProvider/loginGoogle - Success. result : %s", result.getData());

                                try {
                                    // The ID token becomes the text id_token=<token>, whose bytes
                                    // are Base64-encoded without line wraps. For a token abc the
                                    // text is id_token=abc and the authn_token is
                                    // aWRfdG9rZW49YWJj.
                                    String idToken = result.getData().getString("google_id_token");
                                    String authCode = String.format("id_token=%s", idToken);
                                    String googleAuthnToken = Base64.encodeToString(authCode.getBytes(), Base64.NO_WRAP);
                                    LogUtils.d(TAG, "authn_token created");

                                    NcJSONObject resultData = new NcJSONObject();
                                    resultData.put("authn_token", googleAuthnToken);

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                    }
                                }
                            }
                        }
                    }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "gamania":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                    .callback(Constants.MODULE_BEANFUN_AUTH_LOGIN_BEANFUN, activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.hasError()) {
                                LogUtils.e(TAG, "loginAuthProvider/loginBeanfun - Error : %s", result.getError());

                                if (callback != null) {
                                    setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                }
                            }
                            else {
                                LogUtils.d(TAG, "loginAuthProvider/loginBeanfun - Success. result : %s", result.getData());

                                try {
                                    // This module's access token gets a token= prefix, then is
                                    // Base64-encoded without wraps: a token abc gives token=abc,
                                    // encoded as dG9rZW49YWJj.
                                    String token = result.getData().getString("beanfun_access_token");
                                    String accessToken = "token=" + token;
                                    String beanfunAuthnToken = Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
                                    LogUtils.d(TAG, "authn_token created");

                                    NcJSONObject resultData = new NcJSONObject();
                                    resultData.put("authn_token", beanfunAuthnToken);

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                    }
                                }
                            }
                        }
                    }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "twitter":
            case "line":
            case "appleid":
                // These three codes share the web login with withNpLogin false, so the callback
                // receives a bare authn_token. This method's loginBehavior is forwarded.
                loginThirdPartyAuthWeb(activity, authProvider, false, callback, loginBehavior, metaData);
                break;
            case "guest":
                // A stored guest token is returned as is. Otherwise a new one is fetched, and on
                // this path the fetched token is not written to NcPreference.
                final String guestToken = NcPreference.getGuestToken();
                if (!TextUtils.isEmpty(guestToken)) {
                    try {
                        JSONObject resultData = new JSONObject();
                        resultData.put("authn_token", guestToken);

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    }
                    catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                        }
                    }
                }
                else {
                    BaseHttpRequest.Listener requestCallback = new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            NcJSONObject data = response.getData();
                            String authnToken = data.optString("authn_token");
                            // A successful response without authn_token is reported as an error
                            // built from that response.
                            if(TextUtils.isEmpty(authnToken)) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                                }
                            }
                            else {
                                try {
                                    JSONObject resultData = new JSONObject();
                                    resultData.put("authn_token", authnToken);

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                    }
                                }
                                catch (JSONException e) {
                                    LogUtils.e(TAG, "JSONException: " + e.getMessage());

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                    }
                                }
                            }
                        }
                    };

                    getGuestToken(requestCallback, metaData);
                }

                break;
        }
    }

    /**
     * Signs in with the target provider to build a second session, for moving the current game
     * account. Every branch ends in createSessionInternal, which compares the new session's
     * game_account_id with the current id captured here. The module and web branches always use
     * LOGIN_BEHAVIOR_CLIENT. A stored session is required; without one the local logout path
     * reports instead. An unknown provider code gives no callback.
     */
    void loginForTransferAccount(final Activity activity, final String targetAuthProviderCode,
                                 final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // Read once before any sign-in starts, so createSessionInternal compares against the
        // account that was current when the transfer began.
        final String currentGameAccountId = UserManager.get().getGameAccountId();

        // The login-web branches return a token under plaync_authn_token; this adapter forwards it
        // to createSessionInternal with the captured current account id.
        final NcCallback playnCallback = new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    LogUtils.e(TAG, "loginForTransferAccount/loginPlaync - Error : %s", result.getError());

                    if (callback != null) {
                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                    }
                }
                else {
                    LogUtils.d(TAG, "loginForTransferAccount/loginPlaync - Success. result : %s", result.getData());

                    String playnAuthnToken = result.getData().optString("plaync_authn_token");
                    createSessionInternal(activity, playnAuthnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                }
            }
        };

        switch (targetAuthProviderCode) {
            case "facebook":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                        .callback(Constants.MODULE_FACEBOOK_AUTH_LOGIN_FACEBOOK, activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG, "loginForTransferAccount/loginFacebook - Error : %s", result.getError());

                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                    }
                                }
                                else {
                                    LogUtils.d(TAG, "loginForTransferAccount/loginFacebook - Success. result : %s", result.getData());

                                    // After the module login succeeds, a second module call
                                    // fetches the authn_token that becomes the new session. The
                                    // Google and "gamania" branches below follow the same two-step
                                    // pattern.
                                    getFacebookAuthnTokenInternal(activity, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                                }
                            }
                        }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "google":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                        .callback(Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE, activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG, "loginForTransferAccount/loginGoogle - Error : %s", result.getError());

                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                    }
                                }
                                else {
                                    LogUtils.d(TAG, "loginForTransferAccount/loginGoogle - Success. result : %s", result.getData());

                                    getGoogleAuthnTokenInternal(activity, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                                }
                            }
                        }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "gamania":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                        .callback(Constants.MODULE_BEANFUN_AUTH_LOGIN_BEANFUN, activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG, "loginForTransferAccount/loginBeanfun - Error : %s", result.getError());

                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                    }
                                }
                                else {
                                    LogUtils.d(TAG, "loginForTransferAccount/loginBeanfun - Success. result : %s", result.getData());

                                    getBeanfunAuthnTokenInternal(activity, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                                }
                            }
                        }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            // For the web-based providers, loginAuthProvider runs the web login without the
            // session step and returns only authn_token, which createSessionInternal turns into
            // the target session. The twitter, line and appleid cases differ only in the provider
            // code.
            case "twitter":
                get().loginAuthProvider(activity, NcAuthProvider.get(targetAuthProviderCode), new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/loginAuthProvider - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        } else {
                            LogUtils.d(TAG, "loginForTransferAccount/loginAuthProvider - Success. result : %s", result.getData());

                            String authnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "line":
                get().loginAuthProvider(activity, NcAuthProvider.get(targetAuthProviderCode), new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/loginAuthProvider - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        } else {
                            LogUtils.d(TAG, "loginForTransferAccount/loginAuthProvider - Success. result : %s", result.getData());

                            String authnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "appleid":
                get().loginAuthProvider(activity, NcAuthProvider.get(targetAuthProviderCode), new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/loginAuthProvider - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        } else {
                            LogUtils.d(TAG, "loginForTransferAccount/loginAuthProvider - Success. result : %s", result.getData());

                            String authnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "plaync":
                // Unlike loginAuthProvider, these login-web branches always pass
                // LOGIN_BEHAVIOR_CLIENT, whatever the caller's flow.
                loginPlaync(activity, 1, playnCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
                break;
            case "np_email":
                loginPlaync(activity, 8, playnCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
                break;
            case "np_phone":
                loginPlaync(activity, 7, playnCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
                break;
            case "guest":
                // A stored guest token is reused directly. A newly fetched one is saved to
                // NcPreference before the session is created, so a later guest login reuses it
                // even if the transfer fails afterwards.
                String guestToken = NcPreference.getGuestToken();

                if (!TextUtils.isEmpty(guestToken)) {
                    LogUtils.d(TAG, "loginForTransferAccount/loginGuest - Success.");

                    createSessionInternal(activity, guestToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                }
                else {
                    getGuestToken(new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            LogUtils.e(TAG, "loginForTransferAccount/loginGuest - Error : %s", response);

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            NcJSONObject data = response.getData();
                            String authnToken = data.optString("authn_token");
                            if (TextUtils.isEmpty(authnToken)) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                                }
                            } else {
                                LogUtils.d(TAG, "loginForTransferAccount/loginGuest - Success. result : %s", response);

                                NcPreference.putGuestToken(authnToken);
                                createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                            }
                        }
                    }, metaData);
                }

                break;
        }
    }

    /**
     * Opens the login web screen and returns its token under plaync_authn_token without logging
     * in. The caller's callback is registered under CallbackHelper's Login id. An internal
     * PLAYNC_LOGIN handler is registered before the screen starts. The screen reports a Boolean
     * success flag first, then either the token String or an Integer error code. Without a login
     * web URL the call fails at once with NOT_SET_SERVER_URL. loginBehavior does not change
     * anything in this method.
     */
    void loginPlaync(final Activity activity, int loginType, final NcCallback callback, final int loginBehavior, final MetaData metaData) {
        if (!isValidLoginWebUrl()) {
            responseLoginUrlError(metaData.getApiDomain(), callback);
            return;
        }

        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                boolean success = (Boolean)params[0];
                // On failure the error code is mapped back through NcError.Error.getError and
                // tagged with this call's API domain.
                if (success) {
                    String authnToken = (String)params[1];

                    if (callback != null) {
                        NcJSONObject result = new NcJSONObject();
                        result.put("plaync_authn_token", authnToken);
                        callback.onCompleted(NcResultBuilder.buildSuccess(result));
                    }
                }
                else {
                    if (callback != null) {
                        int errorCode = (Integer)params[1];
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(errorCode)));
                    }
                }

                return null;
            }
        });

        // Opens the web screen with the caller's login type, a fixed action code, and no provider
        // code or extra params.
        startLoginWeb(activity, loginType, 101, null);
    }

    /**
     * Runs a web login for one provider. withNpLogin decides whether the returned token is traded
     * for a session through login or handed back under authn_token. When withNpLogin fails:
     * LOGIN_BEHAVIOR_CLIENT reports the error to the callback; LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW
     * shows a failure view (none for a user cancel) and never calls the callback; any other
     * behavior does nothing. Without a third-party web URL the call fails at once.
     */
    void loginThirdPartyAuthWeb(final Activity activity, final NcAuthProvider authProvider, final boolean withNpLogin, final NcCallback callback, final int loginBehavior, final MetaData metaData) {
        if (!isValidThirdPartyAuthWebUrl()) {
            responseLoginUrlError(metaData.getApiDomain(), callback);
            return;
        }

        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                boolean success = (Boolean)params[0];
                if (!success) {
                    int errorCode = (Integer) params[1];

                    // A failed web login ends the dialog's running state and closes its progress
                    // spinner if one exists, before the error is handled below.
                    if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
                        NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);

                        if (NcLoginDialogFragment.ShowLoginStatus.progressSpinner != null) {
                            NcLoginDialogFragment.ShowLoginStatus.progressSpinner.dismiss();
                        }
                    }

                    if (withNpLogin) {
                        switch (loginBehavior) {
                            case Constants.LOGIN_BEHAVIOR_CLIENT:
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(errorCode)));
                                }

                                break;
                            case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                if (errorCode != NcError.Error.USER_CANCELED.getErrorCode()) {
                                    DialogUtils.showLoginFailView(activity, errorCode);
                                }

                                break;
                        }
                    }
                    else {
                        // Without the session step, every failure goes to the callback whatever
                        // the behavior value.
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(errorCode)));
                        }
                    }
                }
                else {
                    String authnToken = (String)params[1];
                    // An empty token counts as invalid response data even though the screen
                    // reported success. The call returns early, so neither branch below runs.
                    if (TextUtils.isEmpty(authnToken)) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                        }

                        return null;
                    }

                    if (withNpLogin) {
                        // The overriding onError skips onPreError and passes the raw error JSON to
                        // the callback through NcResultBuilder.build; both listed behaviors take
                        // that same path. Success uses the default onResponse, which records the
                        // login.
                        login(activity, authnToken, authProvider, new LoginSessionListener(callback, metaData) {
                            @Override
                            void onError(NcJSONObject error) {
                                switch (loginBehavior) {
                                    case Constants.LOGIN_BEHAVIOR_CLIENT:
                                    case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.build(null, error));
                                        }

                                        break;
                                }
                            }
                        });
                    }
                    else {
                        NcJSONObject result = new NcJSONObject();
                        result.put("authn_token", authnToken);
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(result));
                        }
                    }
                }
                return null;
            }
        });

        // These defaults apply to any provider code not listed below. Both numbers pass unchanged
        // into startLoginWeb.
        int loginType = 99;
        int actionCode = 199;
        switch (authProvider.getCode()) {
            case "line":
                loginType = 5;
                actionCode = 106;

                break;
            case "twitter":
                loginType = 4;
                actionCode = 105;

                break;
            case "appleid":
                loginType = 6;
                actionCode = 107;

                break;
        }

        // The provider code is also passed, so startLoginWeb puts it in the extras under
        // extra_key_auth_provider_code.
        startLoginWeb(activity, loginType, actionCode, authProvider.getCode(), null);
    }

    /**
     * Full login chosen by provider code. Unlike loginAuthProvider, the web branches here run the
     * session step (loginThirdPartyAuthWeb with withNpLogin true, and loginViaPlaync), guest uses
     * loginViaGuest, and the modules get their LOGIN action rather than the login-and-token
     * action. Each success hands the inner result's data to the callback unchanged; errors go
     * through setCallbackBuildError with this call's API domain. An unknown code gives no
     * callback.
     */
    void loginViaAuthProviderCode(final Activity activity, String authProviderCode, final NcCallback callback, final MetaData metaData) {
        final NcCallback playnCallback = new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaPlaync - Error : %s", result.getError());

                    if (callback != null) {
                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                    }
                }
                else {
                    LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaPlaync - Success. result : %s", result.getData());

                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                    }
                }
            }
        };

        switch (authProviderCode) {
            case "facebook":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                    .callback(Constants.MODULE_FACEBOOK_AUTH_LOGIN, activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.hasError()) {
                                LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaFacebook - Error : %s", result.getError());

                                if (callback != null) {
                                    setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                }
                            }
                            else {
                                LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaFacebook - Success. result : %s" + result.getData());

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                                }
                            }
                        }
                    }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "google":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                    .callback(Constants.MODULE_GOOGLE_AUTH_LOGIN, activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.hasError()) {
                                LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaGoogle - Error : %s", result.getError());

                                if (callback != null) {
                                    setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                }
                            }
                            else {
                                LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaGoogle - Success. result : %s", result.getData());

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                                }
                            }
                        }
                    }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "gamania":
                InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                    .callback(Constants.MODULE_BEANFUN_AUTH_LOGIN, activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.hasError()) {
                                LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaBeanfun - Error : %s", result.getError());

                                if (callback != null) {
                                    setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                }
                            }
                            else {
                                LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaBeanfun - Success. result : %s", result.getData());

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                                }
                            }
                        }
                    }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "twitter":
            case "line":
            case "appleid":
                // NcAuthProvider.get maps the code back to the provider, which
                // loginThirdPartyAuthWeb needs to choose its login type, action code and session
                // provider.
                NcAuthProvider authProvider = NcAuthProvider.get(authProviderCode);

                get().loginThirdPartyAuthWeb(activity, authProvider, true, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaThidpartyAuthWeb - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        }
                        else {
                            LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaThidpartyAuthWeb - Success. result : %s", result.getData());

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                            }
                        }
                    }
                }, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);

                break;
            case "plaync":
                // All three login-web codes use LOGIN_BEHAVIOR_CLIENT, so errors reach
                // playnCallback instead of a failure view.
                loginViaPlaync(activity, 1, playnCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
                break;
            case "np_email":
                loginViaPlaync(activity, 8, playnCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
                break;
            case "np_phone":
                loginViaPlaync(activity, 7, playnCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
                break;
            case "guest":
                get().loginViaGuest(activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaGuest - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        }
                        else {
                            LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaGuest - Success. result : %s", result.getData());

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                            }
                        }
                    }
                }, metaData);

                break;
        }
    }

    /**
     * Guest login. A stored guest token is used at once; otherwise a new token is fetched.
     * guestLoginInternal saves a fetched token only after the login succeeds, in its onPreResponse
     * hook, so a failed login leaves no new token stored.
     */
    void loginViaGuest(final Activity activity, final NcCallback callback, final MetaData metaData) {
        final String guestToken = NcPreference.getGuestToken();
        if (!TextUtils.isEmpty(guestToken)) {
            guestLoginInternal(activity, guestToken, callback, metaData);
            return;
        }

        BaseHttpRequest.Listener requestCallback = new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                String authnToken = data.optString("authn_token");
                // A successful response without authn_token is reported as an error built from
                // that response, and no login is attempted.
                if(TextUtils.isEmpty(authnToken)) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                    }
                }
                else {
                    guestLoginInternal(activity, authnToken, callback, metaData);
                }
            }
        };

        getGuestToken(requestCallback, metaData);
    }

    /**
     * Like loginPlaync, but the web result is traded for a session through login. With
     * LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, a user cancel only resets the dialog's running state and
     * spinner, and other errors show the failure view; neither calls the callback. All of this
     * error handling sits inside the null check, so with a null callback a failure also leaves the
     * dialog state untouched.
     */
    void loginViaPlaync(final Activity activity, int loginType, final NcCallback callback, final int loginBehavior, final MetaData metaData) {
        if (!isValidLoginWebUrl()) {
            responseLoginUrlError(metaData.getApiDomain(), callback);
            return;
        }

        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                boolean success = (Boolean)params[0];
                if (!success) {
                    if (callback != null) {
                        int errorCode = (Integer)params[1];
                        switch (loginBehavior) {
                            case Constants.LOGIN_BEHAVIOR_CLIENT:
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(errorCode)));
                                break;
                            case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                if (errorCode == NcError.Error.USER_CANCELED.getErrorCode()) {
                                    if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
                                        NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);

                                        if (NcLoginDialogFragment.ShowLoginStatus.progressSpinner != null) {
                                            NcLoginDialogFragment.ShowLoginStatus.progressSpinner.dismiss();
                                        }
                                    }
                                }
                                else {
                                    DialogUtils.showLoginFailView(activity, errorCode);
                                }

                                break;
                        }
                    }
                }
                else {
                    String authnToken = (String)params[1];
                    // params[2] carries an optional provider code. When it is null the session is
                    // created as Np; otherwise the code is mapped through NcAuthProvider.get.
                    String provider = (String)params[2];
                    NcAuthProvider authProvider = NcAuthProvider.Np;
                    if (provider != null) {
                        authProvider = NcAuthProvider.get(provider);
                    }

                    // Errors from the session chain skip onPreError and reach the callback as raw
                    // error JSON. Success uses the default onResponse, which records the login and
                    // returns identity fields.
                    login(activity, authnToken, authProvider, new LoginSessionListener(callback, metaData) {
                        @Override
                        void onError(NcJSONObject error) {
                            switch (loginBehavior) {
                                case Constants.LOGIN_BEHAVIOR_CLIENT:
                                case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.build(null, error));
                                    }

                                    break;
                            }
                        }
                    });
                }

                return null;
            }
        });

        startLoginWeb(activity, loginType, 101, null);
    }

    /**
     * Logs out of the stored session and reports only through the NcCallback.
     */
    void logout(NcCallback callback, MetaData metaData) {
        logout(callback, null, metaData);
    }

    /**
     * Reads the stored session now and passes it to the full form.
     */
    void logout(NcCallback callback, BaseHttpRequest.Listener requestCallback, MetaData metaData) {
        logout(callback, requestCallback, NcPreference.getSession(), metaData);
    }

    /**
     * Logs out of the given session. Local state is cleared through logoutInternal, and the
     * NcCallback receives success whatever the server answers; only the raw listener sees a server
     * error. An empty session skips the request, and then the raw listener is never called.
     */
    void logout(final NcCallback callback, final BaseHttpRequest.Listener requestCallback, String session, final MetaData metaData) {
        if (TextUtils.isEmpty(session)) {
            logoutInternal();

            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }

            return;
        }

        BaseHttpRequest request = AuthRequest.logout(session, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                // Even on a server error, local state is cleared and success is reported first.
                // Only then does the listener get the failed response.
                logoutInternal();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }

                if (requestCallback != null) {
                    requestCallback.onError(response);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                logoutInternal();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }

                if (requestCallback != null) {
                    requestCallback.onResponse(response);
                }
            }
        });

        request.execute(metaData);
    }

    /**
     * Form for callers that only want the raw server response; no NcResult is built.
     */
    void logout(BaseHttpRequest.Listener callback, MetaData metaData) {
        logout(null, callback, metaData);
    }

    /**
     * Logs out of the stored session. When that reports, it asks each provider module whose SDK is
     * initialised to log out as well. The callback is called right after the module calls are
     * made, without waiting for their outcome. The logout result passed in is only logged.
     */
    void logoutAll(final Activity activity, final NcCallback callback, final MetaData metaData) {
        mInstance.logout(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                LogUtils.d(TAG, "logoutAll/logout - Success. result : %s", result.getData());

                // Each module is checked separately through checkSdkInitialize, so only
                // initialised modules receive a logout action. Google and Google Play Games are
                // checked independently.
                if (checkSdkInitialize("google")) {
                    googleLogoutInternal(activity, metaData);
                }

                if (checkSdkInitialize("google_play_game")) {
                    googlePlayGameLogoutInternal(activity, metaData);
                }

                if (checkSdkInitialize("facebook")) {
                    facebookLogoutInternal(metaData);
                }

                if (checkSdkInitialize("gamania")) {
                    beanfunLogoutInternal(metaData);
                }

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }
            }
        }, metaData);
    }

    /**
     * Logs out only the three module-backed providers; any other code does nothing. The callback
     * reports success in every case, and the module calls are not awaited.
     */
    void logoutAuthProvider(Activity activity, NcAuthProvider authProvider, NcCallback callback, MetaData metaData) {
        switch (authProvider.getCode()) {
            case "facebook":
                facebookLogoutInternal(metaData);
                break;
            case "google":
                googleLogoutInternal(activity, metaData);
                break;
            case "gamania":
                beanfunLogoutInternal(metaData);
                break;
        }

        if(callback != null){
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    /**
     * Second step of an account move. It needs a stored session and a mCreatedSessionInfo whose
     * game_account_id equals the target, otherwise it fails with SESSION_NOT_CREATED. It starts a
     * move under the current session, then finishes it under the created session with the returned
     * token_secret and token_id. Afterwards the old user is removed, local state is logged out,
     * and the created session is logged in under the provider saved by createSessionInternal.
     */
    void moveGameAccountId(final String targetGameAccountId, final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // For example, with mCreatedSessionInfo holding game_account_id 42, a target of 42 passes.
        // A target of 43, an empty target, or no prior createSession all fail here without a
        // request.
        if (mCreatedSessionInfo == null || TextUtils.isEmpty(targetGameAccountId)
                || !TextUtils.equals(targetGameAccountId, mCreatedSessionInfo.optString("game_account_id"))) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.SESSION_NOT_CREATED));
            }

            return;
        }

        startMovingGameAccountIdInternal(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback == null) {
                    return;
                }
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
            }

            @Override
            public void onResponse(HttpResponse response) {
                // The start step's token_id and token_secret are passed to the finish step in
                // secret-then-id order. The finish runs under the created session, not the current
                // one.
                String session = response.getData().optString("token_id");
                String sessionSecret = response.getData().optString("token_secret");

                NcJSONObject result = new NcJSONObject();
                result.put("token_id", session);
                result.put("token_secret", sessionSecret);

                finishMovingGameAccountIdInternal(sessionSecret, session, mCreatedSessionInfo.optString("session"),
                        new BaseHttpRequest.Listener() {
                            private void onSuccessResponse(String targetGameAccountId) {
                                NcJSONObject result = new NcJSONObject();
                                result.put("game_account_id", targetGameAccountId);

                                // The user id and provider code are read before logoutInternal
                                // runs, so they refer to the account being left. A guest's stored
                                // token is dropped only when the old provider was guest.
                                NcPreference.removeUser(NcPreference.getUserId());

                                if (TextUtils.equals(NcPreference.getAuthProviderCode(), NcAuthProvider.Guest.getCode())) {
                                    removeGuestToken();
                                }

                                logoutInternal();
                                // The created session's data is stamped with the target id and
                                // then logged in under the provider saved during
                                // loginForTransferAccount.
                                mCreatedSessionInfo.put("game_account_id", targetGameAccountId);
                                loginInternal(NcPreference.getTempTransferAccountAuthProviderCode(), mCreatedSessionInfo);
                                // Cleared after use, so repeating moveGameAccountId without a new
                                // createSession fails with SESSION_NOT_CREATED.
                                mCreatedSessionInfo = null;

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result));
                                }
                            }

                            @Override
                            public void onError(HttpResponse response) {
                                int errorCode = response.getError().optInt("error");
                                // At the finish step a session error becomes
                                // MOVE_ACCOUNT_INVALID_SESSION instead of the server's own error.
                                // IDENTICAL_USER is handled as success, using the requested target
                                // id since the error carries none.
                                if (isSessionError(errorCode)) {
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.MOVE_ACCOUNT_INVALID_SESSION));
                                    }
                                }
                                else if (errorCode == NcError.NP.IDENTICAL_USER) {
                                    onSuccessResponse(targetGameAccountId);
                                }
                                else {
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                                    }
                                }
                            }

                            @Override
                            public void onResponse(HttpResponse response) {
                                // On a real response the target id comes from the server, which
                                // can differ from the requested one passed to onSuccessResponse on
                                // the IDENTICAL_USER path.
                                String targetGameAccountId = response.getData().optString("game_account_id");
                                onSuccessResponse(targetGameAccountId);
                            }
                        }, metaData);
            }
        }, metaData);
    }

    /**
     * Finishes a move with a transfer code from createTransferCode. The code goes as token_secret,
     * with no token_id, under the current session. The local game account id is then updated from
     * the response. Without a stored session the request is not sent.
     */
    void moveGameAccountIdByTransferCode(String transferCode, final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        BaseHttpRequest.Listener requestCallback = new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                String gameAccountId = response.getData().optString("game_account_id");
                NcJSONObject data = new NcJSONObject();
                data.put("game_account_id", gameAccountId);
                get().updateGameAccountId(gameAccountId);
                // updateGameAccountId runs before the callback, so the caller already sees the new
                // id when it is notified.
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        };

        finishMovingGameAccountIdInternal(transferCode, null, session, requestCallback, metaData);
    }

    /**
     * Requests an OAuth2 token with an app-type access token, the app id and a fixed grant_type.
     * Both outcomes go raw to the listener, without checkSessionError.
     */
    void oauthToken(BaseHttpRequest.Listener callback, MetaData metaData) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        NcJSONObject queryString = new NcJSONObject();
        queryString.put("grant_type", 2);
        queryString.put("app_id", NcPlatformSdk.getAppIdInternal());
        NcHttpRequest request = new NcHttpRequest(1, "/oauth2/v1.0/token", queryString, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onError(response);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });

        request.execute(metaData);
    }

    /**
     * Attaches a provider token to the current session. The session id is part of the URL path: a
     * session s1 gives /sessions/v1.0/s1/access_token. On failure the original response, not the
     * one handed back by checkSessionError, is forwarded.
     */
    void putAccessTokenByProvider(String accessToken, NcAuthProvider provider, BaseHttpRequest.Listener callback, final MetaData metaData) {
        final String session = NcPreference.getSession();
        String url = String.format("/sessions/v1.0/%s/access_token", session);
        NcJSONObject queryString = new NcJSONObject();
        queryString.put("auth_provider_code", provider.getCode());
        queryString.put("authn_token", accessToken);

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest request = new NcHttpRequest(2, url, queryString, token, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(final HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse sessionResponse) {
                        if (callback != null) {
                            callback.onError(response);
                        }
                    }
                }, metaData);
            }
        });

        request.execute(metaData);
    }

    /**
     * Returns NcPreference's result of removing the stored guest token.
     */
    boolean removeGuestToken() {
        return NcPreference.removeGuestToken();
    }

    /**
     * Shows the integrated login dialog. An existing fragment is reused, so while one is held the
     * new provider list and flags are ignored. The callback is registered under CallbackHelper's
     * Login id. The close listener is replaced on every call and reports USER_CANCELED only when
     * the fragment says it was cancelled.
     */
    void showLogin(final Activity activity, List<String> authProviders, boolean msdkCi, boolean handle, final NcCallback callback, MetaData metaData) {
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);

        if (mLoginDialogFragment == null) {
            mLoginDialogFragment = NcLoginDialogFragment.newInstance(authProviders, msdkCi, handle, metaData);
        }

        FragmentManager fm = activity.getFragmentManager();
        mLoginDialogFragment.setOnCloseListener(new NcLoginDialogFragment.OnCloseListener() {

            @Override
            public void onClose() {
                // 사용자가 뒤로가기를 누를 경우 처리
                if (mLoginDialogFragment != null && mLoginDialogFragment.isCancelled()) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED));
                    }
                }

                // Nulling the field on close lets the next showLogin build a new fragment with the
                // latest arguments.
                if (mLoginDialogFragment != null) {
                    mLoginDialogFragment = null;
                }

            }
        });

        // isAdded stops the same fragment from being shown twice, for example when showLogin is
        // called again while the dialog is open.
        if (!mLoginDialogFragment.isAdded()) {
            mLoginDialogFragment.show(fm, "nc_dialog_fragment_key");
        }
        else {
            LogUtils.e(TAG, "LoginDialogFragment is already added.");
        }
    }

    /**
     * Checks the stored session first, then shows the simple login once verification reports,
     * whatever the result. Verification only refreshes the stored user fields that the simple
     * login reads.
     */
    void showSimpleLoginWithVerifySession(final Activity activity, final List<String> authProviders, final boolean msdkCi, final boolean handle, final NcCallback callback, final MetaData metaData) {
        LogUtils.d(TAG, "userList : %s", NcPreference.getUserList());
        verifySession(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                showSimpleLogin(activity, authProviders, msdkCi, handle, callback, metaData);
            }
        }, metaData);
    }

    /**
     * Fetches details of the stored session. It stores the non-empty user fields in NcPreference,
     * and sets mExternalAccountName and the provider code from external_account. It returns
     * user_id or game_account_id, chosen by isBasedOnUserId, plus user_name and login_name.
     * Without a stored session the local logout path reports instead.
     */
    void verifySession(final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // UrlFormatWithSession receives the %s pattern rather than a formatted path, unlike
        // putAccessTokenByProvider, which formats the session in itself.
        NcHttpRequest.UrlFormatWithSession urlFormat = new NcHttpRequest.UrlFormatWithSession("/sessions/v1.0/%s");
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest request = new NcHttpRequest(0, urlFormat, null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }

            @Override
            public void onResponse(HttpResponse response) {
                String userId = response.getData().optString("user_id");
                String gameAccountId = response.getData().optString("game_account_id");
                String userName = response.getData().optString("user_name");
                String loginName = response.getData().optString("login_name");

                // Each field is written only when non-empty, so a response missing a field keeps
                // the value already stored.
                if (!TextUtils.isEmpty(userId)) {
                    NcPreference.putUserId(userId);
                }

                if (!TextUtils.isEmpty(gameAccountId)) {
                    NcPreference.putGameAccountId(gameAccountId);
                }

                if (!TextUtils.isEmpty(userName)) {
                    NcPreference.putUserName(userName);
                }

                if (!TextUtils.isEmpty(loginName)) {
                    NcPreference.putLoginName(loginName);
                }

                JSONObject externalAccount = response.getData().optJSONObject("external_account");
                if (externalAccount != null) {
                    String authProviderCode = externalAccount.optString("auth_provider_code");
                    mExternalAccountName = externalAccount.optString("external_account_name");

                    // An external account without a provider code is stored under a fixed default
                    // provider constant. When external_account itself is absent, the stored
                    // provider code is left unchanged.
                    if (TextUtils.isEmpty(authProviderCode)) {
                        authProviderCode = NcAuthProvider.Plaync.getCode();
                    }
                    NcPreference.putAuthProviderCode(authProviderCode);
                }

                if (callback != null) {
                    NcJSONObject result = new NcJSONObject();
                    if (NcEnvironment.get().isBasedOnUserId()) {
                        result.put("user_id", userId);
                    }
                    else {
                        result.put("game_account_id", gameAccountId);
                    }

                    result.put("user_name", userName);
                    result.put("login_name", loginName);

                    callback.onCompleted(NcResultBuilder.buildSuccess(result));
                }
            }
        });

        request.execute(metaData);
    }

    /**
     * Checks the saved session of one stored user. A SESSION_PERSISTENT error triggers a refresh
     * with the session secret and a recursive retry with the new pair. On success the data, with
     * the session pair added, is saved and logged in under the given provider code. A refresh that
     * returns empty values stops at the INVALID_PARAMETER check of the retry, so the recursion
     * ends.
     */
    void verifySessionForSimpleLogin(final String authProviderCode, final String session, final String sessionSecret, final NcCallback callback, final MetaData metaData) {
        LogUtils.d(TAG, "verifySessionForSimpleLogin");

        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(sessionSecret)) {
            LogUtils.d(TAG, "session or sessionSecret is null");
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        NcHttpRequest.UrlFormatWithSession urlFormat = new NcHttpRequest.UrlFormatWithSession("/sessions/v1.0/%s");
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest request = new NcHttpRequest(0, urlFormat, null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                int errorCode = response.getError().optInt("error");
                if (errorCode == NcError.NP.SESSION_PERSISTENT) { // 3325 Session이 만료되어 신규 Session을 발급받음.
                    // The refresh uses the same secret that was checked for emptiness at entry. A
                    // refresh failure ends the flow with that response's error.
                    BaseHttpRequest request = AuthRequest.refreshSession(session, sessionSecret, new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            String refreshSession = response.getData().optString("session");
                            String refreshSessionSecret = response.getData().optString("session_secret");
                            verifySessionForSimpleLogin(authProviderCode, refreshSession, refreshSessionSecret, callback, metaData);
                        }
                    });
                    request.execute(metaData);
                } else {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                    }
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                // The session pair is added to the response data, so saveUser and loginInternal
                // receive it together with the user fields; the callback also sees it.
                data.put("session", session);
                data.put("session_secret", sessionSecret);
                saveUser(data);
                loginInternal(authProviderCode, data);
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        });

        request.execute(metaData);
    }

    /*-*************************************************************
     * Private Method
     ***************************************************************/
    private void appleLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_APPLE_AUTH).callback(Constants.MODULE_APPLE_AUTH_LOGOUT, null, metaData);
    }

    /**
     * Asks the module to log out and only logs the outcome; no caller is notified.
     */
    private void beanfunLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get()
            .getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
            .callback(Constants.MODULE_BEANFUN_AUTH_LOGOUT, new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.hasError()) {
                        LogUtils.e(TAG, "logoutAll/beanfunLogout - Error : %s", result.getError());
                    }
                    else {
                        LogUtils.d(TAG, "logoutAll/beanfunLogout - Success. result : %s", result.getData());
                    }
                }
            }, metaData);
    }

    /**
     * Sends either a signup (type MARKET_POLICY_FOR_NEW_ACCOUNT) or a market-policy agreement,
     * with the policy session and extra params such as guardian_token. A NEED_GUARDIAN_AGREEMENT
     * error with a guardian session opens the guardian flow, which calls back into this method. A
     * signup success restarts login as NpAccount with the returned token. An agreement success
     * goes straight to loginFinish with the existing session pair.
     */
    private void checkMarketPolicy(final LoginSessionInfo loginSessionInfo, final LoginSessionListener loginSessionListener, HashMap<String, String> params, final PolicyOpenListener policyOpenListener) {
        BaseHttpRequest request;
        if (loginSessionInfo.getType() == LoginSessionInfo.MARKET_POLICY_FOR_NEW_ACCOUNT) {
            request = UserRequest.signup(loginSessionInfo.getPolicySession(), params, new BaseHttpRequest.Listener() {
                @Override
                public void onError(HttpResponse response) {
                    int errorCode = response.getError().optInt("error");
                    String guardianSession = response.getError().optString("guardian_session");
                    // Both conditions must hold. A guardian error without a guardian session, or
                    // any other error, goes back as a server error.
                    if (errorCode == NcError.NP.NEED_GUARDIAN_AGREEMENT && !TextUtils.isEmpty(guardianSession)) {  // 가디언 창 표시
                        LogUtils.d(TAG, "guardianSession received");
                        showGuardian(loginSessionInfo, guardianSession, loginSessionListener, policyOpenListener);
                    }
                    else {
                        loginSessionListener.onNpError(response);
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    String loginToken = response.getData().optString("login_token");
                    if(!TextUtils.isEmpty(loginToken)){
                        LogUtils.d(TAG, "loginToken received");
                        loginSessionInfo.setAuthProvider(NcAuthProvider.NpAccount);
                        // The restart uses the login overload without a PolicyOpenListener. The
                        // same LoginSessionInfo is reused, so its activity carries over.
                        login(loginSessionInfo.getActivity(), loginToken, loginSessionInfo.getAuthProvider(), loginSessionListener);
                    }
                    else{
                        loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                    }
                }
            });
        }
        else {
            request = UserRequest.agreementsMarketPolicies(loginSessionInfo.getPolicySession(), params, new BaseHttpRequest.Listener() {
                @Override
                public void onError(HttpResponse response) {
                    int errorCode = response.getError().optInt("error");
                    String guardianSession = response.getError().optString("guardian_session");
                    if (errorCode == NcError.NP.NEED_GUARDIAN_AGREEMENT && !TextUtils.isEmpty(guardianSession)) {  // 가디언 창 표시
                        LogUtils.d(TAG, "guardianSession received");
                        showGuardian(loginSessionInfo, guardianSession, loginSessionListener, policyOpenListener);
                    }
                    else {
                        loginSessionListener.onNpError(response);
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    loginFinish(loginSessionInfo, loginSessionListener, policyOpenListener);
                }
            });
        }

        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Final step of loginForTransferAccount. It creates the target session through createSession
     * and compares its game_account_id with the current one: equal ids fail with
     * GAME_ACCOUNT_ID_ARE_THE_SAME; otherwise the target provider code is saved for
     * moveGameAccountId and the target's identity is returned. For example, current 100 and target
     * 200 succeed with game_account_id 200.
     */
    private void createSessionInternal(final Activity activity, String playnAuthnToken, final String targetAuthProviderCode, final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
        get().createSession(activity, playnAuthnToken, NcAuthProvider.get(targetAuthProviderCode), new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    LogUtils.e(TAG, "loginForTransferAccount/createSessionInternal - Error : %s", result.getError());

                    if (callback != null) {
                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                    }
                }
                else {
                    LogUtils.d(TAG, "loginForTransferAccount/createSessionInternal - Success. result : %s", result.getData());

                    JSONObject data = result.getData();
                    String gameAccountId = data.optString("game_account_id");
                    String loginName = data.optString("login_name");
                    String userName = data.optString("user_name");

                    // optString never returns null, so this check only fails when
                    // currentGameAccountId is null. An empty target id still passes and is
                    // compared as "".
                    if (currentGameAccountId != null && gameAccountId != null) {
                        if (currentGameAccountId.equals(gameAccountId)) {
                            if (callback != null) {
                                String msg = "The gameAccountId of the account transform is the same.";
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.GAME_ACCOUNT_ID_ARE_THE_SAME.getErrorCode(), msg));
                            }

                            return;
                        }

                        // Saved here so moveGameAccountId can log in the created session under the
                        // right provider after the move.
                        NcPreference.putTempTransferAccountAuthProviderCode(targetAuthProviderCode);

                        if (callback != null) {
                            NcJSONObject resultData = new NcJSONObject();
                            resultData.put("game_account_id", gameAccountId);
                            resultData.put("user_name", userName);
                            resultData.put("login_name", loginName);
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    }
                    else {
                        if (callback != null) {
                            String msg = "The value of the current gameAccountId or target gameAccountId does not exist.";
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.GAME_ACCOUNT_ID_NOT_FOUND.getErrorCode(), msg));
                        }
                    }
                }
            }
        }, metaData);
    }

    /**
     * dismissAllowingStateLoss lets the dialog close without throwing even after the activity's
     * state is saved. Nulling the field lets the next show build a new fragment.
     */
    private void dismissIntegratedLoginSelect() {
        if (mLoginDialogFragment != null) {
            mLoginDialogFragment.dismissAllowingStateLoss();
            mLoginDialogFragment = null;
        }
    }

    /**
     * Same rule as dismissIntegratedLoginSelect, for the simple login dialog.
     */
    private void dismissSimpleLogin() {
        if (mSimpleLoginDialogFragment != null) {
            mSimpleLoginDialogFragment.dismissAllowingStateLoss();
            mSimpleLoginDialogFragment = null;
        }
    }

    private void facebookLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH).callback(Constants.MODULE_FACEBOOK_AUTH_LOGOUT, null, metaData);
    }

    /**
     * Completes a move under the given session. token_id is sent only when non-empty, which is how
     * the transfer-code path (null id) differs from moveGameAccountId. Responses are forwarded
     * raw, without checkSessionError, so callers handle session errors themselves.
     */
    private void finishMovingGameAccountIdInternal(String tokenSecret, String tokenId, String session, final BaseHttpRequest.Listener callback, final MetaData metaData) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject queryString = new NcJSONObject();
        queryString.put("token_secret", tokenSecret);
        if (!TextUtils.isEmpty(tokenId)) {
            queryString.put("token_id", tokenId);
        }
        NcHttpRequest request = new NcHttpRequest(1, "/users/v1.0/me/game_accounts/move;end", queryString, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onError(response);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });

        request.execute(metaData);
    }

    private void getAppleAuthnTokenInternal(final Activity activity, final String targetAuthProviderCode, final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_APPLE_AUTH)
            .callback(Constants.MODULE_APPLE_AUTH_GET_APPLE_AUTHN_TOKEN, new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.hasError()) {
                        LogUtils.e(TAG, "loginForTransferAccount/getAppleAuthnToken - Error: %s", result.getError());

                        if (callback != null) {
                            setCallbackBuildError(metaData.getApiDomain(), result, callback);
                        }
                    } else {
                        LogUtils.d(TAG, "loginForTransferAccount/getAppleAuthnToken - Success. result: %s", result.getData());

                        String appleAuthnToken = result.getData().optString("authn_token");
                        createSessionInternal(activity, appleAuthnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                    }
                }
            }, metaData);
    }

    /**
     * Fetches this module's authn_token after its login succeeded and continues to
     * createSessionInternal. Unlike the Facebook and Google versions, the activity is not passed
     * to the module.
     */
    private void getBeanfunAuthnTokenInternal(final Activity activity, final String targetAuthProviderCode, final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                .callback(Constants.MODULE_BEANFUN_AUTH_GET_BEANFUN_AUTHN_TOKEN, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/getBeanfunAuthnToken - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        }
                        else {
                            LogUtils.d(TAG, "loginForTransferAccount/getBeanfunAuthnToken - Success. result : %s", result.getData());

                            String beanfunAuthnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, beanfunAuthnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, metaData);
    }

    /**
     * Second Facebook module call of the transfer flow. It fetches authn_token after the login
     * step and hands it to createSessionInternal with the captured current account id.
     */
    private void getFacebookAuthnTokenInternal(final Activity activity, final String targetAuthProviderCode, final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                .callback(Constants.MODULE_FACEBOOK_AUTH_GET_FACEBOOK_AUTHN_TOKEN, activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/getFacebookAuthnToken - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        }
                        else {
                            LogUtils.d(TAG, "loginForTransferAccount/getFacebookAuthnToken - Success. result : %s", result.getData());

                            String facebookAuthnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, facebookAuthnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, metaData);
    }

    /**
     * Second Google module call of the transfer flow. optString passes an empty token along when
     * the key is missing, and the session request then decides.
     */
    private void getGoogleAuthnTokenInternal(final Activity activity, final String targetAuthProviderCode, final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                .callback(Constants.MODULE_GOOGLE_AUTH_GET_GOOGLE_AUTHN_TOKEN, activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/getGoogleAuthnToken - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        }
                        else {
                            LogUtils.d(TAG, "loginForTransferAccount/getGoogleAuthnToken - Success. result : %s", result.getData());

                            String googleAuthnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, googleAuthnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, metaData);
    }

    private void getGuestToken(BaseHttpRequest.Listener callback) {
        getGuestToken(callback, null);
    }

    /**
     * Requests a new guest token with an app-type access token and the app id. The listener
     * receives the raw response, from which callers read authn_token. A null MetaData is passed
     * straight to execute.
     */
    private void getGuestToken(BaseHttpRequest.Listener callback, MetaData metaData) {
        NcJSONObject requestParam = new NcJSONObject();
        requestParam.put("app_id", NcPlatformSdk.getAppIdInternal());
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        NcHttpRequest httpRequest = new NcHttpRequest(1, "/sessions/v1.0/guest_token", requestParam, accessToken, callback);
        httpRequest.execute(metaData);
    }

    private void getTwitterAuthnTokenInternal(final Activity activity, final String targetAuthProviderCode, final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_TWITTER_AUTH)
                .callback(Constants.MODULE_TWITTER_AUTH_GET_TWITTER_AUTHN_TOKEN, activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/getTwitterAuthnToken - Error : %s", result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        }
                        else {
                            LogUtils.d(TAG, "loginForTransferAccount/getTwitterAuthnToken - Success. result : %s", result.getData());

                            String twitterAuthnToken = result.getData().optString("authn_token");
                            createSessionInternal(activity, twitterAuthnToken, targetAuthProviderCode, currentGameAccountId, callback, metaData);
                        }
                    }
                }, metaData);
    }

    /**
     * Both Google logouts go to the MODULE_GOOGLE_AUTH module with different actions and no result
     * callback.
     */
    private void googleLogoutInternal(Activity activity, MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH).callback(Constants.MODULE_GOOGLE_AUTH_LOGOUT, activity, null, metaData);
    }

    private void googlePlayGameLogoutInternal(Activity activity, MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH).callback(Constants.MODULE_GOOGLE_PLAY_GAME_LOGOUT, activity, null, metaData);
    }

    /**
     * Guest login with two hooks. Errors that mean the guest's account or external link is
     * missing, or already exists, remove the stored guest token and guest user, so the next guest
     * login fetches a new token. A successful login saves the token when it differs from the
     * stored one.
     */
    private void guestLoginInternal(Activity activity, final String guestToken, NcCallback callback, MetaData metaData) {
        login(activity, guestToken, NcAuthProvider.Guest, new LoginSessionListener(callback, metaData) {
            @Override
            protected void onPreError(NcJSONObject error) {
                int errorCode = error.optInt("error");
                if (errorCode == NcError.NP.EXTERNAL_ASSOCIATION_NOT_FOUND
                        || errorCode == NcError.NP.EXTERNAL_ASSOCIATION_EXISTS
                        || errorCode == NcError.NP.ACCOUNT_NOT_FOUND) {
                    NcPreference.removeGuestToken();
                    NcPreference.removeGuestUser();
                }
            }

            @Override
            protected void onPreResponse(HttpResponse response) {
                // The token is written only when it differs, which covers a newly fetched token
                // and skips the write when the stored one was reused.
                if (!TextUtils.equals(guestToken, NcPreference.getGuestToken())) {
                    NcPreference.putGuestToken(guestToken);
                }
            }
        });
    }

    private boolean isValidLoginWebUrl() {
        return !TextUtils.isEmpty(NcEnvironment.get().getLoginWebUrl());
    }

    private boolean isValidThirdPartyAuthWebUrl() {
        return !TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl());
    }

    private void lineLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_LINE_AUTH).callback(Constants.MODULE_LINE_AUTH_LOGOUT, null, metaData);
    }

    /**
     * Completes a login session. A response with next_step is treated as an unsupported policy
     * step (NOT_IMPLEMENTATION_POLICY). Otherwise, for the simple-login domain,
     * user_credential_code is required; when it equals the NpPhone code, the credential's
     * display_name is fetched and merged in before success. Any failure in that extra step first
     * logs out the session just created, then reports the error.
     */
    private void loginFinish(final LoginSessionInfo loginSessionInfo, final LoginSessionListener loginSessionListener, final PolicyOpenListener policyOpenListener) {
        LogUtils.d(TAG, "call loginFinish");
        BaseHttpRequest request = AuthRequest.loginFinish(loginSessionInfo.getLoginSession(), loginSessionInfo.getLoginSessionId(), new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "loginFinish onError : %s", response);
                loginSessionListener.onNpError(response);
            }

            @Override
            public void onResponse(final HttpResponse httpResponse) {
                LogUtils.d(TAG, "loginFinish onResponse : %s", httpResponse);
                // org.json's isNull is true both when next_step is missing and when it is JSON
                // null, and both mean the login is complete.
                if (httpResponse.getData().isNull("next_step")) {
                    final String session = httpResponse.getData().optString("session");
                    if(loginSessionListener.getMetaData().getApiDomain() == NcDomain.NcAuth_ShowSimpleLogin.getCode()){
                        String user_credential_code;
                        try {
                            user_credential_code = httpResponse.getData().getString("user_credential_code");
                        }
                        catch (JSONException e) {
                            // The session already exists at this point, so it is logged out before
                            // the error is reported; logout's callback always reports success,
                            // which then triggers the error path.
                            logout(new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                                }
                            }, null, session, loginSessionListener.getMetaData());
                            return;
                        }

                        if (user_credential_code.equals(NcAuthProvider.NpPhone.getCode())) {
                            // A phone credential needs a second request under the new session to
                            // get the display name; other credential codes fall through to the
                            // normal success below.
                            AuthRequest.getUserCredential(session, user_credential_code, new BaseHttpRequest.Listener() {
                                @Override
                                public void onError(final HttpResponse response) {
                                    logout(new NcCallback() {
                                        @Override
                                        public void onCompleted(NcResult result) {
                                            loginSessionListener.onNpError(response);
                                        }
                                    }, null, session, loginSessionListener.getMetaData());
                                }

                                @Override
                                public void onResponse(HttpResponse response) {
                                    // The outer loginFinish response is reused as the result body,
                                    // so the listener still gets the session and user fields, plus
                                    // display_name and user_credential_code.
                                    NcJSONObject jsonBody = httpResponse.getData();
                                    String display_name;
                                    try {
                                        display_name = response.getData().getString("display_name");
                                        jsonBody.put("display_name", display_name);
                                    }
                                    catch (JSONException e) {
                                        logout(new NcCallback() {
                                            @Override
                                            public void onCompleted(NcResult result) {
                                                loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                                            }
                                        }, null, session, loginSessionListener.getMetaData());
                                        return;
                                    }

                                    jsonBody.put("user_credential_code", user_credential_code);
                                    httpResponse.setData(jsonBody);
                                    loginSessionListener.onResponse(loginSessionInfo.getAuthProvider().getCode(), httpResponse);
                                }
                            }).execute(loginSessionListener.getMetaData());
                            return;
                        }
                    }
                    loginSessionListener.onResponse(loginSessionInfo.getAuthProvider().getCode(), httpResponse);
                }
                else {
                    loginSessionListener.onGeneralError(NcError.Error.NOT_IMPLEMENTATION_POLICY);
                }
            }
        });
        request.execute(loginSessionListener.getMetaData());
    }

    private void putSmsAgreement(boolean agree, String cellPhoneNo, final MetaData metaData) {
        final String session = NcPreference.getSession();
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject queryString = new NcJSONObject();
        queryString.put("mobile_phone_number", cellPhoneNo);
        queryString.put("opt_in_sms", agree ? 1 : 0);

        NcHttpRequest request = new NcHttpRequest(2, "/account/v1.0/my/contacts/sms_optin", queryString, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, null, metaData);
            }

            @Override
            public void onResponse(HttpResponse response) {
            }
        });

        request.execute(metaData);

        NcPreference.putSmsAgreementSentToServer(true);
    }

    /**
     * Shared by the login-web and third-party web checks, so both failures carry the same message
     * and NOT_SET_SERVER_URL code.
     */
    private void responseLoginUrlError(int apiDomain, NcCallback callback) {
        String msg = "Login web url is not set. Please call 'NcPlatformSdk.setAddress()'.";
        LogUtils.e(TAG, msg);

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.NOT_SET_SERVER_URL, msg));
        }
    }

    /**
     * Fetches guardian policies and reads age_limit from the first one. It registers the
     * SHOW_GUARDIAN internal callback, shows GuardianDialog and notifies the PolicyOpenListener. A
     * guardian token from the dialog goes back through checkMarketPolicy as guardian_token; a
     * failure carries an NcError.Error in params[1] and ends the login.
     */
    private void showGuardian(final LoginSessionInfo loginSessionInfo, final String guardianSession, final LoginSessionListener loginSessionListener, final PolicyOpenListener policyOpenListener) {
        LogUtils.d(TAG, "showGuardian");
        BaseHttpRequest request = GuardianRequest.getPolicies(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "showGuardian onError : %s", response);
                loginSessionListener.onNpError(response);
            }

            @Override
            public void onResponse(HttpResponse response) {
                LogUtils.d(TAG, "onResponse : %s", response);
                String ageLimit = null;
                JSONArray jsonArray;
                try {
                    // getJSONArray throws when policies is missing. The catch then leaves ageLimit
                    // null, which falls into the INVALID_RESPONSE_DATA branch below, as does an
                    // empty list.
                    jsonArray = response.getData().getJSONArray("policies");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject policy = jsonArray.getJSONObject(0);
                        ageLimit = policy.optString("age_limit");
                    }
                }
                catch(JSONException e) {
                    LogUtils.e(TAG, "JSONException : ", e);
                }

                if(!TextUtils.isEmpty(ageLimit)) {
                    InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, new InternalCallback() {
                        @Override
                        public Object callback(Object... params) {
                            // The dialog reports a Boolean flag first; params[1] is the token
                            // String on success and an NcError.Error on failure.
                            boolean isSuccess = (Boolean) params[0];
                            if (isSuccess) {
                                String guardianToken = (String) params[1];
                                HashMap<String, String> params2 = new HashMap<>();
                                params2.put("guardian_token", guardianToken);
                                checkMarketPolicy(loginSessionInfo, loginSessionListener, params2, policyOpenListener);
                            }
                            else {
                                NcError.Error error = (NcError.Error) params[1];

                                NcJSONObject resultData = new NcJSONObject();
                                resultData.put("error", error.getErrorCode());
                                loginSessionListener.onGeneralError(error);
                            }
                            return null;
                        }
                    });

                    // The dialog is built on the activity stored in the LoginSessionInfo and uses
                    // the listener's MetaData.
                    GuardianDialog.build(loginSessionInfo.getActivity(), guardianSession, ageLimit, loginSessionListener.getMetaData()).show();
                    if (policyOpenListener != null) {
                        policyOpenListener.onOpen();
                    }
                }
                else {
                    loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                }
            }
        });

        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Falls back to the full login dialog when no users are stored. Otherwise it shows the simple
     * login fragment, reused if one is held. Its events either switch to the full dialog, return
     * identity fields, return an error, or report USER_CANCELED on a cancelled close, and every
     * event dismisses the simple dialog.
     */
    private void showSimpleLogin(final Activity activity, final List<String> authProviders, final boolean msdkCi, final boolean handle, final NcCallback callback, final MetaData metaData) {
        // With no stored accounts there is nothing to pick from, so the full provider list is
        // shown instead.
        if (getUserListSize() < 1) {
            showLogin(activity, authProviders, msdkCi, handle, callback, metaData);
            return;
        }

        if (mSimpleLoginDialogFragment == null) {
            mSimpleLoginDialogFragment = NcSimpleLoginDialogFragment.newInstance(authProviders, msdkCi, handle, metaData);
        }

        FragmentManager fm = activity.getFragmentManager();
        mSimpleLoginDialogFragment.setOnEventListener(new NcSimpleLoginDialogFragment.OnEventListener() {
            @Override
            public void onAddAccountButton() {
                // The full dialog is requested before the simple one is dismissed; both use the
                // same activity, providers and callback.
                showLogin(activity, authProviders, msdkCi, handle, callback, metaData);
                dismissSimpleLogin();
            }

            @Override
            public void onCallbackComplete(NcResult result) {
                // A success returns user_id or game_account_id, chosen by isBasedOnUserId, plus
                // login_name and user_name, matching the shape of the other login results.
                if (result.isSucceed()) {
                    NcJSONObject ncJSONObject = new NcJSONObject();
                    if (NcEnvironment.get().isBasedOnUserId()){
                        ncJSONObject.put("user_id", result.getData().optString("user_id"));
                    } else {
                        ncJSONObject.put("game_account_id", result.getData().optString("game_account_id"));
                    }
                    ncJSONObject.put("login_name", result.getData().optString("login_name"));
                    ncJSONObject.put("user_name", result.getData().optString("user_name"));

                    if (callback != null){
                        callback.onCompleted(NcResultBuilder.buildSuccess(ncJSONObject));
                    }
                }
                else {
                    if (callback != null) {
                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                    }
                }

                dismissSimpleLogin();
            }

            @Override
            public void onClose() {
                // 사용자가 뒤로가기를 누를 경우 처리
                if (mSimpleLoginDialogFragment != null && mSimpleLoginDialogFragment.isCancelled()) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED));
                    }
                }

                dismissSimpleLogin();
            }
        });

        // isAdded stops the held fragment from being shown twice; a repeated call only logs.
        if (!mSimpleLoginDialogFragment.isAdded()) {
            mSimpleLoginDialogFragment.show(fm, "nc_simple_login_dialog_fragment_key");
        }
        else {
            LogUtils.e(TAG, "SimpleLoginDialogFragment is already added.");
        }
    }

    /**
     * Puts the login type and action code into the extras. The provider code is added only when
     * non-empty, and the params only when non-null and non-empty. It then opens NcWebViewFragment
     * through Utils.startNcActivity.
     */
    private void startLoginWeb(Activity activity, int loginType, int actionCode, String providerCode, HashMap<String, String> params) {
        Bundle extras = new Bundle();
        extras.putInt("extra_action", loginType);
        extras.putInt("action_code", actionCode);
        if (!TextUtils.isEmpty(providerCode)) {
            extras.putString("extra_key_auth_provider_code", providerCode);
        }

        if (params != null && params.size() > 0) {
            extras.putSerializable("extra_params", params);
        }

        Utils.startNcActivity(activity, NcWebViewFragment.class, extras);
    }

    /**
     * Form without a provider code, used by the login-web flows.
     */
    private void startLoginWeb(Activity activity, int loginType, int actionCode, HashMap<String, String> params) {
        startLoginWeb(activity, loginType, actionCode, null, params);
    }

    /**
     * Starts a move under the stored session and forwards the raw response; errors pass through
     * checkSessionError first. createTransferCode and moveGameAccountId both call it and read
     * token_secret, plus token_id, from the response.
     */
    private void startMovingGameAccountIdInternal(final BaseHttpRequest.Listener requestCallback, final MetaData metaData) {
        final String session = NcPreference.getSession();

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcHttpRequest request = new NcHttpRequest(1, "/users/v1.0/me/game_accounts/move;start", null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (requestCallback != null) {
                    requestCallback.onResponse(response);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (requestCallback != null) {
                            requestCallback.onError(response);
                        }
                    }
                }, metaData);
            }
        });

        request.execute(metaData);
    }

    private void twitterLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_TWITTER_AUTH).callback(Constants.MODULE_TWITTER_AUTH_LOGOUT, null, metaData);
    }
}
