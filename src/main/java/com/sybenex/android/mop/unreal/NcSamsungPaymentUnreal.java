/*
 * Bridges the Samsung payment operations of NcSamsungPayment to native code. Each entry point
 * takes a callback id, an Activity and a JSON parameter string, switches to the UI thread, reads
 * SdkParams and calls NcSamsungPayment, returning the result JSON through nativeCallback under the
 * same callback id. createOrder and purchaseManual reach private methods by reflection, while
 * getItems, purchase and restore use public ones and also pass the parameters' metadata. Parse
 * failures are logged and produce no callback.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcSamsungPayment;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcSamsungPaymentUnreal {
    private static final String TAG = NcSamsungPaymentUnreal.class.getSimpleName();

    /**
     * Native receiver for results; the callbackId lets the native side route each JSON result to
     * the request that started it.
     */
    private static native void nativeCallback(final String callbackId, final String jsonString);

    /**
     * Creates an order for the product named by goodsKey through the private _createOrder, which
     * is given no metadata argument here.
     */
    public void createOrder(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " createOrder Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    String productName = params.getString("goodsKey");
                    // extraData stays null when the parameter is absent or JSON null. When
                    // present, only game_server_id, char_key and char_name are copied, each only
                    // if non-null, so other keys are dropped.
                    Map<String, Object> extraData = null;
                    if(!params.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();
                        JSONObject extraDataObject = params.getJSONObject("extraData");
                        if(!extraDataObject.isNull("game_server_id")) {
                            // The server id is read as a string and parsed to int, so both 7 and
                            // "7" become Integer 7; a non-numeric value throws
                            // NumberFormatException, which is caught below together with JSON
                            // errors.
                            extraData.put("game_server_id", Integer.parseInt(extraDataObject.getString("game_server_id")));
                        }
                        if(!extraDataObject.isNull("char_key")) {
                            extraData.put("char_key", extraDataObject.getString("char_key"));
                        }
                        if(!extraDataObject.isNull("char_name")) {
                            extraData.put("char_name", extraDataObject.getString("char_name"));
                        }
                    }


                    // The class array must match _createOrder's declared parameter types exactly;
                    // activity is passed where a Context is expected.
                    Utils.invokePrivateMethod(NcSamsungPayment.class, "_createOrder",
                            new Class[]{Context.class, String.class, Map.class, NcCallback.class},
                            activity, productName, extraData, new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }
                    );
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }


    /**
     * Looks up product information for the goodsKeys array, which is converted to a List<String>
     * before the call.
     */
    public void getItems(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " getItems Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    List<String> goodsKeys = JsonUtils.toJsonStringList(params.getJSONArray("goodsKeys"));
                    NcSamsungPayment.getItems(activity, goodsKeys, new NcCallback() {
                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Starts a purchase of goodsKey through the public purchase method. extraData is built exactly
     * as in createOrder, and the metadata is passed too.
     */
    public void purchase(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " purchase Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    String productName = params.getString("goodsKey");
                    Map<String, Object> extraData = null;
                    if(!params.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();
                        JSONObject extraDataObject = params.getJSONObject("extraData");
                        if(!extraDataObject.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(extraDataObject.getString("game_server_id")));
                        }
                        if(!extraDataObject.isNull("char_key")) {
                            extraData.put("char_key", extraDataObject.getString("char_key"));
                        }
                        if(!extraDataObject.isNull("char_name")) {
                            extraData.put("char_name", extraDataObject.getString("char_name"));
                        }
                    }

                    NcSamsungPayment.purchase(activity, productName, extraData, new NcCallback() {
                            @Override
                            public void onCompleted(final NcResult result) {
                                nativeCallback(callbackId, result.toJsonString());
                            }
                        },
                        params.getMetaData()
                    );

                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Completes a purchase from an order object supplied by native code as samsungOrderDatum,
     * which is passed as a JSONObject to the private _purchase, found by reflection.
     */
    public void purchaseManual(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " purchase Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    JSONObject samsungOrderDatum = params.getJSONObject("samsungOrderDatum");

                    Utils.invokePrivateMethod(NcSamsungPayment.class, "_purchase",
                            new Class[]{ Context.class, JSONObject.class, NcCallback.class },
                            activity, samsungOrderDatum, new NcCallback() {
                                @Override
                                public void onCompleted(final NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }
                    );

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Calls NcSamsungPayment.restore for the activity; only the metadata is read from the
     * parameters.
     */
    public void restore(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " restore Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcSamsungPayment.restore(activity, new NcCallback() {
                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
