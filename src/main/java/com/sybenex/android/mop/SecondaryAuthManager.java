/*
 * Wraps the device-auth and secondary-auth server endpoints in callback-driven methods. Each
 * public entry point first reads the stored session, goes to logoutInternalWithCallback when it is
 * empty, sends an NcHttpRequest authorized by that session, and passes failures through
 * checkSessionError before reporting to the NcCallback. Multi-step flows chain a ";start" request
 * to a finishing request: registration signs the returned challenge and then stores the device id,
 * initialization vector and nonce in NcPreference, while verification and device-auth sign with
 * those stored values and roll the nonce forward on success. Signatures are built on AsyncTask's
 * thread pool, so the advertising id lookup, which may block, runs off the main thread; the
 * completeness check and follow-up request run in onPostExecute. Every per-device value is read
 * and written under the key NcPreference.getIdByIdType().
 */
package com.sybenex.android.mop;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton with no instance fields; all state it reads or changes lives in
 * NcPreference, so every caller sees the same device registration.
 */
class SecondaryAuthManager extends BaseManager {

    private static final String TAG = "SecondaryAuthManager";
    /**
     * Sent as device_type in the register;start body.
     */
    private static final String DEVICE_AUTH_TYPE_ANDROID = "2";

    /**
     * volatile makes the double-checked lock in get() publish a fully constructed instance to
     * threads that skip the synchronized block.
     */
    private static volatile SecondaryAuthManager mInstance;

    private SecondaryAuthManager() {
    }

