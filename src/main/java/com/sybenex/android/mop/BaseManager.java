/*
 * Keeps the signed-in account's state in NcPreference and coordinates session recovery for the
 * managers that extend it. Login writes the account fields and session pair, logout clears them
 * and cookies, and both then call the per-domain login listeners. When a request fails with a
 * persistent session error, refreshSession sends one refresh call while other failing requests
 * wait in a queue; when the refresh returns, the trigger and the queued requests are re-sent with
 * the new session, or all receive the refresh error. A saved-accounts list is also kept ordered
 * and trimmed by saveUser once it grows past ten entries. The listener map, the refreshing flag
 * and the queue are static, so every manager instance shares them.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

abstract class BaseManager {
    private static final String TAG = BaseManager.class.getSimpleName();
    /**
     * Keyed by domain, so a second listener added for the same domain replaces the first.
     */
    protected static Map<String, OnLoginStateChangeListener> mLoginListeners = new ConcurrentHashMap<>();

    private final int USER_LIST_MAX_COUNT = 10;

    /**
     * Set only through compareAndSet in refreshSession and cleared only in executePendingRequest;
     * while true, session failures are queued instead of starting another refresh.
     */
    private static AtomicBoolean mIsSessionRefreshing = new AtomicBoolean(false);
    /**
     * Requests waiting for the running refresh. Its monitor guards each flag check together with
     * the enqueue or drain that depends on it.
     */
    private static Queue<BaseHttpRequest> mPendingRequests = new ConcurrentLinkedQueue<>();


    protected interface OnLoginStateChangeListener {
        void onLoggedIn();

        void onLoggedOut();
    }

    protected void addLoginListener(String domain, OnLoginStateChangeListener listener) {
        mLoginListeners.put(domain, listener);
    }

    /**
     * A null response returns before anything is written. Otherwise the provider code, ids, names
     * and session pair are stored first and listeners are notified last, so they read the new
     * values.
     */
    protected void loginInternal(String authProviderCode, NcJSONObject data) {
        if (data == null) {
            return;
        }

        //AuthProviderCode가 없을경우 Plaync로 세팅한다.
        NcPreference.putAuthProviderCode(!(authProviderCode == null || authProviderCode.equals("")) ? authProviderCode : NcAuthProvider.Plaync.getCode());

        // org.json optString returns an empty string for a missing key, so absent fields overwrite
        // older stored values with empty strings rather than keeping them.
        String userId = data.optString("user_id");
        String gameAccountId = data.optString("game_account_id");
        String loginName = data.optString("login_name");
        String userName = data.optString("user_name");

        NcPreference.putUserId(userId);
        NcPreference.putGameAccountId(gameAccountId);
        NcPreference.putLoginName(loginName);
        NcPreference.putUserName(userName);

        String session = data.optString("session");
        String session_secret = data.optString("session_secret");
        updateSession(session, session_secret);

        notifyLogin();
    }

    /**
     * Clears the session pair, user and game account ids, incomplete payment ids, FCM token and
     * messages, and cookies, then notifies the listeners. Login name, user name and the
     * saved-accounts list are left in place.
     */
    protected void logoutInternal() {
        NcPreference.removeSession();
        NcPreference.removeSessionSecret();
        NcPreference.removeUserId();
        NcPreference.removeGameAccountId();
        NcPreference.removeAllIncompletedPaymentIds();
        NcPreference.removeFcmDeviceToken();
        NcPreference.removeFcmMessages();

        Utils.removeAllCookies();

        notifyLogout();
    }

    /**
     * Logs out and, when a callback is given, completes it with INVALID_SESSION for the given
     * domain.
     */
    protected void logoutInternalWithCallback(int domain, NcCallback loginCallback) {
        LogUtils.d(TAG, "logoutInternalWithCallback[domain=%s]", domain);
        logoutInternal();

        if (loginCallback != null) {
            NcResult loginResult = NcResultBuilder.buildError(domain, NcError.Error.INVALID_SESSION);
            loginCallback.onCompleted(loginResult);
        }
    }

    /**
     * Expects objects[1] to be an Integer error code and optionally objects[2] a String message;
     * objects[0] is not read. Fewer than two elements or other types throw, but only when callback
     * is non-null. An empty or missing message builds the error without a message.
     */
    protected void setErrorCallback(NcCallback callback, MetaData meta, Object... objects) {
        String errorMsg = null;
        if (callback != null) {

            if (objects.length >= 3) {
                errorMsg = (String) objects[2];
            }

            int error = (int) objects[1];
            NcResult result;

            if (TextUtils.isEmpty(errorMsg)) {
                result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(error));
            } else {
                result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(error), errorMsg);
            }

            callback.onCompleted(result);
        }
    }

    protected void sendInitializeError(int apiDomain, NcError.Error error, NcCallback callback) {
        if (callback != null) {
            NcResult result = NcResultBuilder.buildError(apiDomain, error);
            callback.onCompleted(result);
        }
    }

    /**
     * Unlike the other helpers this one needs a non-null callback. It copies the error code,
     * message and extras from the result's error JSON into a new error for the given domain.
     */
    protected void setCallbackBuildError(int domain, NcResult result, NcCallback callback) {
        callback.onCompleted(NcResultBuilder.buildError(domain, result.getError().optInt("error"), result.getError().optString("message"), result.getError().optJSONObject("extras")));
    }

    public interface CheckSessionCallback {
        void onCompleted(HttpResponse response);
    }

    protected boolean isSessionError(int error) {
        return error == NcError.NP.CLIENT_NOT_FOUND
                || error == NcError.NP.SESSION_TIMEOUT
                || error == NcError.NP.SESSION_INVALID
                || error == NcError.NP.SESSION_NOT_FOUND
                || error == NcError.NP.SESSION_PERSISTENT;
    }

    /**
     * Session-not-found and persistent-session errors may be queued behind a running refresh or
     * re-sent with a newer stored session; a first persistent error starts a refresh; other
     * invalid-session errors log out. A queued, re-sent or refreshing request returns here without
     * calling the callback, which then hears the outcome only through the later response.
     */
    protected void checkSessionError(HttpResponse response, CheckSessionCallback callback, MetaData meta) {
        int error = response.getError().optInt("error");

        if ((error == NcError.NP.SESSION_PERSISTENT) || (error == NcError.NP.SESSION_NOT_FOUND)) {
            NcHttpRequest request = (NcHttpRequest) response.getRequest();
            // Pairs with executePendingRequest, which clears the flag and drains the queue under
            // the same monitor, so a request cannot be added after the drain and be left waiting.
            synchronized (mPendingRequests) {
                if (mIsSessionRefreshing.get()) {
                    // Refreshing session
                    mPendingRequests.add(request);
                    return;
                }
            }

            // The request was signed with an older session than the one now stored, for example
            // because a refresh finished after it was sent, so it is retried with the current
            // session instead of starting another refresh.
            String currentSession = NcPreference.getSession();
            if (!TextUtils.isEmpty(currentSession) && !TextUtils.equals(request.getSession(), currentSession)) {
                request.setRefreshed(currentSession);
                request.execute(meta);
                return;
            }
        }

        // A persistent error on a request whose isRefreshed is false starts a refresh; if it was
        // already retried with a newer session, the session is treated as unrecoverable and the
        // user is logged out.
        if (error == NcError.NP.SESSION_PERSISTENT) {
            if (!response.getRequest().isRefreshed()) {
                refreshSession((NcHttpRequest) response.getRequest(), callback, meta);
                return;
            }

            LogUtils.e(TAG, "Session error : " + error);
            logoutInternal();

            if (callback == null) {
                return;
            }
        } else {
            // Session-not-found and all other codes land here; codes accepted by
            // NcError.isInvalidSession log out first, and in this branch a null callback ends the
            // call.
            if (NcError.isInvalidSession(error)) {
                LogUtils.e(TAG, "Session error : " + error);
                logoutInternal();
                if (callback == null) return;
            } else {
                if (callback == null) return;
            }
        }

        callback.onCompleted(response);
    }

    /**
     * Ends a refresh. Under the queue lock the flag is cleared and the queue is copied and
     * emptied, so requests failing afterwards are no longer queued for this refresh. Outside the
     * lock each waiting request either gets the refresh error through onResponse or is re-executed
     * with the session now stored.
     */
    private synchronized void executePendingRequest(HttpResponse response, MetaData meta) {
        NcHttpRequest[] requests;
        synchronized (mPendingRequests) {
            mIsSessionRefreshing.set(false);

            requests = (NcHttpRequest[]) mPendingRequests.toArray(new NcHttpRequest[]{});
            mPendingRequests.clear();
        }

        String _currentSession = NcPreference.getSession();
        for (NcHttpRequest request : requests) {
            if (response.hasError()) {
                request.onResponse(null, response.getError());
            } else {
                request.setRefreshed(_currentSession);
                request.execute(meta);
            }
        }
    }

    /**
     * Runs at most one refresh at a time. A request arriving while one runs is queued, a trigger
     * whose session differs from the stored one is just re-sent, and otherwise the compareAndSet
     * below claims the refresh. The refresh call uses the stored session and secret, not the
     * trigger's.
     */
    protected synchronized void refreshSession(final NcHttpRequest requestTrigger, final CheckSessionCallback callback, final MetaData meta) {
        synchronized (mPendingRequests) {
            if (mIsSessionRefreshing.get()) {
                // Refreshing session
                mPendingRequests.add(requestTrigger);
                return;
            }
        }

        final String currentSession = NcPreference.getSession();
        String currentSessionSecret = NcPreference.getSessionSecret();

        if (requestTrigger != null) {
            // A null trigger skips this check and always goes on to claim the refresh.
            if (!TextUtils.equals(currentSession, requestTrigger.getSession())) {
                // Send one more
                requestTrigger.setRefreshed(currentSession);
                requestTrigger.execute(meta);
                return;
            }
        }

        synchronized (mPendingRequests) {
            // The flag is tested again atomically because another thread may have claimed the
            // refresh between the first check and here; the loser waits in the queue.
            if (!mIsSessionRefreshing.compareAndSet(false, true)) {
                // Refreshing session
                mPendingRequests.add(requestTrigger);
                return;
            }
        }

        BaseHttpRequest.Listener listener = new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // Stores the new ids and session pair, updates the matching saved account,
                // re-sends the trigger with the new session, and only then releases the queued
                // requests, which pick up the session just stored.
                JSONObject data = response.getData();

                String userId = data.optString("user_id");
                String gameAccountId = data.optString("game_account_id");
                String session = data.optString("session");
                String sessionSecret = data.optString("session_secret");

                NcPreference.putUserId(userId);
                NcPreference.putGameAccountId(gameAccountId);
                updateSession(session, sessionSecret);
                updateSessionForUserList(userId, session, sessionSecret);

                if (requestTrigger != null) {
                    requestTrigger.setRefreshed(session);
                    requestTrigger.execute(meta);
                }

                executePendingRequest(response, meta);
            }

            @Override
            public void onError(HttpResponse response) {
                // The callback is told only on failure; on success the re-sent trigger produces
                // the outcome. Queued requests receive the same error response.
                if (callback != null) {
                    callback.onCompleted(response);
                }

                executePendingRequest(response, meta);
            }
        };

        AuthRequest.refreshSession(currentSession, currentSessionSecret, listener).execute(meta);

    }

    /**
     * With no callback, a refresh error reaches only the queued requests.
     */
    protected void refreshSession(NcHttpRequest request, MetaData meta) {
        refreshSession(request, null, meta);
    }

    /**
     * Returns true when a module callback is registered for the provider. providerCode must be
     * non-null, since a switch on a null String throws; codes other than the four listed give
     * false.
     */
    protected boolean checkSdkInitialize(String providerCode) {
        InternalCallbackHelper.CallbackId callbackId = null;
        switch (providerCode) {
            case "google":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
                break;
            case "facebook":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH;
                break;
            case "gamania":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH;
                break;
            // Reuses the Google auth module but also needs the Play Games class on the classpath;
            // without it the exception is logged and the method returns false.
            case "google_play_game":
                try {
                    Class.forName("com.google.android.gms.games.Games");
                    callbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
                } catch (ClassNotFoundException e) {
                    LogUtils.e(TAG, "ClassNotFoundException : ", e);
                }
                break;
        }

        InternalCallback callback = null;
        if (callbackId != null) {
            callback = InternalCallbackHelper.get().getCallback(callbackId);
        }
        return callback != null;
    }

    /**
     * Sorts the saved accounts ascending by last_logon_date, so index 0 holds the smallest
     * timestamp, the least recent logon, and returns its user_id. Entries without the field count
     * as 0 and sort first; a null or empty list gives null.
     */
    private String getLastUserId() {
        ArrayList<JSONObject> userListArr = NcPreference.getUserList();
        if (userListArr != null && userListArr.size() > 0) {
            Collections.sort(userListArr, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    long a = o1.optLong("last_logon_date");
                    long b = o2.optLong("last_logon_date");

                    if (a < b) {
                        return -1;
                    } else if (a > b) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            LogUtils.d(TAG, "getLastUserId : %s", userListArr.get(0));
            return userListArr.get(0).optString("user_id");
        }

        return null;
    }

    protected int getUserListSize() {
        ArrayList<JSONObject> userListArr = NcPreference.getUserList();

        return (userListArr != null) ? userListArr.size() : 0;
    }

    private void updateSession(String session, String session_secret) {
        NcPreference.putSession(session);
        NcPreference.putSessionSecret(session_secret);
    }

    protected void updateGameAccountId(String gameAccountId) {
        NcPreference.putGameAccountId(gameAccountId);
    }

    /**
     * Does nothing when userId has no stored entry. Otherwise a copy of that entry gets the new
     * session pair and a current last_logon_date and replaces the entry at the same index, so the
     * list order is unchanged. JSON errors are only logged.
     */
    protected void updateSessionForUserList(String userId, String session, String session_secret) {
        JSONObject user = NcPreference.getUser(userId);
        if (user != null) {
            try {
                NcJSONObject json = new NcJSONObject(user);
                json.put("session", session);
                json.put("session_secret", session_secret);
                json.put("last_logon_date", System.currentTimeMillis());

                ArrayList<JSONObject> userList = NcPreference.getUserList();
                for (int i = 0; i < userList.size(); i++) {
                    JSONObject listUser = userList.get(i);
                    String id = listUser.optString("user_id");
                    if (TextUtils.equals(userId, id)) {
                        userList.remove(i);
                        userList.add(i, json);
                        break;
                    }
                }

                NcPreference.putUserList(userList);
            } catch (Exception e) {
                LogUtils.e(TAG, "updateSession JSON Exception");
            }
        }
    }

    /**
     * Upserts the logged-in account into the saved-accounts list. A new account goes to the front;
     * an existing one with the same user_id keeps its index, registered_date and memo, and, if
     * stored as NpPhone, its user_name. For example, saving B into [A, B, C] gives [A, B', C], and
     * saving D gives [D, A, B, C].
     */
    protected void saveUser(NcJSONObject data) {
        if (data == null) {
            return;
        }

        JSONObject externalAccount;
        NcJSONObject saveUserInfo = null;
        try {
            saveUserInfo = new NcJSONObject();
            saveUserInfo.put("user_id", data.optString("user_id"));
            saveUserInfo.put("game_account_id", data.optString("game_account_id"));
            saveUserInfo.put("login_name", data.optString("login_name"));
            saveUserInfo.put("session", data.optString("session"));
            saveUserInfo.put("session_secret", data.optString("session_secret"));

            externalAccount = data.optJSONObject("external_account");
            saveUserInfo.put("auth_provider_code", getAuthProvider(externalAccount, data.optString("user_credential_code", "")));
            // Phone-credential accounts take display_name as their name; all others go through
            // getUserName.
            saveUserInfo.put("user_name", data.optString("user_credential_code").equals(NcAuthProvider.NpPhone.getCode()) ? data.optString("display_name", "") : getUserName(data.optString("user_name"), externalAccount));
        } catch (Exception e) {
            LogUtils.e(TAG, "saveUser JSON Exception");
        }

        // The object is created first in the try, so this check stops only when the constructor
        // failed; a failure after that still saves the fields set so far.
        if (saveUserInfo == null) {
            return;
        }

        ArrayList<JSONObject> userList = NcPreference.getUserList();
        int index = 0;
        long now = System.currentTimeMillis();
        saveUserInfo.put("last_logon_date", now);
        saveUserInfo.put("registered_date", now);

        for (int i = 0; i < userList.size(); i++) {
            JSONObject user = userList.get(i);
            String userId = user.optString("user_id");
            if (userId != null && TextUtils.equals(saveUserInfo.optString("user_id"), userId)) {

                if (user.optString("auth_provider_code").equals(NcAuthProvider.NpPhone.getCode())) {
                    saveUserInfo.put("user_name", user.optString("user_name"));
                }

                // The old entry is removed and its index kept, so the updated record is reinserted
                // at the same place.
                String registered_date = user.optString("registered_date");
                String memo = user.optString("memo");
                userList.remove(i);
                saveUserInfo.put("registered_date", registered_date);
                saveUserInfo.put("memo", memo);
                index = i;
                break;
            }
        }

        userList.add(index, saveUserInfo);

        // Counts guest entries from the front; the second one found is removed and the loop stops,
        // so one call drops at most one extra guest. A newly added guest at index 0 is therefore
        // kept and the older guest removed.
        int guestCount = 0;
        for (int i = 0; i < userList.size(); i++) {
            // 같은 authProviderCode "guest"를 가진 계정 있을 시, 리스트에서 계정 삭제
            JSONObject user = userList.get(i);
            String authProviderCode = user.optString("auth_provider_code");
            if (TextUtils.equals(authProviderCode, "guest")) {
                if (++guestCount > 1) {
                    userList.remove(i);
                    break;
                }
            }
        }

        NcPreference.putUserList(userList);

        // Size is read again after saving; above USER_LIST_MAX_COUNT the account with the smallest
        // last_logon_date is removed, one per call, so eleven entries become ten.
        if (getUserListSize() > USER_LIST_MAX_COUNT) {
            NcPreference.removeUser(getLastUserId());
        }
    }

    /**
     * A phone credential code takes precedence over any external account; otherwise the external
     * account's provider code is used, falling back to the NpEmail code when it is absent or
     * empty. userCredentialCode must be non-null.
     */
    private String getAuthProvider(JSONObject externalAccount, String userCredentialCode) {
        String authProviderCode = null;
        if(userCredentialCode.equals(NcAuthProvider.NpPhone.getCode())) {
            return NcAuthProvider.NpPhone.getCode();
        } else if (externalAccount != null) {
            authProviderCode = externalAccount.optString("auth_provider_code");
        }

        if (TextUtils.isEmpty(authProviderCode)) {
            authProviderCode = NcAuthProvider.NpEmail.getCode();
        }

        return authProviderCode;
    }

    /**
     * Plaync and guest accounts, and accounts without an external account, keep the user name
     * from the response; other providers use external_account_name.
     */
    private String getUserName(String displayName, JSONObject externalAccount) {
        String authProviderCode = null;
        if (externalAccount != null) {
            authProviderCode = externalAccount.optString("auth_provider_code");
        }

        if (externalAccount == null || TextUtils.equals(authProviderCode, NcAuthProvider.Plaync.getCode()) || TextUtils.equals(authProviderCode, NcAuthProvider.Guest.getCode())) {
            return displayName;
        } else {
            return externalAccount.optString("external_account_name");
        }
    }

    /**
     * Listeners run on the calling thread; iterating ConcurrentHashMap values does not fail if
     * listeners are added at the same time.
     */
    private void notifyLogin() {
        for (OnLoginStateChangeListener listener : mLoginListeners.values()) {
            if (listener != null) {
                listener.onLoggedIn();
            }
        }
    }

    private void notifyLogout() {
        for (OnLoginStateChangeListener listener : mLoginListeners.values()) {
            if (listener != null) {
                listener.onLoggedOut();
            }
        }
    }
}
