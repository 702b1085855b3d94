/*
 * Bridges backup-authentication requests from native engine code to the NcBackupAuth SDK and hands
 * every answer back through nativeCallback. Each public method takes a callbackId chosen by the
 * caller, an Activity and a JSON parameter string. It posts its work to that Activity's UI thread
 * and returns at once. On the UI thread the string is parsed with SdkParams, and the matching
 * NcBackupAuth call gets the parsed fields plus the request metadata. The resulting NcResult is
 * serialized to JSON and sent back under the same callbackId. The instance keeps no state between
 * calls.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcBackupAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcBackupAuthUnreal {

    private static final String TAG = "NcBackupAuthUnreal";

    public NcBackupAuthUnreal() {
    }

    /**
     * Hands a JSON result back to native code; the key is the callbackId the native caller
     * supplied, so it can match the reply to its pending request.
     */
    private static native void nativeCallback(String key, String result);

    /*
    "params" : {
            "authType" : "string",
            "authParams" : Object
            "session" : "string"
        }
    */
    public void finishBackupAuthAuthentication(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " finishBackupAuthAuthentication" + " Start : Params : " + jsonParamsString);
        // The work is posted to the UI thread, so this method returns before parsing or the SDK
        // call happen; if the caller is already on the UI thread, Android runs the Runnable
        // immediately instead.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Parsing happens inside the Runnable, so a malformed string surfaces as a
                    // JSONException here on the UI thread, never to the caller of
                    // finishBackupAuthAuthentication.
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Unlike the start variant, the finish call also takes the "session" string
                    // from the params alongside authType and authParams.
                    NcBackupAuth.finishBackupAuthAuthentication(
                            params.getString("authType"),
                            params.getObjectMap("authParams"),
                            params.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    // The callbackId captured from the outer call ties this
                                    // asynchronous result to the native request; the End log is
                                    // written only after the reply has been sent.
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " finishBackupAuthAuthentication" + " End");
                                }
                            },
                            params.getMetaData()
                    );

                } catch (JSONException je) {
                    // On a parse failure only this log line is written: nativeCallback is not
                    // called, so nothing is ever delivered for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as finishBackupAuthAuthentication, including the session field, but routed to the
     * registration call.
     */
    public void finishBackupAuthRegistration(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " finishBackupAuthRegistration" + " Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcBackupAuth.finishBackupAuthRegistration(
                            params.getString("authType"),
                            params.getObjectMap("authParams"),
                            params.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " finishBackupAuthRegistration" + " End");
                                }
                            },
                            params.getMetaData()
                    );

                } catch (JSONException je) {
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

    /*
    "params" : {
            "authType" : "string"
        }
    */
    public void getAuthTypeInfo(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getAuthTypeInfo" + " Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Only authType is read from the params; apart from the metadata, any other
                    // fields are ignored.
                    NcBackupAuth.getAuthTypeInfo(
                            params.getString("authType"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getAuthTypeInfo" + " End");
                                }
                            },
                            params.getMetaData()
                    );

                } catch (JSONException je) {
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

    public void getAuthTypes(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getAuthTypes" + " Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No named fields are read: the params string is parsed only to supply
                    // metadata, yet it still has to be valid JSON for getAuthTypes to be called at
                    // all.
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcBackupAuth.getAuthTypes(
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getAuthTypes" + " End");
                                }
                            },
                            params.getMetaData()
                    );

                } catch (JSONException je) {
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

    /*
    "params" : {
            "authType" : "string",
            "authParams" : Object
        }
    */
    public void startBackupAuthAuthentication(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " startBackupAuthAuthentication" + " Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Takes authType and authParams but no session, in contrast to
                    // finishBackupAuthAuthentication.
                    NcBackupAuth.startBackupAuthAuthentication(
                            params.getString("authType"),
                            params.getObjectMap("authParams"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " startBackupAuthAuthentication" + " End");
                                }
                            },
                            params.getMetaData()
                    );

                } catch (JSONException je) {
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors startBackupAuthAuthentication with the same two fields, calling the registration
     * variant instead.
     */
    public void startBackupAuthRegistration(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " startBackupAuthRegistration" + " Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcBackupAuth.startBackupAuthRegistration(
                            params.getString("authType"),
                            params.getObjectMap("authParams"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " startBackupAuthRegistration" + " End");
                                }
                            },
                            params.getMetaData()
                    );

                } catch (JSONException je) {
                    // As everywhere in this class, a JSONException ends the request with a log
                    // line and no callback.
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

}
