/*
 * Lets native engine code consume coupons and page through consumed coupons via NcCoupon. Each
 * method posts to the Activity's UI thread, parses the JSON params with SdkParams and converts
 * fields where the SDK needs other types. It then returns the serialized NcResult through
 * nativeCallback under the caller's callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcCoupon;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcCouponUnreal {

    private static final String TAG = "NcCouponUnreal";

    public NcCouponUnreal() {
    }

    /**
     * Reply channel to native code, keyed by the callbackId of the request being answered.
     */
    private static native void nativeCallback(String key, String result);

    /*
    "params" : {
            "couponKey" : "string",
            "gameServerId" : "string",
            "characterKey" : "string",
            "characterName" : "string"
        }
    */
    public void consumeCoupon(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " consumeCoupon" + " Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // All four fields are read as strings, including gameServerId, which is
                    // converted below.
                    String couponKey = params.getString("couponKey");
                    String gameServerId = params.getString("gameServerId");
                    String characterKey = params.getString("characterKey");
                    String characterName = params.getString("characterName");
                    NcCoupon.consumeCoupon(
                            couponKey,
                            gameServerId != null ? Short.valueOf(Short.parseShort(gameServerId)) : null,
                            characterKey,
                            characterName,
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
                } catch (NumberFormatException nfe) {
                    // A bad server id, like a JSON error, is only logged, and no reply is sent for
                    // this callbackId.
                    LogUtils.d("DEBUG", "NumberFormatException" + nfe.getMessage());
                }
            }
        });
    }

    /*
    "params" : {
            "pageIndex" : integer,
            "pageSize" : integer
        }
    */
    public void getConsumedCoupons(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getConsumedCoupons" + " Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcCoupon.getConsumedCoupons(
                            params.getInt("pageIndex"),
                            params.getInt("pageSize"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData()
                    );
                } catch (JSONException je) {
                    // Parse failure leaves the request without a nativeCallback reply.
                    LogUtils.d("DEBUG", "JsonException" + je.getMessage());
                }
            }
        });
    }
}