    /**
     * The outer null check avoids locking once the instance exists; the inner check, under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static SecondaryAuthManager get() {
        if (mInstance == null) {
            synchronized (SecondaryAuthManager.class) {
                if (mInstance == null) {
                    mInstance = new SecondaryAuthManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Lists the account's devices with a bodiless request and hands the response data unchanged to
     * the callback.
     */
    void getDevices(final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            // With no session nothing is sent; the callback is completed through the logout path
            // instead.
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        String path = "/device_auth/v1.0/my/devices";
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject inputNcJSONObject = null;

        new NcHttpRequest(0, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(httpResponse.getData()));
                }
            }

            @Override
            public void onError(HttpResponse errResponse) {
                // The callback receives whatever response checkSessionError passes on, not
                // necessarily errResponse itself, wrapped with the API domain.
                checkSessionError(errResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkSessionErrResponse) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            checkSessionErrResponse));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * deviceId appears both in the path and in the body, and alias is sent under the key
     * "description". A null deviceId is formatted by %s as the text null in the path.
     */
    void updateDeviceAlias(final String deviceId,
            final String alias, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        String path = String.format("/device_auth/v1.0/my/devices/%s/description", deviceId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("device_id", deviceId);
        inputNcJSONObject.put("description", alias);

        new NcHttpRequest(2, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(httpResponse.getData()));
                }
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkSessionErrResponse) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            checkSessionErrResponse));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Unregistering takes two requests: auth;start on this device's own stored id yields a
     * nonce_key, which then becomes the token of the unregister request naming deviceIds. The
     * caller's list may name other devices, but this device must still be registered to start the
     * exchange.
     */
    void unregisterDevice(final List<String> deviceIds, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        final String deviceId = NcPreference.getDeviceAuthDeviceId(NcPreference.getIdByIdType());

        if (TextUtils.isEmpty(deviceId)) {
            if (callback != null) {
                // A missing local id ends the call with DEVICE_ID_NOT_FOUND and no request is
                // sent.
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_ID_NOT_FOUND));
            }
            return;
        }

        String path = String.format("/device_auth/v1.0/my/devices/%s/auth;start", deviceId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("device_id", deviceId);

        new NcHttpRequest(1, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                NcJSONObject data = httpResponse.getData();
                // optString returns an empty string when nonce_key is absent, so the second step
                // still runs, carrying an empty token.
                String auth_nonce = data.optString("nonce_key");

                // Errors from this step go straight to the callback, since
                // unregisterDeviceInternal has already routed them through checkSessionError.
                unregisterDeviceInternal(deviceId, auth_nonce, deviceIds, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkSessionErrResponse) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            checkSessionErrResponse));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Opens a secondary-auth round for audienceAppId; unlike authenticateDevice it needs no stored
     * device id, only the session, and returns the server's data unchanged.
     */
    void startSecondaryAuthAuthentication(String audienceAppId,
            final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        String path = "/secondary_auth/v1.0/my/auth;start";
        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("audience_app_id", audienceAppId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        new NcHttpRequest(1, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(httpResponse.getData()));
                }
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkSessionErrResponse) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            checkSessionErrResponse));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Closes a secondary-auth round identified by sessionId; the response data is passed through
     * as the success result.
     */
    void finishSecondaryAuthAuthentication(final String sessionId, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        String path = "/secondary_auth/v1.0/my/auth;finish";

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("session_id", sessionId);

        new NcHttpRequest(1, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(httpResponse.getData()));
                }
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkSessionErrResponse) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            checkSessionErrResponse));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Verifies this device within secondary-auth session sessionId: verify;start returns a
     * challenge, then finishAuthenticateDeviceInternal signs it and sends verify;finish. On
     * success the callback gets a result with no data.
     */
    void authenticateDevice(final String sessionId, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        final String deviceId = NcPreference.getDeviceAuthDeviceId(NcPreference.getIdByIdType());

        if (TextUtils.isEmpty(deviceId)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_ID_NOT_FOUND));
            }
            return;
        }

        String path = String.format("/secondary_auth/v1.0/my/devices/%s/verify;start",
                deviceId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("session_id", sessionId);

        new NcHttpRequest(1, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                NcJSONObject data = httpResponse.getData();
                // The finish step reads nonce_key and signature_ids from this data, so an absent
                // body is reported as INVALID_RESPONSE_DATA here instead of being passed on.
                if (data == null) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(
                                meta.getApiDomain(),
                                NcError.Error.INVALID_RESPONSE_DATA,
                                "SECONDARY_AUTH_VERIFY_DEVICE_START(/secondary_auth/v1.0/my/devices/%s/verify;start) API response value is null"));
                    }
                    return;
                }

                // The callback is passed so a signature that cannot be produced is reported
                // directly; the listener below only handles the outcome of the finishing request.
                finishAuthenticateDeviceInternal(deviceId, sessionId, data,
                                callback,
                                new BaseHttpRequest.Listener() {
                                    @Override
                                    public void onError(HttpResponse httpResponse) {
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), httpResponse));
                                        }
                                    }

                                    @Override
                                    public void onResponse(HttpResponse httpResponse) {
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildSuccess());
                                        }
                                    }
                                }, meta);
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse,
                        new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse checkSessionErrResponse) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), checkSessionErrResponse));
                                }
                            }
                        }, meta);
            }
        }).execute(meta);
    }

    /**
     * Returns the stored device id for the current id type; the flows in this class treat an empty
     * value as DEVICE_ID_NOT_FOUND.
     */
    String getDeviceId() {
        return NcPreference.getDeviceAuthDeviceId(NcPreference.getIdByIdType());
    }

    /**
     * Registers this device: register;start sends the device type and token, and its response
     * supplies device_id, initialization_vector and signature_ids for
     * registerDeviceFinishInternal. On success the callback gets only {device_id}.
     */
    void registerDevice(final String token, final String description, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        String path = "/secondary_auth/v1.0/my/devices/register;start";

        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("device_type", DEVICE_AUTH_TYPE_ANDROID);
        inputNcJSONObject.put("token", token);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        new NcHttpRequest(1, path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                NcJSONObject data = httpResponse.getData();

                // Captured from the start response so the success result can report it; it is the
                // same id the finish step stores in preferences.
                final String deviceId = data.optString("device_id");
                registerDeviceFinishInternal(description, data, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (callback != null) {
                            NcJSONObject resultNcJSONObject = new NcJSONObject();
                            resultNcJSONObject.put("device_id", deviceId);
                            response.setData(resultNcJSONObject);
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultNcJSONObject));
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkSessionErrResponse) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            checkSessionErrResponse));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Reads the device identifier selected by signatureId and derives a signature by chained HMAC:
     * first the identifier with initializationVector, then, when nonce is non-empty, that result
     * with nonce. It returns null for an id outside the two cases or an identifier that cannot be
     * read.
     */
    private String makeSignatureValue(int signatureId, String initializationVector, String nonce) {
        String signature = null;
        switch (signatureId) {
            // Firebase instance ID
            case 200000:
                signature = FirebaseInstanceId.getInstance().getId();
                break;
            // Advertising ID; stays null if it can't be read
            case 200001:
                try {
                    signature = AdvertisingIdClient.getAdvertisingIdInfo(NcPlatformSdk.getApplicationContext()).getId();
                } catch (IOException e) {
                    LogUtils.e(TAG, "IOException", e);
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtils.e(TAG, "GooglePlayServicesRepairableException", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtils.e(TAG, "GooglePlayServicesNotAvailableException", e);
                }
                break;
        }

        // An unmatched id leaves signature null, so it ends here together with unreadable or empty
        // identifiers.
        if (TextUtils.isEmpty(signature)) {
            return null;
        }

        String iv = Utils.toHmacSHA256(signature, initializationVector);

        // Registration passes a null nonce and signs with the initialization vector alone; the
        // verify and device-auth finish paths pass the derived auth_nonce_value, adding a second
        // round.
        if (!TextUtils.isEmpty(nonce)) {
            iv = Utils.toHmacSHA256(iv, nonce);
        }

        return iv;
    }

    /**
     * Builds one {signature_id, signature_value} object per requested id that yields a value; ids
     * without a value are skipped silently. For example, requesting both identifiers when the
     * advertising id cannot be read gives a one-element array, which callers detect with
     * checkSignatureId.
     */
    private JSONArray makeSignatures(JSONArray signatureIds, String initializationVector, String nonce) {
        JSONArray signatures = new JSONArray();

        for (int i = 0; i < signatureIds.length(); i++) {
            // optInt gives 0 for a non-numeric entry, which matches neither case and is therefore
            // skipped.
            int signatureId = signatureIds.optInt(i);
            String signatureValue = makeSignatureValue(signatureId, initializationVector, nonce);
            if (!TextUtils.isEmpty(signatureValue)) {
                JSONObject signatureJSONObject = null;
                try {
                    signatureJSONObject = new JSONObject();
                    signatureJSONObject.put("signature_id", signatureId);
                    signatureJSONObject.put("signature_value", signatureValue);
                    signatures.put(signatureJSONObject);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }
        }

        return signatures;
    }

    /**
     * Linear search that is true only when some entry has the given id and a non-empty value.
     */
    private boolean checkSignatureId(int signatureId, JSONArray signatures) {
        boolean result = false;
        for (int i = 0; i < signatures.length(); i++) {
            JSONObject signatureJSONObject = signatures.optJSONObject(i);
            if (signatureJSONObject.optInt("signature_id") == signatureId &&
                    !TextUtils.isEmpty(signatureJSONObject.optString("signature_value"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Finishes device verification: derives auth_nonce_value from the stored nonce and the
     * server's nonce_key, signs each requested id in the background, requires every one to be
     * present, then posts verify;finish. Success stores auth_nonce_value as the new nonce, so each
     * round chains from the previous one.
     */
    private void finishAuthenticateDeviceInternal(final String deviceId, final String sessionId,
            final NcJSONObject
            deviceAuthStartResult, final NcCallback callback, final BaseHttpRequest.Listener listener, final MetaData meta) {
        final String session = NcPreference.getSession();

        String path = String.format("/secondary_auth/v1.0/my/devices/%s/verify;finish",
                deviceId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        final String nonce = deviceAuthStartResult.optString("nonce_key");
        final String nonceId = NcPreference.getDeviceAuthNonce(NcPreference.getIdByIdType());
        // Computed on the calling thread before the task starts; if the round fails, the stored
        // nonce is unchanged, so a retry with the same nonce_key recomputes the same value.
        final String auth_nonce_value = Utils.toHmacSHA256(nonceId, nonce);
        final JSONArray signatureIds = deviceAuthStartResult.optJSONArray("signature_ids");

        new AsyncTask<Void, Void, NcJSONObject>() {
            @Override
            protected NcJSONObject doInBackground(Void... params) {
                NcJSONObject inputNcJSONObject = new NcJSONObject();
                inputNcJSONObject.put("session_id", sessionId);
                inputNcJSONObject.put("signatures", makeSignatures(
                        signatureIds,
                        NcPreference.getDeviceAuthInitializationVector(NcPreference.getIdByIdType()),
                        auth_nonce_value));
                return inputNcJSONObject;
            }

            @Override
            protected void onPostExecute(NcJSONObject inputNcJSONObject) {
                JSONArray signatures = inputNcJSONObject.optJSONArray("signatures");
                // Every requested id must have a signature. With signature_ids [200000, 200001]
                // and no readable advertising id, the loop stops at 200001, reports
                // DEVICE_SIGNATURE_EXTRACTION_FAILED through the callback rather than the
                // listener, and sends nothing.
                for (int i = 0; i < signatureIds.length(); i++) {
                    int signatureId = signatureIds.optInt(i);
                    if (!checkSignatureId(signatureId, signatures)) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_SIGNATURE_EXTRACTION_FAILED));
                        }
                        return;
                    }
                }

                new NcHttpRequest(1,
                        path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        // The nonce is persisted only after the server accepts the signatures; the
                        // next verification or device-auth HMACs from this value.
                        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(), auth_nonce_value);
                        if (listener != null) {
                            listener.onResponse(httpResponse);
                        }
                    }

                    @Override
                    public void onError(HttpResponse errResponse) {
                        checkSessionError(errResponse, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse checkSessionErrResponse) {
                                // When the server rejects the device as invalid, the local device
                                // id is dropped, so later calls report DEVICE_ID_NOT_FOUND until
                                // the device registers again.
                                if (checkSessionErrResponse.getError().optInt("error") == NcError.NP.DEVICEAUTH_INVALID_DEVICE) {
                                    NcPreference.removeDeviceAuthDeviceId(NcPreference.getIdByIdType());
                                }
                                if (listener != null) {
                                    listener.onError(checkSessionErrResponse);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same signing scheme as finishAuthenticateDeviceInternal, but the body carries device_id and
     * target_app_id instead of session_id and is posted to the device_auth auth;finish endpoint;
     * on error the stored device id is kept.
     */
    final void deviceAuthFinishInternal(final String deviceId, final NcJSONObject deviceAuthStartResult, final NcCallback callback,
            final BaseHttpRequest.Listener listener, final MetaData meta) {
        final String session = NcPreference.getSession();
        String path = String.format("/device_auth/v1.0/my/devices/%s/auth;finish",
                deviceId);

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        final String nonce = deviceAuthStartResult.optString("nonce_key");
        final String nonceId = NcPreference.getDeviceAuthNonce(NcPreference.getIdByIdType());
        final String auth_nonce_value = Utils.toHmacSHA256(nonceId, nonce);
        final JSONArray signatureIds = deviceAuthStartResult.optJSONArray("signature_ids");

        new AsyncTask<Void, Void, NcJSONObject>() {
            @Override
            protected NcJSONObject doInBackground(Void... params) {
                NcJSONObject inputNcJSONObject = new NcJSONObject();
                inputNcJSONObject.put("device_id", deviceId);
                inputNcJSONObject.put("signatures", makeSignatures(
                        signatureIds,
                        NcPreference.getDeviceAuthInitializationVector(NcPreference.getIdByIdType()),
                        auth_nonce_value));
                // target_app_id is read on the pool thread together with the signatures.
                inputNcJSONObject.put("target_app_id", NcPlatformSdk.getAppIdInternal());
                return inputNcJSONObject;
            }

            @Override
            protected void onPostExecute(NcJSONObject inputNcJSONObject) {
                JSONArray signatures = inputNcJSONObject.optJSONArray("signatures");
                for (int i = 0; i < signatureIds.length(); i++) {
                    int signatureId = signatureIds.optInt(i);
                    if (!checkSignatureId(signatureId, signatures)) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DEVICE_SIGNATURE_EXTRACTION_FAILED));
                        }
                        return;
                    }
                }

                new NcHttpRequest(1,
                        path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        // Rolls the stored nonce forward exactly as the verify path does, after
                        // success only.
                        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(), auth_nonce_value);
                        if (listener != null) {
                            listener.onResponse(httpResponse);
                        }
                    }

                    @Override
                    public void onError(HttpResponse errResponse) {
                        checkSessionError(errResponse, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse checkSessionErrResponse) {
                                if (listener != null) {
                                    listener.onError(checkSessionErrResponse);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Completes registration: signs the requested ids with the server-issued initialization_vector
     * and no nonce, then posts them with the description to register;finish for the device_id from
     * the start response.
     */
    final void registerDeviceFinishInternal(final String description, final NcJSONObject
            deviceAuthStartResult, final BaseHttpRequest.Listener listener, final MetaData meta) {
        final String session = NcPreference.getSession();
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        new AsyncTask<Void, Void, NcJSONObject>() {
            @Override
            protected NcJSONObject doInBackground(Void... params) {
                NcJSONObject inputNcJSONObject = new NcJSONObject();
                inputNcJSONObject.put("signatures", makeSignatures(
                        deviceAuthStartResult.optJSONArray("signature_ids"),
                        deviceAuthStartResult.optString("initialization_vector"),
                        null));
                inputNcJSONObject.put("description", description);
                return inputNcJSONObject;
            }

            @Override
            protected void onPostExecute(NcJSONObject inputNcJSONObject) {
                String path;
                // The device id in the path comes from the start response; nothing is stored
                // locally yet at this point.
                path = String.format(
                        "/secondary_auth/v1.0/my/devices/%s/register;finish",
                        deviceAuthStartResult.optString("device_id"));

                new NcHttpRequest(1,
                        path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse
                                                   httpResponse) {
                        // The three values are saved only after the server accepts registration.
                        // The nonce is seeded with the initialization vector, so the first
                        // verification's auth_nonce_value is the HMAC of the initialization vector
                        // with that round's nonce_key.
                        NcPreference.putDeviceAuthInitializationVector(NcPreference.getIdByIdType(),
                                deviceAuthStartResult.optString("initialization_vector"));
                        NcPreference.putDeviceAuthDeviceId(NcPreference.getIdByIdType(),
                                deviceAuthStartResult.optString("device_id"));
                        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(),
                                deviceAuthStartResult.optString("initialization_vector"));
                        if (listener != null) {
                            // The listener sees the response with its data replaced by
                            // {device_id}.
                            NcJSONObject resultNcJSONObject = new NcJSONObject();
                            resultNcJSONObject.put("device_id", deviceAuthStartResult.optString("device_id"));
                            httpResponse.setData(resultNcJSONObject);
                            listener.onResponse(httpResponse);
                        }
                    }

                    @Override
                    public void onError(HttpResponse errResponse) {
                        checkSessionError(errResponse, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse checkSessionErrResponse) {
                                if (listener != null) {
                                    listener.onError(checkSessionErrResponse);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the unregister request on behalf of this device, whose id forms the path, listing the
     * target ids and the nonce token obtained from auth;start.
     */
    final void unregisterDeviceInternal(final String deviceId, final String token, final List<String> deviceIds,
            final BaseHttpRequest.Listener
                    listener, final MetaData meta) {

        final String session = NcPreference.getSession();
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        String path = String.format(
                "/secondary_auth/v1.0/my/devices/%s/unregister",
                deviceId);

        NcJSONObject inputNcJSONObject = new NcJSONObject();
        inputNcJSONObject.put("device_ids", Utils.listToJson(deviceIds));
        inputNcJSONObject.put("token", token);

        new NcHttpRequest(3,
                path, inputNcJSONObject, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse
                                           httpResponse) {
                // Only the local device id entry is cleared, and only if this device is among
                // those removed. With local id "A", a list ["B"] keeps the registration, while
                // ["A", "B"] clears it.
                if (deviceIds.contains(deviceId)) {
                    NcPreference.removeDeviceAuthDeviceId(NcPreference.getIdByIdType());
                }

                if (listener != null) {
                    listener.onResponse(httpResponse);
                }
            }

            @Override
            public void onError(HttpResponse errResponse) {
                checkSessionError(errResponse,
                        new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse checkSessionErrResponse) {
                                if (listener != null) {
                                    listener.onError(checkSessionErrResponse);
                                }
                            }
                        }, meta);
            }
        }).execute(meta);
    }
}
