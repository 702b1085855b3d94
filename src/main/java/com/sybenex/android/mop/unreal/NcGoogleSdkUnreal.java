/*
 * Initializes NcGoogleSdk from a JSON parameter string. The readPermissions array and the parsed
 * metadata go to NcGoogleSdk.initialize on the calling thread, not the UI thread, and
 * nativeCallback then receives the callbackId with an empty JSON object.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcGoogleSdk;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcGoogleSdkUnreal {

    private static final String TAG = "NcGoogleSdkUnreal";

    private static native void nativeCallback(String callbackId, String resultString);

    /**
     * The method is synchronized on this instance, so concurrent calls on the same instance run
     * one after another.
     */
    synchronized public void initialize(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcGoogleSdkUnreal Initialize Start with Params : " + jsonParamsString);

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            String[] readPermissions = sdkParams.getStringArray("readPermissions");

            NcGoogleSdk.initialize(readPermissions, sdkParams.getMetaData());

            // The reply is a fixed "{}" sent once initialize returns; it is not built from any
            // result of initialize. A JSONException skips both the initialize call and the reply.
            nativeCallback(callbackId, "{}");
            LogUtils.d("DEBUG", "NcGoogleSdkUnreal Initialize End");
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }
}
