/*
 * Forwards app-event logging from native code to NcFacebookAppEventLogger. Every method hops to
 * the UI thread with runOnUiThread, parses the JSON parameter string into SdkParams and calls the
 * matching logger method with the metadata. activateApp and deactivateApp take no callback id and
 * send nothing back. logEvent and logPurchase pass an NcCallback that forwards the serialized
 * NcResult to nativeCallback under the caller's id. Parse failures are logged and produce no
 * reply.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.os.Bundle;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcFacebookAppEventLogger;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcFacebookAppEventLoggerUnreal {
    private static final String TAG = "NcFacebookAppEventLoggerUnreal";

    private static native void nativeCallback(String callbackId, String result);

    /**
     * There is no callbackId, so native code receives no report of success or failure from this
     * call.
     */
    public void activateApp(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " activateApp Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcFacebookAppEventLogger.activateApp(activity,
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }


    /**
     * Follows the same flow as activateApp and likewise sends no reply to native code.
     */
    public void deactivateApp(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " deactivateApp Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcFacebookAppEventLogger.deactivateApp(activity,
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * eventName, valueToSum and the parameters bundle are all read before the logger is called. If
     * any of these reads throws JSONException, the event is not logged.
     */
    public void logEvent(final String callbackId,
                         final Activity activity,
                         final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " logEvent Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String eventName = params.getString("eventName");
                    Double valueToSum = params.getDouble("valueToSum");
                    // The parameters entry is converted into an Android Bundle, the type
                    // NcFacebookAppEventLogger.logEvent takes.
                    Bundle bundle = params.getBundle("parameters");

                    NcFacebookAppEventLogger.logEvent(activity, eventName, valueToSum, bundle,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    // Logged after nativeCallback returns. This line therefore
                                    // marks that the reply was handed to native code, not merely
                                    // that the logger finished.
                                    LogUtils.d("DEBUG", TAG + " logEvent End");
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
     * Follows the same flow as logEvent, but reads purchaseAmount, currencyCode and the parameters
     * bundle and calls NcFacebookAppEventLogger.logPurchase.
     */
    public void logPurchase(final String callbackId,
                            final Activity activity,
                            final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " logPurchase Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // The amount and the currency code are forwarded as read, with no checks in
                    // this method.
                    Double purchaseAmount = params.getDouble("purchaseAmount");
                    String currencyCode = params.getString("currencyCode");
                    Bundle bundle = params.getBundle("parameters");

                    NcFacebookAppEventLogger.logPurchase(activity, purchaseAmount, currencyCode, bundle,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " logPurchase End");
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
