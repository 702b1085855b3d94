/*
 * Bridges native calls to NcPaymentV2 by mapping a JSON parameter string onto each SDK method and
 * returning the SDK result as JSON through nativeCallback with the caller's callbackId. All four
 * methods follow one path: log the input, switch to the activity's UI thread, parse with
 * SdkParams, then call the SDK with a callback and getMetaData(). A JSONException stops the call
 * with only a log line, so no reply is sent for that callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPaymentV2;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NcPaymentV2Unreal {

    private static final String TAG = "NcPaymentV2Unreal";

    // for C++
    private static native void nativeCallback(String callbackId, String resultJson);

    /**
     * Nothing to set up; the class holds no instance fields.
     */
    public NcPaymentV2Unreal() {
    }

    /**
     * Needs the array "goodsKeys" and the integer "goodsType". The activity is used only for the
     * UI-thread hop and is not passed to the SDK.
     */
    public void getItems(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " getItems Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamString);
                    // JsonUtils.toJsonStringList converts the JSON array into the List<String>
                    // form the SDK call takes.
                    final List<String> goodsKeys = JsonUtils.toJsonStringList(sdkParams.getJSONArray("goodsKeys"));
                    final int goodsType = sdkParams.getInt("goodsType");
                    NcPaymentV2.getItems(
                            goodsKeys,
                            goodsType,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcPaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads "goodsKey", "goodsType" and "extraData". Unlike getItems, it also gives the activity
     * to the SDK.
     */
    public void purchase(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " purchase Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamString);
                    String goodsKey = sdkParams.getString("goodsKey");
                    int goodsType = sdkParams.getInt("goodsType");
                    // getObjectMap turns the "extraData" object into the Map passed to the SDK,
                    // unlike the NcOneStorePaymentV2Unreal bridge, which builds this map key by
                    // key.
                    Map<String, Object> extraData = sdkParams.getObjectMap("extraData");

                    NcPaymentV2.purchase(activity, goodsKey, goodsType, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcPaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    public void restore(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " restore Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamString);
                    // retry is fixed at false, so the JSON cannot ask for a retried restore; only
                    // "extraData" and the metadata come from the input.
                    boolean retry = false;
                    Map<String, Object> extraData = sdkParams.getObjectMap("extraData");
                    NcPaymentV2.restore(retry, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcPaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads no fields from the JSON, but still parses it to supply metadata, so a malformed string
     * prevents the SDK call.
     */
    public void showAbnormalRefund(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " showAbnormalRefund Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamString);
                    NcPaymentV2.showAbnormalRefund(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // As in every method here, the serialized result goes back under the
                            // callbackId captured from the original call.
                            NcPaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
