/*
 * Static entry points for login, logout, session and account-transfer calls, all handing the real
 * work to the AuthManager singleton. Each public method has a shorter overload that passes null
 * MetaData. The full form tags the MetaData with its API name and domain and, where a callback
 * exists, wraps the callback with it. It then runs a Validate check and its own argument checks,
 * stopping at the first failure, before delegating. Provider codes must be in a fixed set and, for
 * some codes, pass a readiness check on SDK callbacks or a configured web URL. Synchronous getters
 * return their value directly and call ApiLogManager.end themselves.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NcAuth {

    /**
     * Upper bound for the list given to showLogin and showSimpleLogin. A list of 11 entries is
     * rejected even if every entry is valid. Duplicates count toward the size but are not
     * rejected, so ten copies of "google" pass the size check.
     */
    private static final int MAX_OF_LOGIN_TYPE_SIZE =10;
    /**
     * Used both as the log tag and as the class name passed to setApiInfo by every API method.
     */
    private static final String TAG = "NcAuth";

    /**
     * Private constructor stops instantiation; the class holds only static members.
     */
    private NcAuth() {
    }

    /**
     * Provider codes the public methods accept; a code outside this set gets INVALID_PARAMETER
     * before any readiness check or AuthManager call. NcAuthProvider defines further codes such as
     * "np:account", "default" and "_all", which are refused here. "plaync" is in the set, so login
     * and loginAuthProvider accept it, but checkBeforeShowLogin rejects it inside login-screen
     * lists.
     */
    private static final Set<String> authProviderCodeSet = new HashSet<>(Arrays.asList(
            "google"
            , "plaync"
            , "np_email"
            , "np_phone"
            , "twitter"
            , "guest"
            , "gamania"
            , "appleid"
            , "line"
            , "facebook"
    ));

    /**
     * Checks the login-type list for the login screens and returns the first error found, or
     * success. The order is: null list, then size (1 to 10), then for each entry the "plaync" ban,
     * set membership and provider readiness. Example: ["guest", "twitter"] with no third-party
     * auth web URL configured passes every check for "guest", then fails on "twitter" with
     * NOT_SET_SERVER_URL.
     */
    private static NcResult checkBeforeShowLogin(List<String> loginTypes, int domain) {
        if (loginTypes == null) {
            return NcResultBuilder.buildError(domain, NcError.Error.INVALID_PARAMETER, "loginType is null");
        }

        int size = loginTypes.size();
        // Empty and oversized lists get different messages but the same INVALID_PARAMETER code.
        if (size < 1) {
            return NcResultBuilder.buildError(domain, NcError.Error.INVALID_PARAMETER, "loginType is empty");
        } else if (size > MAX_OF_LOGIN_TYPE_SIZE) {
            return NcResultBuilder.buildError(domain, NcError.Error.INVALID_PARAMETER, "There are too many loginTypes");
        }

        for (String loginType : loginTypes) {
            if (loginType.equals("plaync")) {
                // plaync 는 로그인 타입 목록에 지정할 수 없다
                return NcResultBuilder.buildError(domain, NcError.Error.INVALID_PARAMETER);
            }

            // Membership is checked before readiness, so an unknown code never reaches
            // checkTargetAuthProviderCodeInitializeSdk.
            if (!authProviderCodeSet.contains(loginType)) {
                return NcResultBuilder.buildError(domain, NcError.Error.INVALID_PARAMETER);
            } else {
                // Readiness errors are returned unchanged, keeping NOT_INITIALIZED or
                // NOT_SET_SERVER_URL instead of turning them into INVALID_PARAMETER.
                NcResult ret = checkTargetAuthProviderCodeInitializeSdk(domain, loginType);
                if (ret.hasError()) {
                    return ret;
                }
            }
        }

        return NcResultBuilder.buildSuccess();
    }


    /**
     * Treats a provider module as initialized when a callback is registered for it in
     * InternalCallbackHelper. "google" and "google_play_game" map to the same callback id. This
     * class passes only "google", "facebook" or "gamania".
     */
    private static boolean checkSdkInitialize(String authProviderType) {
        boolean isInitialized = false;
        InternalCallbackHelper.CallbackId callbackId = null;

        switch (authProviderType) {
            case "facebook":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH;
                break;
            case "google":
            case "google_play_game":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
                break;
            case "gamania":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH;
                break;
        }

        // Readiness depends only on whether a callback is present under the chosen id.
        if (InternalCallbackHelper.get().getCallback(callbackId) != null) {
            isInitialized = true;
        }

        return isInitialized;
    }

    /**
     * Returns success for any code that needs no extra setup. Otherwise it returns an error with
     * the given domain for the unmet requirement. The codes "google", "facebook" and "gamania"
     * need their module's callback registered, or fail with NOT_INITIALIZED. The codes "twitter",
     * "line" and "appleid" need a non-empty third-party auth web URL from NcEnvironment, or fail
     * with NOT_SET_SERVER_URL. Example: for "google" with its callback registered, the first test
     * is false. Every later test names a different code, so the chain ends in the success branch.
     */
    private static NcResult checkTargetAuthProviderCodeInitializeSdk(int domain, String authProviderCode) {
        String errorMessage = null;
        NcError.Error error;

        // Each branch combines a code test with a failing-requirement test. A code whose
        // requirement is met therefore matches no branch and falls through to the final else.
        if (TextUtils.equals(authProviderCode, "google") &&
                !checkSdkInitialize("google")
        ) {
            errorMessage = "NcGoogleSdk is not initialized";
            LogUtils.e(TAG, errorMessage);
            error = NcError.Error.NOT_INITIALIZED;
        } else if (TextUtils.equals(authProviderCode, "facebook") &&
                !checkSdkInitialize("facebook")
        ) {
            errorMessage = "NcFacebookSdk is not initialized";
            LogUtils.e(TAG, errorMessage);
            error = NcError.Error.NOT_INITIALIZED;
        } else if (TextUtils.equals(authProviderCode, "gamania") &&
                !checkSdkInitialize("gamania")
        ) {
            errorMessage = "NcBeanfunSdk is not initialized";
            LogUtils.e(TAG, errorMessage);
            error = NcError.Error.NOT_INITIALIZED;
        } else if ((TextUtils.equals(authProviderCode, "twitter") ||
                TextUtils.equals(authProviderCode, "line") ||
                TextUtils.equals(authProviderCode, "appleid")) &&
                TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl())
        ) {
            errorMessage = "thirdparty_auth_web_url is not set";
            LogUtils.e(TAG, "checkTargetAuthProviderCodeInitializeSdk - " + errorMessage);
            error = NcError.Error.NOT_SET_SERVER_URL;
        } else {
            return NcResultBuilder.buildSuccess();
        }

        // Every non-success branch has set both error and errorMessage, so this line always builds
        // a fully described error.
        return NcResultBuilder.buildError(domain, error, errorMessage);
    }

    private static void setCallbackBuildError(int domain, NcResult ret, NcCallback cb) {
        int errorCode = ret.getError().optInt("error");
        String message = ret.getError().optString("message");
        if (cb != null) {
            cb.onCompleted(NcResultBuilder.buildError(domain, errorCode, message));
        }
    }

    /**
     * Shorthand that passes null MetaData; the full overload fills it in through MetaData.get.
     */
    public static void login(Activity activity, String name, String code, NcCallback cb) {
        login(activity, name, code, cb, null);
    }

    /**
     * Logs in with a name and a provider code. The name must be non-empty and is reported under
     * the label "authnToken". The code is checked only against the accepted set. Unlike
     * loginAuthProvider, this path runs no readiness check, so it reaches AuthManager even when
     * the provider's module has no registered callback.
     */
    public static void login(Activity activity, String name, String code, NcCallback cb, MetaData metaData) {
        // setApiInfo tags this call's name and domain; metaData.getApiDomain() later supplies the
        // domain for each error this method builds.
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "login", NcDomain.NcAuth_Login);
        // From here on, cb is the wrapped callback, so early errors and AuthManager results both
        // go to the same object tied to this call's MetaData.
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        // The provider code is only passed to setLog here; its actual check comes after
        // validation, against authProviderCodeSet.
        validate.setLog("authProviderCode=%s", code);
        validate.addValidator(new NotEmptyValidator("authnToken", name));
        if(!validate.isValid()){
            return;
        }

        // A null code is not in the set, so it also ends here with INVALID_PARAMETER.
        if (!authProviderCodeSet.contains(code)) {
            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        // Every code in authProviderCodeSet has a matching NcAuthProvider constant, so this lookup
        // finds a provider for any code that got this far.
        AuthManager.get().login(activity, name, NcAuthProvider.get(code), cb, metaData);
    }

    public static void tokenLogin(Activity activity, String authnToken, NcCallback cb) {
        tokenLogin(activity, authnToken, cb, null);
    }

    /**
     * Logs in with an existing token instead of a provider code. The provider is always
     * NcAuthProvider.Np, the token only has to be non-empty, and the activity is not checked.
     */
    public static void tokenLogin(Activity activity, String authnToken, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "tokenLogin", NcDomain.NcAuth_TokenLogin);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotEmptyValidator("authnToken", authnToken));
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().login(activity, authnToken, NcAuthProvider.Np, cb, metaData);
    }

    public static void loginAuthProvider(Activity activity, String code, NcCallback cb) {
        loginAuthProvider(activity, code, cb, null);
    }

    /**
     * Starts a provider's own login flow. The activity and code must be non-null, the code must be
     * in the accepted set, and the provider must pass the readiness check. The first failure goes
     * to the callback and ends the call.
     */
    public static void loginAuthProvider(Activity activity, String code, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "loginAuthProvider", NcDomain.NcAuth_LoginAuthProvider);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        // This is a null check only; an empty code passes validation and then fails the set check
        // below.
        validate.addValidator(new NotNullValidator("authProviderCode", code));
        if(!validate.isValid()){
            return;
        }

        if(!authProviderCodeSet.contains(code)) {
            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        // The readiness error goes to the callback unchanged, so callers see NOT_INITIALIZED or
        // NOT_SET_SERVER_URL rather than INVALID_PARAMETER.
        NcResult ret = checkTargetAuthProviderCodeInitializeSdk(metaData.getApiDomain(), code);
        if(ret.hasError()) {
            cb.onCompleted(ret);
            return;
        }

        // The login behavior is fixed to Constants.LOGIN_BEHAVIOR_CLIENT; this method offers no
        // way to pick another.
        AuthManager.get().loginAuthProvider(activity, NcAuthProvider.get(code), cb, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
    }


    public static void loginViaAuthProviderCode(Activity activity, String authProviderCode, NcCallback cb) {
        loginViaAuthProviderCode(activity, authProviderCode, cb, null);
    }

    /**
     * Runs the same gate as loginAuthProvider but hands AuthManager the raw code string instead of
     * the enum. The activity may be null only when the code is "guest". The code must be
     * non-empty.
     */
    public static void loginViaAuthProviderCode(Activity activity, String authProviderCode, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "loginViaAuthProviderCode", NcDomain.NcAuth_LoginViaAuthProviderCode);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        // TextUtils.equals accepts null. A null code is therefore not "guest", so the activity is
        // still required, and the NotEmpty check then fails the code.
        if (!TextUtils.equals(authProviderCode, "guest")) {
            validate.addValidator(new NotNullValidator("activity", activity));
        }
        validate.addValidator(new NotEmptyValidator("authProviderCode", authProviderCode));
        if(!validate.isValid()){
            return;
        }

        if(!authProviderCodeSet.contains(authProviderCode)) {
            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        NcResult ret = checkTargetAuthProviderCodeInitializeSdk(metaData.getApiDomain(), authProviderCode);
        if(ret.hasError()) {
            cb.onCompleted(ret);
            return;
        }

        AuthManager.get().loginViaAuthProviderCode(activity, authProviderCode, cb, metaData);
    }

    /**
     * 게스트 계정정보를 삭제한다. <br />
     *
     */
    public static boolean removeGuestToken() {
        return removeGuestToken(null);
    }

    /**
     * Deletes stored guest account data synchronously and returns whether that worked. Failed
     * validation also returns false, so false does not show that a deletion was attempted.
     */
    public static boolean removeGuestToken(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "removeGuestToken", NcDomain.NcAuth_RemoveGuestToken);

        // There is no callback, so Validate gets only the MetaData and the boolean return is the
        // sole result.
        Validate validate = new Validate(metaData);
        if(!validate.isValid()){
            return false;
        }

        boolean isSuccess = AuthManager.get().removeGuestToken();

        LogUtils.d(TAG, "removeGuestToken{isSuccess=%s}", isSuccess);
        // With no wrapped callback to report through, the API log is ended here with the returned
        // value.
        ApiLogManager.get().end(isSuccess, metaData);
        return isSuccess;
    }

    private static void oauthToken(BaseHttpRequest.Listener listener) {
        MetaData metaData = MetaData.get()
                .setApiInfo(TAG, "oauthToken", NcDomain.NcAuth_OauthToken);

        AuthManager.get().oauthToken(listener, metaData);
    }

    private static void oauthToken() {
        oauthToken(null);
    }

    private static void refreshSession() {
        MetaData metaData = MetaData.get()
                .setApiInfo(TAG, "refreshSession", NcDomain.NcAuth_RefreshSession);

        AuthManager.get().refreshSession(null, metaData);
    }

    public static void verifySession(NcCallback callback) {
        verifySession(callback, null);
    }

    /**
     * Passes the wrapped callback to AuthManager to verify the current session; there are no
     * arguments to check besides what Validate does with the MetaData.
     */
    public static void verifySession(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "verifySession", NcDomain.NcAuth_VerifySession);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().verifySession(callback, metaData);
    }

    public static JSONObject getCurrentSession() {
        return getCurrentSession(null);
    }

    /**
     * Returns the current session JSON, or null when validation fails or AuthManager has no
     * session; the return value alone cannot tell these cases apart.
     */
    public static JSONObject getCurrentSession(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getCurrentSession", NcDomain.NcAuth_GetCurrentSession);

        Validate validate = new Validate(metaData);
        if(!validate.isValid()){
            return null;
        }

        JSONObject session = AuthManager.get().getCurrentSession();

        // The null test keeps the log line from calling toString on a missing session.
        LogUtils.d(TAG, "getCurrentSession{currentSession=%s}", session == null ? "null" : session.toString());
        ApiLogManager.get().end(session, metaData);
        return session;
    }

    public static void logoutAuthProvider(Activity activity, String code, NcCallback cb) {
        logoutAuthProvider(activity, code, cb, null);
    }

    /**
     * Runs the same gate as loginAuthProvider before a provider logout: non-null activity and
     * code, accepted set, and readiness. Logging out of a provider whose module never registered a
     * callback therefore fails with NOT_INITIALIZED.
     */
    public static void logoutAuthProvider(Activity activity, String code, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "logoutAuthProvider", NcDomain.NcAuth_LogoutAuthProvider);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotNullValidator("authProviderCode", code));
        if(!validate.isValid()){
            return;
        }

        if(!authProviderCodeSet.contains(code)) {
            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        NcResult ret = checkTargetAuthProviderCodeInitializeSdk(metaData.getApiDomain(), code);
        if(ret.hasError()) {
            cb.onCompleted(ret);
            return;
        }

        AuthManager.get().logoutAuthProvider(activity, NcAuthProvider.get(code), cb, metaData);
    }


    public static void logoutAll(Activity activity, NcCallback cb) {
        logoutAll(activity, cb, null);
    }

    /**
     * Logs out of everything; only a non-null activity is required.
     */
    public static void logoutAll(Activity activity, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "logoutAll", NcDomain.NcAuth_LogoutAll);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().logoutAll(activity, cb, metaData);
    }

    /**
     * Defaults startLoginBy to false.
     */
    public static void showLogin(Activity activity, List<String> loginTypes, boolean isCancelable, NcCallback cb) {
        showLogin(activity, loginTypes, isCancelable, false, cb);
    }

    public static void showLogin(Activity activity, List<String> loginTypes, boolean isCancelable, boolean startLoginBy, NcCallback cb) {
        showLogin(activity, loginTypes, isCancelable, startLoginBy, cb, null);
    }

    /**
     * Shows the login screen limited to loginTypes. The activity is validated first and the list
     * second, so a null activity is reported before any list problem. startLoginBy appears in the
     * API log as "handleable".
     */
    public static void showLogin(Activity activity, List<String> loginTypes, boolean isCancelable, boolean startLoginBy, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "showLogin", NcDomain.NcAuth_ShowLogin);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.setLog("loginTypes=%s, cancelable=%s, handleable=%s", loginTypes, isCancelable, startLoginBy);
        validate.addValidator(new NotNullValidator("activity", activity));
        if(!validate.isValid()){
            return;
        }

        // Errors from the list check carry this API's domain, because checkBeforeShowLogin builds
        // them with the domain passed in.
        NcResult ret = checkBeforeShowLogin(loginTypes, metaData.getApiDomain());
        if(ret.hasError()){
            cb.onCompleted(ret);
            return;
        }

        AuthManager.get().showLogin(activity, loginTypes, isCancelable, startLoginBy, cb, metaData);
    }

    public static void showSimpleLogin(Activity activity, List<String> loginTypes, boolean isCancelable, boolean startLoginBy, NcCallback cb) {
        showSimpleLogin(activity, loginTypes, isCancelable, startLoginBy, cb, null);
    }

    /**
     * Runs the same checks as showLogin. The only difference is the AuthManager entry called,
     * showSimpleLoginWithVerifySession. No overload of this method omits startLoginBy.
     */
    public static void showSimpleLogin(Activity activity, List<String> loginTypes, boolean isCancelable, boolean startLoginBy, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "showSimpleLogin", NcDomain.NcAuth_ShowSimpleLogin);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.setLog("loginTypes=%s, cancelable=%s, handleable=%s", loginTypes, isCancelable, startLoginBy);
        validate.addValidator(new NotNullValidator("activity", activity));
        if(!validate.isValid()){
            return;
        }

        NcResult ret = checkBeforeShowLogin(loginTypes, metaData.getApiDomain());
        if(ret.hasError()) {
            cb.onCompleted(ret);
            return;
        }

        AuthManager.get().showSimpleLoginWithVerifySession(activity, loginTypes, isCancelable, startLoginBy, cb, metaData);
    }

    public static void createTransferCode(NcCallback cb) {
        createTransferCode(cb, null);
    }

    /**
     * Requests a new transfer code; nothing is checked beyond what Validate does with the callback
     * and MetaData.
     */
    public static void createTransferCode(NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "createTransferCode", NcDomain.NcAuth_CreateTransferCode);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().createTransferCode(cb, metaData);
    }

    public static void getGameAccountInfoByTransferCode(String transferCode, NcCallback cb) {
        getGameAccountInfoByTransferCode(transferCode, cb, null);
    }

    /**
     * Looks up the game account behind a transfer code. The code only has to be non-empty; its
     * format is not checked here.
     */
    public static void getGameAccountInfoByTransferCode(String transferCode, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getGameAccountInfoByTransferCode", NcDomain.NcAuth_GetGameAccountInfoByTransferCode);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotEmptyValidator("transferCode", transferCode));
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().getGameAccountInfoByTransferCode(transferCode, cb, metaData);
    }

    /**
     * 계정이전을 진행한다. <br />
     *
     * @param targetGameAccountId : 계정이전을 진행할 대상 ID
     * @param cb : result callback function
     */
    public static void transferAccount(String targetGameAccountId, NcCallback cb) {
        transferAccount(targetGameAccountId, cb, null);
    }

    /**
     * The target account id must be non-empty; the work is done by AuthManager.moveGameAccountId.
     */
    public static void transferAccount(String targetGameAccountId, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "transferAccount", NcDomain.NcAuth_TransferAccount);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotEmptyValidator("targetGameAccountId", targetGameAccountId));
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().moveGameAccountId(targetGameAccountId, cb, metaData);
    }

    public static String getLastLoggedInAuthProviderCode() {
        return getLastLoggedInAuthProviderCode(null);
    }

    /**
     * Reads the last provider code from NcPreference without calling AuthManager. Returns null
     * when validation fails, and otherwise whatever the preference holds.
     */
    public static String getLastLoggedInAuthProviderCode(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getLastLoggedInAuthProviderCode", NcDomain.NcAuth_GetLastLoggedInAuthProviderCode);

        Validate validate = new Validate(metaData);
        if(!validate.isValid()){
            return null;
        }

        String authProviderCode = NcPreference.getAuthProviderCode();

        LogUtils.d(TAG, "getLastLoggedInAuthProviderCode{authProviderCode=%s}", authProviderCode);
        ApiLogManager.get().end(authProviderCode, metaData);
        return authProviderCode;
    }

    /**
     * @param targetAppId : 대상 게임의 앱 아이디
     * @param cb : api callback function
     */
    public static void getAuthnToken(String targetAppId, NcCallback cb) {
        getAuthnToken(targetAppId, cb, null);
    }

    /**
     * The target app id must be non-empty; the token request is delegated to
     * AuthManager.authnToken.
     */
    public static void getAuthnToken(String targetAppId, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getAuthnToken", NcDomain.NcAuth_GetAuthnToken);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotEmptyValidator("targetAppId", targetAppId));
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().authnToken(targetAppId, cb, metaData);
    }

    public static void loginForTransferAccount(Activity activity, String targetAuthProviderCode, NcCallback cb) {
        loginForTransferAccount(activity, targetAuthProviderCode, cb, null);
    }

    /**
     * Uses NotEmpty for the code, where loginAuthProvider uses NotNull, then applies the same set
     * and readiness checks. AuthManager receives the raw code string.
     */
    public static void loginForTransferAccount(Activity activity, String targetAuthProviderCode, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "loginForTransferAccount", NcDomain.NcAuth_LoginForTransferAccount);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("targetAuthProviderCode", targetAuthProviderCode));
        if(!validate.isValid()){
            return;
        }

        if(!authProviderCodeSet.contains(targetAuthProviderCode)) {
            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        NcResult ret = checkTargetAuthProviderCodeInitializeSdk(metaData.getApiDomain(), targetAuthProviderCode);
        if(ret.hasError()) {
            cb.onCompleted(ret);
            return;
        }

        AuthManager.get().loginForTransferAccount(activity, targetAuthProviderCode, cb, metaData);
    }

    public static void moveGameAccountIdByTransferCode(String transferCode, NcCallback cb) {
        moveGameAccountIdByTransferCode(transferCode, cb, null);
    }

    /**
     * The transfer code must be non-empty; the account move is done by
     * AuthManager.moveGameAccountIdByTransferCode.
     */
    public static void moveGameAccountIdByTransferCode(String transferCode, NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "moveGameAccountIdByTransferCode", NcDomain.NcAuth_MoveGameAccountIdByTransferCode);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        validate.addValidator(new NotEmptyValidator("transferCode", transferCode));
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().moveGameAccountIdByTransferCode(transferCode, cb, metaData);
    }

    public static void getGameAccountIdMovableState(NcCallback cb) {
        getGameAccountIdMovableState(cb, null);
    }

    /**
     * Asks AuthManager whether the account can be moved; only Validate's own checks run first.
     */
    public static void getGameAccountIdMovableState(NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getGameAccountIdMovableState", NcDomain.NcAuth_GetGameAccountIdMovableState);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        if(!validate.isValid()){
            return;
        }

        AuthManager.get().getGameAccountIdMovableState(cb, metaData);
    }

    public static void registerWebLogoutCallback(NcCallback cb) {
        registerWebLogoutCallback(cb, null);
    }

    /**
     * Stores the wrapped callback under CallbackHelper.CallbackId.WebLogout, so later web logout
     * events reach the wrapper tied to this call's MetaData. ApiLogManager.end is not called here,
     * unlike in the unregister method.
     */
    public static void registerWebLogoutCallback(NcCallback cb, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "registerWebLogoutCallback", NcDomain.NcAuth_RegisterWebLogoutCallback);
        cb = ApiLogHelper.wrap(cb, metaData);

        Validate validate = new Validate(cb, metaData);
        if(!validate.isValid()){
            return;
        }

        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.WebLogout, cb);
    }

    public static void unregisterWebLogoutCallback() {
        unregisterWebLogoutCallback(null);
    }

    /**
     * Removes the WebLogout callback. It ends the API log itself because there is no callback to
     * report through.
     */
    public static void unregisterWebLogoutCallback(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "unregisterWebLogoutCallback", NcDomain.NcAuth_UnregisterWebLogoutCallback);

        Validate validate = new Validate(metaData);
        if(!validate.isValid()){
            return;
        }

        CallbackHelper.get().unregisterCallback(CallbackHelper.CallbackId.WebLogout);
        ApiLogManager.get().end(metaData);
    }
}
