/*
 * Relays daily stamp requests from native engine code to NcDailyStamp: reading dashboards, reading
 * policy info and taking rewards. Each method posts to the Activity's UI thread and parses the
 * JSON params with SdkParams into typed values. It then calls NcDailyStamp with those values and
 * the request metadata, and sends the serialized NcResult back through nativeCallback under the
 * callbackId. A JSONException during parsing is logged and leaves the request without a reply.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDailyStamp;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcDailyStampUnreal {

    private static final String TAG = "NcDailyStampUnreal";

    public NcDailyStampUnreal() {
    }

    /**
     * Result channel shared by all three methods; native code matches replies to requests by the
     * key.
     */
    private static native void nativeCallback(String key, String result);

    /*
    "params" : {
            "dailyDashIds" : [ integer ],
            "extraData" : Object
        }
    */
    public void getMyDashboards(final String callbackId, final Activity activity, final String jsonParamsString) {
        // The raw params string is written to the debug log before anything is parsed.
        LogUtils.d("DEBUG", TAG + " getMyDashboards" + " Start" + " with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcDailyStamp.getMyDashboards(
                            params.getIntegerList("dailyDashIds"),
                            params.getObjectMap("extraData"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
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

    /*
    "params" : {
            "isCompact" : boolean,
            "dailyDashIds" : [ integer ]
        }
    */
    public void getPolicyInfo(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getPolicyInfo" + " Start" + " with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcDailyStamp.getPolicyInfo(
                            params.getBoolean("isCompact"),
                            params.getIntegerList("dailyDashIds"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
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

    /*
    "params" : {
            "targetRewards" : [ Object ],
            "extraData" : Object
        }
    */
    public void takeRewards(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " takeRewards" + " Start" + " with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcDailyStamp.takeRewards(
                            params.getObjectList("targetRewards"),
                            params.getObjectMap("extraData"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData()
                    );
                } catch (JSONException je) {
                    // As in the other two methods, this log line is the only outcome of a parse
                    // failure.
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }
}
