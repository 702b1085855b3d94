/*
 * Lets native code request the Facebook user id. getFacebookUserId switches to the UI thread,
 * parses the JSON parameter string into SdkParams and calls NcFacebookUser.getFacebookUserId with
 * the metadata and an NcCallback. The callback sends the serialized NcResult to nativeCallback
 * under the caller's id. A parse failure is only logged, so no reply is sent for that id.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcFacebookUser;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcFacebookUserUnreal {

    private static final String TAG = "NcFacebookUserUnreal";

    private static native void nativeCallback(String callbackId, String result);

    /**
     * Reads only the metadata from the parameters. The Activity is used solely to reach the UI
     * thread.
     */
    public void getFacebookUserId(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcFacebookUser.getFacebookUserId(
                            new NcCallback() {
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
