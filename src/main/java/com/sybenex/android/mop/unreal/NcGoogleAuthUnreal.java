/*
 * Exposes Google Play Games sign-in to native code: fetching an authentication token, querying
 * login state, logging in and logging out. Each of these methods hops to the UI thread with
 * runOnUiThread, parses the JSON string into SdkParams, and calls the matching NcGoogleAuth method
 * with the Activity, an NcCallback and the metadata. The callback turns the NcResult into a JSON
 * string and passes it to nativeCallback with the caller's id, so native code can match replies to
 * requests. A JSONException is logged and no reply is sent.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcGoogleAuth;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcGoogleAuthUnreal {
    private static final String TAG = "NcGoogleAuthUnreal";

    /**
     * Bound through JNI to this class. Each bridge class declares its own copy, so the native side
     * must provide a binding for each class.
     */
    private static native void nativeCallback(String callbackId, String result);

    /**
     * Only the metadata is taken from the parameters. The content of the reply is whatever
     * NcResult NcGoogleAuth produces.
     */
    public void getGooglePlayGameAuthnToken(final String callbackId,
                                            final Activity activity,
                                            final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created on the UI thread inside the Runnable, so parse errors surface there
                    // and are caught below instead of propagating to the native caller.
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcGoogleAuth.getGooglePlayGameAuthnToken(
                            activity,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same flow as getGooglePlayGameAuthnToken, calling
     * NcGoogleAuth.getGooglePlayGameLoginState instead.
     */
    public void getGooglePlayGameLoginState(final String callbackId,
                                            final Activity activity,
                                            final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcGoogleAuth.getGooglePlayGameLoginState(
                            activity,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * The anonymous NcCallback captures callbackId as a final parameter. Replies from overlapping
     * login requests therefore each carry their own request's id.
     */
    public void loginGooglePlayGame(final String callbackId,
                                    final Activity activity,
                                    final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcGoogleAuth.loginGooglePlayGame(
                            activity,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same flow as loginGooglePlayGame. The Activity is passed as the first argument of
     * NcGoogleAuth.logoutGooglePlayGame.
     */
    public void logoutGooglePlayGame(final String callbackId,
                                     final Activity activity,
                                     final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcGoogleAuth.logoutGooglePlayGame(
                            activity,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
