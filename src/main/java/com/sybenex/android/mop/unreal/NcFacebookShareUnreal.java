/*
 * Opens a Facebook link-share dialog on behalf of native code. showFacebookShareLink moves to the
 * UI thread and parses contentUrl and dialogMode from the JSON string. It hands them to
 * NcFacebookShare with an NcCallback that returns the serialized result through nativeCallback
 * under the caller's id.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcFacebookShare;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

import java.util.Locale;

public class NcFacebookShareUnreal {
    private static final String TAG = "NcFacebookShareUnreal";

    private static native void nativeCallback(String callbackId, String result);

    public void showFacebookShareLink(final String callbackId,
                                      final Activity activity,
                                      final String jsonParamsString) {
        LogUtils.d("DEBUG",
                TAG + " showFacebookShareLink Start with Params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String contentUrl = params.getString("contentUrl");
                    ShareDialog.Mode dialogMode = ShareDialog.Mode.valueOf(
                            params.getString("dialogMode").toUpperCase(Locale.ROOT));

                    NcFacebookShare.showFacebookShareLink(
                            activity,
                            contentUrl,
                            dialogMode,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                } catch (IllegalArgumentException e) {
                    LogUtils.d("DEBUG", "Invalid dialogMode " + e.getMessage());
                }
            }
        });
    }
}
