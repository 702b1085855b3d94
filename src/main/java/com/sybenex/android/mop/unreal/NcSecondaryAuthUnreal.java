/*
 * Forwards calls from native code to NcSecondaryAuth's device registration, device listing and
 * authentication methods, and sends their results back through the JNI method nativeCallback. Each
 * asynchronous method logs its raw JSON, posts a Runnable to the activity's UI thread, parses the
 * JSON there into SdkParams, and calls the matching NcSecondaryAuth method with the fields it
 * needs plus getMetaData(). The NcCallback passed along turns the NcResult into a string with
 * toJsonString() and hands it, together with the caller's callbackId, to nativeCallback.
 * getDeviceId alone is synchronous and returns its value directly. The class keeps no instance
 * state, so its calls do not depend on one another or on their order.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcSecondaryAuth;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcSecondaryAuthUnreal {

    private static final String TAG = NcSecondaryAuthUnreal.class.getSimpleName();

    /**
     * Implemented in native code; it receives the callbackId given to the Java method together
     * with the serialised NcResult, and in this class it is the only way an asynchronous result
     * leaves Java.
     */
    private static native void nativeCallback(String callbackId, String resultJsonStr);

    /**
     * Returns at once: the SDK call runs later on the UI thread, or immediately if the caller is
     * already on it, as runOnUiThread does. callbackId and jsonParamsString are final because the
     * anonymous Runnable and NcCallback capture them.
     */
    public void authenticateDevice(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal authenticateDevice Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens inside the Runnable, so a malformed string is only seen on
                    // the UI thread after authenticateDevice has already returned.
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcSecondaryAuth.authenticateDevice(jsonParams.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    // callbackId is passed back unchanged so the native side can
                                    // pair this result with its request; the End log is written
                                    // only after the native call.
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal authenticateDevice End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    // On a JSONException only this log line is written and nativeCallback is not
                    // called, so the native side gets no result for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as authenticateDevice: reads 'session' and passes it with the callback and
     * metadata to finishSecondaryAuthAuthentication.
     */
    public void finishSecondaryAuthAuthentication(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal finishSecondaryAuthAuthentication Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcSecondaryAuth.finishSecondaryAuthAuthentication(jsonParams.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal finishSecondaryAuthAuthentication End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the other methods, runs synchronously on the calling thread with no Runnable. It
     * returns an empty string both when NcSecondaryAuth.getDeviceId gives null and when the params
     * fail to parse, so the caller cannot tell these two cases apart.
     */
    public String getDeviceId(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal getDeviceId Start : Params : " + jsonParamsString);
        try {
            SdkParams jsonParams = new SdkParams(jsonParamsString);
            String deviceId = NcSecondaryAuth.getDeviceId(jsonParams.getMetaData());

            if (deviceId != null) return deviceId;

            return "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * Sends no request fields besides the metadata; the device list reaches the native side only
     * through nativeCallback.
     */
    public void getDevices(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal getDevices Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcSecondaryAuth.getDevices(
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal getDevices End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    // As in the other methods, a parse failure leaves this callbackId without any
                    // nativeCallback.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Needs two fields from the JSON, 'tokenId' and 'deviceAlias', read in that order as the first
     * two arguments.
     */
    public void registerDevice(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal registerDevice Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcSecondaryAuth.registerDevice(jsonParams.getString("tokenId"),
                            jsonParams.getString("deviceAlias"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal registerDevice End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads 'targetAppId' instead of 'session', but otherwise follows the same post, parse, call
     * and callback steps.
     */
    public void startSecondaryAuthAuthentication(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal startSecondaryAuthAuthentication Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcSecondaryAuth.startSecondaryAuthAuthentication(jsonParams.getString("targetAppId"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal startSecondaryAuthAuthentication End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    public void unregisterDevice(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal unregisterDevice Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    // 'deviceIds' is read as a string list, so one call can name several devices.
                    NcSecondaryAuth.unregisterDevice(jsonParams.getStringList("deviceIds"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal unregisterDevice End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes 'deviceId' and 'deviceAlias' as two separate strings, unlike registerDevice, which
     * pairs the alias with 'tokenId'.
     */
    public void updateDeviceAlias(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal updateDeviceAlias Start : Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcSecondaryAuth.updateDeviceAlias(jsonParams.getString("deviceId"),
                            jsonParams.getString("deviceAlias"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcSecondaryAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal updateDeviceAlias End");
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
