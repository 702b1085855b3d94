/*
 * Bridges native calls to the NcOneStorePaymentV2 payment methods and returns each outcome to
 * native code as JSON through nativeCallback, keyed by the caller's callbackId. Each method logs
 * its input, moves to the activity's UI thread, reads fields from the JSON string with SdkParams
 * and then calls the SDK. createOrder and purchaseManual reach the SDK through
 * Utils.invokePrivateMethod, which they give a method name and a parameter-type array, and they
 * pass no metadata. The other methods call NcOneStorePaymentV2 directly and pass getMetaData().
 * createOrder and purchase build the same extraData map from an optional "extraData" object.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcOneStorePaymentV2;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcOneStorePaymentV2Unreal {

    /**
     * Used as the log prefix in getItems, purchase and restore; createOrder and purchaseManual
     * write their own literal prefix, so search for both strings when reading logs.
     */
    private static final String TAG = "NcOneStorePaymentV2Unreal";

    // for C++
    private static native void nativeCallback(String callbackId, String resultJson);

    /**
     * Takes "goodsKey" and an optional "extraData" object and invokes createOrder on
     * NcOneStorePaymentV2, with the activity serving as the Context.
     */
    public void createOrder(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentUnreal createOrder Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams temp_Params = new SdkParams(jsonParamString);

                    String temp_goodsKey = temp_Params.getString("goodsKey");

                    // Stays null when temp_Params.isNull("extraData") is true, so the SDK then
                    // receives null rather than an empty map. When the object is present, only the
                    // keys found in it are copied.
                    Map<String, Object> temp_extraData = null;

                    if (!temp_Params.isNull("extraData")) {
                        temp_extraData = new HashMap<>();
                        JSONObject temp = temp_Params.getJSONObject("extraData");

                        // JSONObject.isNull is true both for a missing key and for an explicit
                        // JSON null, so either case leaves the key out of the map.
                        if (!temp.isNull("game_server_id")) {
                            // game_server_id arrives as a string and is stored as an Integer, for
                            // example "12" becomes 12. A non-numeric value throws
                            // NumberFormatException, which the catch below handles as well.
                            temp_extraData.put("game_server_id", Integer.parseInt(temp.getString("game_server_id")));
                        }

                        // char_key and char_name are copied as strings; getString turns a numeric
                        // JSON value into its text, so 7 becomes "7".
                        if (!temp.isNull("char_key")) {
                            temp_extraData.put("char_key", temp.getString("char_key"));
                        }

                        if (!temp.isNull("char_name")) {
                            temp_extraData.put("char_name", temp.getString("char_name"));
                        }
                    }

                    // The target is named by a string and a parameter-type array that the compiler
                    // does not check. The types must list Context, String, Map and NcCallback in
                    // the same order as the arguments that follow, and renaming or reordering the
                    // SDK method is not caught at build time.
                    Utils.invokePrivateMethod(
                            NcOneStorePaymentV2.class,
                            "createOrder",
                            new Class[]{Context.class, String.class, Map.class, NcCallback.class},
                            activity,
                            temp_goodsKey,
                            temp_extraData,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    // Only callbackId and the serialized result cross back to
                                    // native code.
                                    NcOneStorePaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                }
                            }
                    );
                } catch (JSONException | NumberFormatException e) {
                    // Either failure ends the call with only a log line, and the native side gets
                    // no reply for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Converts the "goodsKeys" JSON array to a List<String> and passes it to the SDK with the
     * activity and the metadata.
     */
    public void getItems(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " getItems Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams temp_Params = new SdkParams(jsonParamString);
                    List<String> temp_goodsKeys = JsonUtils.toJsonStringList(temp_Params.getJSONArray("goodsKeys"));
                    NcOneStorePaymentV2.getItems(activity, temp_goodsKeys, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcOneStorePaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, temp_Params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads "promotionApplicable" and "goodsKey", builds extraData exactly as createOrder does,
     * and calls the public purchase method with the metadata.
     */
    public void purchase(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " purchase Start with params : " + jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams temp_params = new SdkParams(jsonParamString);

                    boolean temp_promotionApplicable = temp_params.getBoolean("promotionApplicable");

                    String temp_goodsKey = temp_params.getString("goodsKey");

                    Map<String, Object> temp_extraData = null;

                    if (!temp_params.isNull("extraData")) {
                        temp_extraData = new HashMap<>();
                        JSONObject temp = temp_params.getJSONObject("extraData");

                        // As in createOrder, a non-numeric game_server_id throws
                        // NumberFormatException, and the purchase is abandoned before the SDK is
                        // called.
                        if (!temp.isNull("game_server_id")) {
                            temp_extraData.put("game_server_id", Integer.parseInt(temp.getString("game_server_id")));
                        }

                        if (!temp.isNull("char_key")) {
                            temp_extraData.put("char_key", temp.getString("char_key"));
                        }

                        if (!temp.isNull("char_name")) {
                            temp_extraData.put("char_name", temp.getString("char_name"));
                        }
                    }

                    NcOneStorePaymentV2.purchase(
                            activity,
                            temp_goodsKey,
                            temp_promotionApplicable,
                            temp_extraData,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    // The unqualified call resolves to this class's static native
                                    // method, the same target as the qualified calls elsewhere.
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, temp_params.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Passes the caller-supplied "oneStoreOrderDatum" object through untouched instead of a goods
     * key, and reaches a purchase overload through invokePrivateMethod.
     */
    public void purchaseManual(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentUnreal purchase Start with params : " + jsonParamString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams temp_params = new SdkParams(jsonParamString);

                    JSONObject temp_oneStoreOrderDatum = temp_params.getJSONObject("oneStoreOrderDatum");
                    boolean temp_promotionApplicable = temp_params.getBoolean("promotionApplicable");

                    // boolean.class names the primitive parameter type; Boolean.class would denote
                    // a different type, so the array must match the target's declared signature
                    // exactly.
                    Utils.invokePrivateMethod(
                            NcOneStorePaymentV2.class,
                            "purchase",
                            new Class<?>[]{Context.class, JSONObject.class, boolean.class, NcCallback.class},
                            activity,
                            temp_oneStoreOrderDatum,
                            temp_promotionApplicable,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }
                    );
                } catch (JSONException e) {
                    // Only JSONException is caught here, since this path parses no numbers.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Restore needs no input fields. The string is parsed only to get metadata, so invalid JSON
     * means the restore is never started.
     */
    public void restore(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG", TAG + " restore Start with params : " + jsonParamString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkParams temp_params = null;
                try {
                    temp_params = new SdkParams(jsonParamString);
                    NcOneStorePaymentV2.restore(
                            activity,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcOneStorePaymentV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                }
                            }, temp_params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
