/*
 * Keeps this device's Firebase Cloud Messaging token in step with the push server, and sends
 * user-defined push messages. The public entry points for lookup, registration and option updates
 * first fetch the FCM token asynchronously. They then call a request method that checks the token
 * and the stored session before sending a session-authenticated HTTP call. Registration first does
 * a GET lookup; only when that lookup fails with error 4412 is the device POSTed as new. The token
 * is cached in NcPreference after a successful lookup or POST, and unregistering reads the cached
 * token, sends it in the delete request, and then clears it. Every request identifies the user by
 * user key or by game account id, depending on NcEnvironment.
 */
package com.sybenex.android.mop;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager extends BaseManager {
    static final String TAG = "PushManager";

    /**
     * Sent as the push provider code on every request, although the token itself comes from FCM.
     */
    private static final String GCM = "GCM";

    private static final String PUSH_PROVIDER_CODE = "push_provider_code";
    private static final String APP_ID = "app_id";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String GAME_ACCOUNT_ID = "game_account_id";
    /**
     * The server field for the user id is named "user_key".
     */
    private static final String USER_ID = "user_key";

    /**
     * Declared volatile so that double-checked locking in get() publishes a fully built instance.
     */
    private static volatile PushManager instance = null;

    /**
     * The exception is null on success. On failure the result is an empty string, so callers test
     * the exception, not the string.
     */
    private interface OnCompleteListener<TResult> {
        void onComplete(TResult result, Exception exception);
    }

    private PushManager() {
    }

    /**
     * Blocks while deleting the token, so it is run through DeleteFcmInstanceIdTask on a
     * background thread. A failed deletion is only logged.
     */
    private static void deleteFcmInstanceId() {
        try {
            // Locks on the TAG constant, so deletions run one at a time.
            synchronized (TAG) {
                String senderId = ResourceUtils.getFcmSenderId(NcPlatformSdk.getApplicationContext());
                FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException : ", e);
        }
    }

    public static PushManager get() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only one of the two listeners fires for a given lookup, and it calls onCompleteListener
     * exactly once.
     */
    private static void getFcmInstanceId(final OnCompleteListener<String> onCompleteListener) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String instanceId = instanceIdResult.getToken();
                LogUtils.d(TAG, "getFcmInstanceId InstanceId : " + instanceId);
                onCompleteListener.onComplete(instanceId, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                LogUtils.d(TAG, "getFcmInstanceId Failure : " + exception.toString());
                onCompleteListener.onComplete("", exception);
            }
        });
    }

    /**
     * Builds the GET lookup URI. For example, in user-id mode with app id "A", user "u1" and token
     * "t", it gives
     * "/mobile_push/v1.0/devices?push_provider_code=GCM&app_id=A&user_key=u1&device_token=t". In
     * the other mode the user part is game_account_id instead.
     */
    private String makeGetDeviceTokenInfoUri(String deviceToken) {
        String uri = "/mobile_push/v1.0/devices";

        if (NcEnvironment.get().isBasedOnUserId()) {
            uri = uri + "?push_provider_code=%s&app_id=%s&user_key=%s&device_token=%s";
            uri = String.format(uri, GCM, NcPlatformSdk.getAppIdInternal(),
                    UserManager.get().getUserId(), deviceToken);
        } else {
            uri = uri + "?push_provider_code=%s&app_id=%s&game_account_id=%s&device_token=%s";
            uri = String.format(uri, GCM, NcPlatformSdk.getAppIdInternal(),
                    UserManager.get().getGameAccountId(), deviceToken);
        }

        return uri;
    }

    /**
     * Looks the token up first. RegisterLookupListener handles the reply, and on error 4412 the
     * device is POSTed as new. callback must not be null here, and options may be null.
     */
    private void requestRegisterDeviceTokenInternal(final String deviceToken, final Map<String, Object> options,
                                                    final NcCallback callback, final MetaData meta) {
        // Both checks fail fast with a distinct error code, and neither one sends a request.
        if (TextUtils.isEmpty(deviceToken)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN));
            return;
        }

        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        String uri = makeGetDeviceTokenInfoUri(deviceToken);

        // Method 0 is a GET with no body. The listener keeps the token, options and access token
        // for the POST that may follow.
        NcHttpRequest httpRequest = new NcHttpRequest(0, uri, null, accessToken,
                new RegisterLookupListener(this, callback, meta, deviceToken, options, accessToken));

        httpRequest.execute(meta);
    }

    /**
     * Validates token, then options, then session. Unlike registration, a null or empty options
     * map is rejected here with EMPTY_OPTIONS.
     */
    private void requestUpdateDeviceTokenOptionsInternal(String deviceToken, Map<String, Object> options,
                                                         final NcCallback callback, final MetaData meta) {
        if (TextUtils.isEmpty(deviceToken)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN));
            return;
        }

        if (options == null || options.size() < 1) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_OPTIONS));
            return;
        }

        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject postData = new NcJSONObject();

        postData.put(APP_ID, NcPlatformSdk.getAppIdInternal());
        postData.put(DEVICE_TOKEN, deviceToken);
        postData.put(PUSH_PROVIDER_CODE, GCM);

        // Only one identity field is sent, chosen by the same NcEnvironment flag used for the
        // lookup URI.
        if (NcEnvironment.get().isBasedOnUserId()) {
            postData.put(USER_ID, UserManager.get().getUserId());
        } else {
            postData.put(GAME_ACCOUNT_ID, UserManager.get().getGameAccountId());
        }

        // Caller options are added after the fixed fields, into the same flat body.
        for (String key : options.keySet()) {
            postData.put(key, options.get(key));
        }

        // Method 2 sends a PUT to the singular "/device" path. The success result carries no
        // server data.
        new NcHttpRequest(2, "/mobile_push/v1.0/device", postData, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                NcJSONObject data = res.getData();
                LogUtils.d(TAG, "updateDeviceTokenOptions : %s", data);
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse res) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), res));
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Runs the blocking FCM deletion off the calling thread.
     */
    private static class DeleteFcmInstanceIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            deleteFcmInstanceId();
            return null;
        }
    }

    /**
     * Returns the token cached by a successful registration. After unregistering it is whatever
     * NcPreference holds once the cached token is removed.
     */
    String getDeviceToken() {
        return NcPreference.getFcmDeviceToken();
    }

    /**
     * Reads the live FCM token rather than the cached one. An FCM failure is reported as
     * EMPTY_DEVICE_TOKEN with the exception text attached.
     */
    void getDeviceTokenInfo(final NcCallback callback, final MetaData meta) {
        getFcmInstanceId(new OnCompleteListener<String>() {
            @Override
            public void onComplete(String getResult, Exception exception) {
                if (exception == null) {
                    requestGetDeviceTokenInfo(getResult, callback, meta);
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN, exception.toString()));
                }
            }
        });
    }

    void registerDeviceToken(final Map<String, Object> options, final NcCallback callback, final MetaData meta) {
        // Without a configured sender id, the call fails before FCM is contacted. Only this early
        // exit checks callback for null.
        if (TextUtils.isEmpty(ResourceUtils.getFcmSenderId(NcPlatformSdk.getApplicationContext()))) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_SENDER_ID));
            }
            return;
        }

        getFcmInstanceId(new OnCompleteListener<String>() {
            @Override
            public void onComplete(String result, Exception exception) {
                if (exception == null) {
                    requestRegisterDeviceTokenInternal(result, options, callback, meta);
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN, exception.toString()));
                }
            }
        });
    }

    /**
     * Queries the server with the same lookup URI that registration uses, then reshapes the first
     * returned device for the caller.
     */
    void requestGetDeviceTokenInfo(String deviceToken, NcCallback callback, MetaData meta) {
        if (TextUtils.isEmpty(deviceToken)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN));
            return;
        }

        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        String uri = makeGetDeviceTokenInfoUri(deviceToken);

        NcHttpRequest httpRequest = new NcHttpRequest(0, uri, null, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                JSONObject rawData = res.getData();
                LogUtils.d(TAG, "getDeviceTokenInfo : %s", rawData);

                try {
                    JSONObject result = new JSONObject();

                    // A missing or empty "devices" array is reported as INVALID_RESPONSE_DATA. Any
                    // later JSON failure falls into the catch and gets the same code.
                    JSONArray array = rawData.optJSONArray("devices");
                    if (array != null && array.length() > 0) {
                        // Re-parses the first element from its text, so the removals below change
                        // a copy and not rawData.
                        JSONObject jsonObject = new JSONObject(array.get(0).toString());

                        // Moves the provider code and token to the top level and leaves every
                        // other field under "options". For example,
                        // {"push_provider_code":"GCM","device_token":"t","ad":true} becomes
                        // {"push_provider_code":"GCM","device_token":"t","options":{"ad":true}}.
                        result.put(PUSH_PROVIDER_CODE, jsonObject.remove(PUSH_PROVIDER_CODE));
                        result.put("device_token", jsonObject.remove("device_token"));
                        result.put("options", jsonObject);

                        LogUtils.d(TAG, "getDeviceTokenInfo return value: %s" ,result);
                        callback.onCompleted(NcResultBuilder.buildSuccess(result));
                    } else {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                    }
                } catch (Exception e) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                }
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse res) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), res));
                    }
                }, meta);
            }
        });

        httpRequest.execute(meta);
    }

    /**
     * Sends a DELETE (method 3) identifying the device by the cached token, not by a fresh FCM
     * lookup.
     */
    void requestUnregisterDeviceToken(final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject postData = new NcJSONObject();

        postData.put(APP_ID, NcPlatformSdk.getAppIdInternal());
        // The cached token is read here, while the body is built, before it is removed at the end
        // of this method.
        postData.put(DEVICE_TOKEN, NcPreference.getFcmDeviceToken());
        postData.put(PUSH_PROVIDER_CODE, GCM);

        if (NcEnvironment.get().isBasedOnUserId()) {
            postData.put(USER_ID, UserManager.get().getUserId());
        } else {
            postData.put(GAME_ACCOUNT_ID, UserManager.get().getGameAccountId());
        }

        new NcHttpRequest(3, "/mobile_push/v1.0/device", postData, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                NcJSONObject data = res.getData();
                LogUtils.d(TAG, "unregisterDeviceToken : " + data);
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse res) {
                        // After the session check, the caller receives success even when the
                        // delete request failed.
                        callback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                }, meta);
            }
        }).execute(meta);

        // Runs right after the request is started, without waiting for its reply, so the cached
        // token is gone whatever the server answers.
        NcPreference.removeFcmDeviceToken();
    }

    /**
     * Has no caller callback: a missing session returns silently, and results are only logged.
     */
    void sendPushMessage(String userId, String payload, boolean isForMarketing, MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject postData = new NcJSONObject();

        // Only this request sends the app id in upper case.
        postData.put(APP_ID, NcPlatformSdk.getAppIdInternal().toUpperCase());
        postData.put(PUSH_PROVIDER_CODE, GCM);

        // An empty userId falls back to the signed-in user's id for the active identity mode.
        if (NcEnvironment.get().isBasedOnUserId()) {
            if (TextUtils.isEmpty(userId)) {
                userId = UserManager.get().getUserId();
            }
            postData.put(USER_ID, userId);
        } else {
            if (TextUtils.isEmpty(userId)) {
                userId = UserManager.get().getGameAccountId();
            }
            postData.put(GAME_ACCOUNT_ID, userId);
        }
        postData.put("message_type", "userDefined");
        postData.put("payload", payload);
        // Marketing messages go out as push type "ad", and all others as "info".
        postData.put("push_type", isForMarketing ? "ad" : "info");

        // Method 1 is a POST to the user message endpoint.
        NcHttpRequest httpRequest = new NcHttpRequest(1, "/users/v1.0/user/device/message", postData, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                LogUtils.i(TAG, "sendPushMessage : " + response.getData());
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        LogUtils.e(TAG, "sendPushMessage : " + response.getData());
                    }
                }, meta);
            }
        });

        httpRequest.execute(meta);
    }

    /**
     * The FCM token deletion runs on the thread pool alongside the server request, with no order
     * between them.
     */
    void unregisterDeviceToken(final NcCallback callback, final MetaData meta) {
        new DeleteFcmInstanceIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        requestUnregisterDeviceToken(callback, meta);
    }

    /**
     * Uses the live FCM token, then PUTs the options through
     * requestUpdateDeviceTokenOptionsInternal.
     */
    void updateDeviceTokenOptions(final Map<String, Object> options, final NcCallback callback, final MetaData meta) {
        getFcmInstanceId(new OnCompleteListener<String>() {
            @Override
            public void onComplete(String result, Exception exception) {
                if (exception == null) {
                    requestUpdateDeviceTokenOptionsInternal(result, options, callback, meta);
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.EMPTY_DEVICE_TOKEN, exception.toString()));
                }
            }
        });
    }

    /**
     * Handles the registration lookup. A device the server already knows is registered, so its
     * token is cached as after a new registration; errors go to RegisterLookupSessionCallback.
     */
    private static class RegisterLookupListener implements BaseHttpRequest.Listener {
        /**
         * Holds everything the follow-up POST needs, because that request is built later, in
         * RegisterLookupSessionCallback.
         */
        final PushManager manager;
        final NcCallback callback;
        final MetaData meta;
        final String deviceToken;
        final Map<String, Object> options;
        final NcAccessToken accessToken;

        RegisterLookupListener(PushManager manager, NcCallback callback, MetaData meta, String deviceToken,
                               Map<String, Object> options, NcAccessToken accessToken) {
            this.manager = manager;
            this.callback = callback;
            this.meta = meta;
            this.deviceToken = deviceToken;
            this.options = options;
            this.accessToken = accessToken;
        }

        @Override
        public void onResponse(HttpResponse res) {
            LogUtils.d(TAG, "registerDeviceToken lookup : %s", res.getData());
            // Any successful lookup reply caches the token and reports success; the reply body is
            // only logged.
            NcPreference.putFcmDeviceToken(deviceToken);
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }

        @Override
        public void onError(HttpResponse httpResponse) {
            // Wraps this listener so the session callback can reach its token, options and caller.
            manager.checkSessionError(httpResponse, new RegisterLookupSessionCallback(this), meta);
        }
    }

    /**
     * Decides, after the session check, whether the failed lookup means the device is new.
     */
    private static class RegisterLookupSessionCallback implements BaseManager.CheckSessionCallback {
        final RegisterLookupListener owner;

        RegisterLookupSessionCallback(RegisterLookupListener owner) {
            this.owner = owner;
        }

        @Override
        public void onCompleted(HttpResponse res) {
            // Stays 0 when the error object lacks an integer "error", which sends the reply down
            // the plain error branch.
            int error = 0;
            try {
                error = res.getError().getInt("error");
            } catch (JSONException e) {
                LogUtils.w(PushManager.TAG, "Json Exception");
            }

            // 4412: 등록되지 않은 기기이므로 새로 등록
            if (error == 4412) {
                NcJSONObject postData = new NcJSONObject();

                // Uses literal keys with the same values as the class constants for the body
                // fields.
                postData.put("app_id", NcPlatformSdk.getAppIdInternal());
                postData.put("device_token", owner.deviceToken);
                postData.put("push_provider_code", "GCM");

                if (NcEnvironment.get().isBasedOnUserId()) {
                    postData.put("user_key", UserManager.get().getUserId());
                } else {
                    postData.put("game_account_id", UserManager.get().getGameAccountId());
                }

                // Options may be null on the registration path, so they are merged only when
                // present.
                if (null != owner.options) {
                    for (String key : owner.options.keySet()) {
                        postData.put(key, owner.options.get(key));
                    }
                }

                // Method 1 POSTs to the plural "/devices" path. Errors from this POST go straight
                // to the caller, without another session check.
                new NcHttpRequest(1, "/mobile_push/v1.0/devices", postData, owner.accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse res) {
                        NcJSONObject data = res.getData();
                        LogUtils.d(PushManager.TAG, "requestRegisterPushDeviceToken : %s", data);
                        NcPreference.putFcmDeviceToken(owner.deviceToken);
                        owner.callback.onCompleted(NcResultBuilder.buildSuccess());
                    }

                    @Override
                    public void onError(HttpResponse httpResponse) {
                        owner.callback.onCompleted(NcResultBuilder.buildError(owner.meta.getApiDomain(), httpResponse));
                    }
                }).execute(owner.meta);
            } else {
                // Any error other than 4412 is passed to the caller unchanged.
                owner.callback.onCompleted(NcResultBuilder.buildError(owner.meta.getApiDomain(), res));
            }
        }
    }
}
