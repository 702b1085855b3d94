/*
 * Forwards an item-trade API request from native code to NcItemTrade.callApi. On the activity's UI
 * thread it parses the JSON parameters and reads the HTTP method, the path and an optional JSON
 * body. It then returns the serialized NcResult of the call through nativeCallback, keyed by
 * callbackId. Parsing errors are only logged and produce no reply.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcItemTrade;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NcItemTradeUnreal {
    private static native void nativeCallback(final String callbackId, final String resultString);

    public void callApi(final String callbackId, Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    String method = sdkParams.getString("http_method");
                    String path = sdkParams.getString("path");
                    // body is optional. When the params report it as null, callApi receives null
                    // and getJsonObject is not called; for example
                    // {"http_method":"GET","path":"/items","body":null} sends no body.
                    JSONObject body = !sdkParams.isNull("body") ? sdkParams.getJsonObject("body") : null;

                    NcItemTrade.callApi(method, path, body, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());

                            // This log line runs inside the completion callback, after the reply
                            // has been sent, not when the UI-thread task ends.
                            LogUtils.d("DEBUG", "NcItemTradeUnreal runOnUiThread End");
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
