/*
 * Sends the backup-auth requests with the stored session and hands the outcome to the game's
 * callback. Each public call builds a path, and step also builds a body, then all of them go
 * through send. send stops at the logout path when no session is stored. Otherwise it runs one
 * NcHttpRequest whose listener passes success data through unchanged and routes errors through
 * checkSessionError before they become an error result.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backup-auth requests of NcBackupAuth, sent with the stored session; each answers the
 * server's data as it came, and an error after checkSessionError.
 */
class BackupAuthManager extends BaseManager {
    private static BackupAuthManager mInstance;

    private BackupAuthManager() {
    }

    static synchronized BackupAuthManager get() {
        if (mInstance == null) {
            mInstance = new BackupAuthManager();
        }
        return mInstance;
    }

    void getAuthTypes(NcCallback callback, MetaData meta) {
        // No placeholder to fill and no body.
        send(0, Constants.ApiUri.BACKUP_AUTH_MY_AUTH_TYPES, null, callback, meta);
    }

    void getAuthTypeInfo(String authType, NcCallback callback, MetaData meta) {
        // authType fills the format's placeholder as given.
        send(0, String.format(Constants.ApiUri.BACKUP_AUTH_GET_AUTH_TYPE_INFO, authType), null, callback, meta);
    }

    /**
     * A start or finish step: the auth params are the body, and a finish adds the session its
     * start answered.
     */
    void step(String pathFormat, String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData meta) {
        // The game's params become the body; with a null session this is the whole body.
        JSONObject body = Utils.mapToJson(authParams);
        if (session != null) {
            try {
                body.put("session", session);
            } catch (JSONException e) {
                // a String value is always accepted
            }
        }
        // pathFormat is given by the caller, so one method serves both the start and the finish
        // step of any auth type.
        send(1, String.format(pathFormat, authType), body, callback, meta);
    }

    private void send(int method, String path, JSONObject body, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        // An empty or missing session answers the callback through logoutInternalWithCallback, and
        // no request is sent.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        new NcHttpRequest(method, path, body, accessToken, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // The data is handed on as the server sent it, with no parsing here.
                callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
            }

            @Override
            public void onError(HttpResponse response) {
                // checkSessionError gets the first look at every error and then hands a response
                // back, and that response becomes the error result.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                    }
                }, meta);
            }
        }).execute(meta);
    }
}
