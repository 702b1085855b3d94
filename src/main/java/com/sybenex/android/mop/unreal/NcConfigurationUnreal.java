/*
 * Exposes NcConfiguration to native engine code: fetching configuration and maintenance info,
 * showing maintenance info, and reading or setting the configuration server URL. The asynchronous
 * methods post to the Activity's UI thread, parse the JSON params with SdkParams and call
 * NcConfiguration. They then send the serialized NcResult back through nativeCallback under the
 * callbackId. The two server URL methods run on the calling thread instead. The getter returns its
 * value directly, and the setter replies with an empty JSON object right after the set call.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcConfiguration;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcConfigurationUnreal {

    private static final String TAG = "NcConfigurationUnreal";

    public NcConfigurationUnreal() {
    }

    /**
     * Sends a result string to native code under the callbackId the native caller chose.
     */
    private static native void nativeCallback(String key, String result);

    /*
    "params" : {
            "appVersion" : "string",
            "customKeys" : [ "string" ]
        }
    */
    public void getConfiguration(final String callbackId, final Activity activity, final String jsonParamsString) {
        // Unlike the other methods here, no start log is written before posting.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcConfiguration.getConfiguration(
                            (params.isNull("appVersion") ? null : params.getString("appVersion")),
                            params.toJsonStringList("customKeys"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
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
     * Runs synchronously on the caller's thread and never returns null. A null URL from the SDK
     * and a JSON parse error both yield an empty string, so the two cases cannot be told apart
     * from the return value alone.
     */
    public String getConfigurationServerUrl(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration getConfigurationServerUrl" + " Start : Params : " + jsonParamsString);

        try {
            SdkParams params = new SdkParams(jsonParamsString);
            String result = NcConfiguration.getConfigurationServerUrl(
                    params.getMetaData()
            );
            return result != null ? result : "";
        } catch (JSONException je) {
            LogUtils.d("DEBUG", "JsonException" + je.getMessage());
            return "";
        }
    }

    /*
    "params" : {
            "appVersion" : "string",
            "languageCode" : "string"
        }
    */
    public void getMaintenanceInfo(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration GetMaintenanceInfo" + " Start with Params :" + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Both appVersion and languageCode are read with getString here, without the
                    // isNull check that getConfiguration applies to appVersion.
                    NcConfiguration.getMaintenanceInfo(
                            params.getString("appVersion"),
                            params.getString("languageCode"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " GetMaintenanceInfo" + " End");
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
            "configurationServerUrl" : "string"
        }
    */
    public void setConfigurationServerUrl(final String callbackId, final Activity activity, final String jsonParamsString) {
        // Not posted to the UI thread: the URL is set and the reply is sent on whichever thread
        // called this method.
        LogUtils.d("DEBUG", "NcConfiguration setConfigurationServerUrl" + " Start with Params : " + jsonParamsString);
        try {
            SdkParams params = new SdkParams(jsonParamsString);
            NcConfiguration.setConfigurationServerUrl(
                    params.getString("configurationServerUrl"),
                    params.getMetaData()
            );
            // The SDK setter call yields no NcResult here, so the reply is a fixed empty JSON
            // object; it is sent only if parsing succeeded.
            nativeCallback(callbackId, "{}");
        } catch (JSONException je) {
            // On a parse error setConfigurationServerUrl is never reached and no reply is sent.
            LogUtils.d("DEBUG", "JsonException" + je.getMessage());
        }
    }

    /*
    "params" : {
            "appVersion" : "string",
            "languageCode" : "string"
        }
    */
    public void showMaintenanceInfo(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration ShowMaintenanceInfo" + " Start with Params :" + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String sAppVersion = params.getString("appVersion");
                    String sLanguageCode = params.getString("languageCode");

                    // Same inputs as getMaintenanceInfo, but the Activity is also handed to the
                    // SDK call.
                    NcConfiguration.showMaintenanceInfo(activity,
                            sAppVersion,
                            sLanguageCode,
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " ShowMaintenanceInfo" + " End");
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
}
