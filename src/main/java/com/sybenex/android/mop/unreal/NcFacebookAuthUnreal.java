/*
 * Exposes Facebook login operations to native code: fetching the access token, reading login
 * state, logging in and revoking all permissions. Each method runs on the UI thread through
 * runOnUiThread, builds SdkParams from the JSON string and calls the matching NcFacebookAuth
 * method. The NcCallback it passes serializes the NcResult and sends it to nativeCallback with the
 * caller's id. Only the metadata is taken from the parameters, and a parse failure is logged
 * without any reply.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcFacebookAuth;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcFacebookAuthUnreal {
    private static final String TAG = "NcFacebookAuthUnreal";

    private static native void nativeCallback(String callbackId, String result);

    /**
     * Passes the Activity to NcFacebookAuth, as loginFacebook does. getFacebookLoginState and
     * revokeFacebookAllPermissions call without one.
     */
    public void getFacebookAccessToken(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built inside the Runnable, so a malformed string fails on the UI thread and
                    // is caught below instead of propagating to the native caller.
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcFacebookAuth.getFacebookAccessToken(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Needs no Activity. Only the callback and the metadata are passed to NcFacebookAuth.
     */
    public void getFacebookLoginState(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcFacebookAuth.getFacebookLoginState(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * The anonymous NcCallback captures callbackId as a final parameter. Each call's reply
     * therefore carries its own request's id, even when several calls overlap.
     */
    public void loginFacebook(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcFacebookAuth.loginFacebook(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes no Activity, and only the metadata is forwarded. The outcome reaches native code
     * solely through nativeCallback.
     */
    public void revokeFacebookAllPermissions(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcFacebookAuth.revokeFacebookAllPermissions(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
