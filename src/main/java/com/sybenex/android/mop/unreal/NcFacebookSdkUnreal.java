/*
 * Initializes the Facebook SDK wrapper from native code, passing it the readPermissions array and
 * metadata parsed from JSON. It then acknowledges with an empty JSON object through
 * nativeCallback.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcFacebookSdk;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcFacebookSdkUnreal {
    private static final String TAG = "NcFacebookSdkUnreal";

    private static native void nativeCallback(String callbackId, String result);

    /**
     * Unlike the other bridges, this runs on the calling thread, not through runOnUiThread. It is
     * synchronized on this instance, so overlapping calls run one at a time. The "{}" reply is
     * sent only after NcFacebookSdk.initialize returns and no JSONException occurs. On a parse
     * error nothing is sent.
     */
    public synchronized void initialize(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " Initialize Start with Params : " + jsonParamsString);

        try {
            SdkParams params = new SdkParams(jsonParamsString);

            NcFacebookSdk.initialize(
                    params.getStringArray("readPermissions"),
                    params.getMetaData());

            // callback
            nativeCallback(callbackId, "{}");

            LogUtils.d("DEBUG", TAG + " Initialize End");
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }
}
