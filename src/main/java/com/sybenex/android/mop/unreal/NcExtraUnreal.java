/*
 * Bridges native code to the NcExtra API. Each public method takes a callback id, the host
 * Activity and a JSON parameter string, then switches to the UI thread, parses the string into
 * SdkParams and calls the matching NcExtra method. The NcCallback passed along serializes the
 * NcResult to JSON and hands it to nativeCallback with the same callback id, so native code can
 * match each reply to its request. The methods share no state. A JSON parse failure is only
 * logged, and no reply is then sent for that id.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcExtra;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcExtraUnreal {
    private static final String TAG = "NcExtraUnreal";

    /**
     * Implemented in native code and bound through JNI to this class. Each bridge class in this
     * package declares its own copy, so each one needs its own native binding. The callbackId is
     * passed back unchanged so native code can pair the result with its request.
     */
    private static native void nativeCallback(String callbackId, String result);

    /**
     * Only the metadata from the parameters is forwarded. The method returns without a result, and
     * any reply arrives through nativeCallback.
     */
    public void getGeoLocation(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getGeoLocation Start with params : " + jsonParamsString);

        // runOnUiThread runs the body at once when already on the UI thread and otherwise posts it
        // to the main thread, so the NcExtra call always happens on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                        // Parsing happens inside the Runnable, so a malformed string throws
                        // JSONException on the UI thread and is caught below rather than reaching
                        // the caller.
                        SdkParams params = new SdkParams(jsonParamsString);

                        NcExtra.getGeoLocation(new NcCallback() {
                            @Override
                            public void onCompleted(NcResult ncResult) {
                                // Runs when NcExtra completes. The result is serialized with
                                // toJsonString, so only a string crosses into native code.
                                nativeCallback(callbackId, ncResult.toJsonString());
                            }
                        }, params.getMetaData());
                } catch (JSONException e) {
                    // The error is only logged. No nativeCallback is made for this callbackId, so
                    // native code waiting on it receives no answer.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads categoryType, actorType and channelId as ints, and reporterInfo, abuserInfo and
     * extraData as object maps, all from the same JSON.
     */
    public void getReportingState(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getReportingState Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // All six arguments are evaluated before NcExtra.getReportingState is entered.
                    // A JSONException from any of these reads therefore skips the call entirely
                    // and jumps to the catch.
                    NcExtra.getReportingState(params.getInt("categoryType"),
                            params.getInt("actorType"),
                            params.getInt("channelId"),
                            params.getObjectMap("reporterInfo"),
                            params.getObjectMap("abuserInfo"),
                            params.getObjectMap("extraData"),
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
     * Uses the same six parameters and flow as getReportingState but calls NcExtra.report. The
     * argument order must stay categoryType, actorType, channelId, reporterInfo, abuserInfo,
     * extraData.
     */
    public void report(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " report Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcExtra.report(params.getInt("categoryType"),
                            params.getInt("actorType"),
                            params.getInt("channelId"),
                            params.getObjectMap("reporterInfo"),
                            params.getObjectMap("abuserInfo"),
                            params.getObjectMap("extraData"),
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
     * Reads nothing from the parameters except the metadata. The reply still travels through
     * nativeCallback under the caller's id.
     */
    public void sendDeviceFactor(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " sendDeviceFactor Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcExtra.sendDeviceFactor(new NcCallback() {
                            @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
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
     * Passes the Activity through as the first argument of NcExtra.showGoodReviews, unlike
     * getGeoLocation and sendDeviceFactor, which take none.
     */
    public void showGoodReviews(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " showGoodReviews Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcExtra.showGoodReviews(activity, new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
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
