/*
 * Connects native engine code to NcCampaign for prefetching campaigns, for showing or fetching the
 * campaign for a placement, and for receiving custom values from campaign web views. Each request
 * method posts to the Activity's UI thread, parses the JSON params and calls NcCampaign. It then
 * returns the serialized NcResult through nativeCallback under the caller's callbackId. Web view
 * events use their own channel, nativeWebViewEvent, which carries no callbackId and is wired up by
 * setOnWebViewEventListener.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcCampaign;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.OnWebViewEventListener;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcCampaignUnreal {

    private static final String TAG = "NcCampaignUnreal";

    public NcCampaignUnreal() {
    }

    /**
     * Replies to one specific request; native code matches the reply by the callbackId passed as
     * key.
     */
    private static native void nativeCallback(String key, String result);

    /**
     * Pushes web view events that answer no request; with no key, every event goes to the same
     * native receiver.
     */
    private static native void nativeWebViewEvent(String result);

    /*
    "params" : {
            "placements" : [ "string" ]
        }
    */
    public void prefetchCampaigns(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " prefetchCampaigns" + " Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcCampaign.prefetchCampaigns(
                            params.getStringList("placements"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData()
                    );
                } catch (JSONException je) {
                    // A parse failure is only logged; no reply reaches nativeCallback for this
                    // callbackId.
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }

    public void setOnWebViewEventListener(final Activity activity) {
        LogUtils.d("DEBUG", TAG + " setOnWebViewEventListener" + " Start");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The listener is installed inside the posted Runnable, so it is in place only
                // once the UI thread has run it, not when setOnWebViewEventListener returns.
                NcCampaign.setOnWebViewEventListener(
                        new OnWebViewEventListener() {
                            @Override
                            public void onCustomValueEvent(String customValue) {
                                // Each custom value is combined by Utils with the event type
                                // "custom_value" into one JSON string, since nativeWebViewEvent
                                // takes a single string argument.
                                String sJsonString = Utils.toWebViewEventJsonString("custom_value", customValue);

                                nativeWebViewEvent(sJsonString);
                            }
                        }
                );
            }
        });
    }

    /*
    "params" : {
            "placement" : "string"
        }
    */
    public void showWebTypeCampaignOrGetNativeTypeCampaignData(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " showWebTypeCampaignOrGetNativeTypeCampaignData" + " Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    String placement = params.getString("placement");
                    // Unlike prefetchCampaigns, this call also receives the Activity itself along
                    // with the single placement.
                    NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(
                            activity,
                            placement,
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
}
