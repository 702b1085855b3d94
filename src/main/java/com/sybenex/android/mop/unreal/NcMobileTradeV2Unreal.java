/*
 * Forwards trade requests from native code to the static methods of NcMobileTradeV2 and sends each
 * result back through nativeCallback. Every public method takes a callbackId, an Activity and a
 * JSON string. It logs the raw parameters, moves to the activity's UI thread and parses the string
 * with SdkParams. It then passes the "parameters" object, any extra top-level integers, a callback
 * and the metadata to the matching SDK call. When the SDK completes, the result is serialized with
 * toJsonString and handed to nativeCallback with the original callbackId, which lets the native
 * side match each reply to its request.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcMobileTradeV2;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

/**
 * MOP SDK의 NcMobileTradeV2 클래스에 대한 Unreal Bridge
 */
public class NcMobileTradeV2Unreal {

    /**
     * Prefix for every Start and End log line below; the logger tag itself is always the literal
     * "DEBUG", so this prefix is what separates these lines from other output.
     */
    private static final String TAG = "NcMobileTradeV2Unreal";

    /**
     * Nothing to set up: the only field is a static constant, so every instance behaves the same
     * and calls on one instance cannot affect another.
     */
    public NcMobileTradeV2Unreal() {
    }

    // for C++
    private static native void nativeCallback(String callbackId, String resultJson);

    /**
     * Asks the SDK's checkSaleLimit using the "parameters" object and metadata from
     * jsonParamsString. The method returns as soon as the work is handed to the UI thread, so the
     * answer reaches native code later and only through nativeCallback under the same callbackId.
     */
    public void checkSaleLimit(final String callbackId, Activity activity,
                               final String jsonParamsString) {
        // Logged on the caller's thread before the hop, so the raw input appears in the log even
        // when parsing later fails.
        LogUtils.d("DEBUG", TAG + " checkSaleLimit Start : Params : " + jsonParamsString);
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it to the main thread. activity must be non-null, because it is dereferenced here
        // before any other work.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens inside the Runnable, so any JSONException from building
                    // SdkParams or reading its fields is caught below on the UI thread instead of
                    // reaching the caller.
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.checkSaleLimit(
                            sdkParams.getJsonObject("parameters"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    // The captured callbackId is passed back unchanged, and
                                    // result.toJsonString() is the only payload the native side
                                    // receives. The End line is logged after nativeCallback
                                    // returns.
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " checkSaleLimit End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    // A parse failure ends the request here with only a log line, and
                    // nativeCallback is never called for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same path as checkSaleLimit: only "parameters" and metadata go to the SDK, and the
     * serialized result comes back through nativeCallback.
     */
    public void getAverageSalePriceInfo(final String callbackId, Activity activity,
                                        final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getAverageSalePriceInfo Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh SdkParams is built for each call, so concurrent requests never share
                    // parsed state.
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getAverageSalePriceInfo(
                            sdkParams.getJsonObject("parameters"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getAverageSalePriceInfo End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Besides "parameters", reads the top-level integer "list_size" and passes it between the
     * parameters object and the callback.
     */
    public void getDeliveredEarnings(final String callbackId, Activity activity,
                                     final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getDeliveredEarnings Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    // For example, input {"parameters":{},"list_size":20} calls the SDK with the
                    // empty parameters object, 20, the callback and the metadata.
                    NcMobileTradeV2.getDeliveredEarnings(
                            sdkParams.getJsonObject("parameters"),
                            sdkParams.getInt("list_size"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getDeliveredEarnings End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Passes only the "parameters" object, the callback and the metadata, so everything the query
     * needs must sit inside "parameters".
     */
    public void getMyFavorites(final String callbackId, Activity activity,
                               final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getMyFavorites Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getMyFavorites(
                            sdkParams.getJsonObject("parameters"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getMyFavorites End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same single-object form as getMyFavorites; the result is forwarded to native code unchanged.
     */
    public void getMySellingItems(final String callbackId, Activity activity,
                                  final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getMySellingItems Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getMySellingItems(
                            sdkParams.getJsonObject("parameters"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getMySellingItems End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same single-object form; nothing from the policy result is kept on the Java side.
     */
    public void getPolicyInfo(final String callbackId, Activity activity,
                              final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getPolicyInfo Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getPolicyInfo(sdkParams.getJsonObject("parameters"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getPolicyInfo End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same single-object form as the methods above; the chart result is forwarded as the JSON
     * string that toJsonString produces.
     */
    public void getSalesChart(final String callbackId, Activity activity,
                              final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getSalesChart Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getSalesChart(
                            sdkParams.getJsonObject("parameters"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getSalesChart End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads two top-level integers, "page_no" and "page_size", and passes them in that order after
     * "parameters".
     */
    public void getSellingItemStates(final String callbackId, Activity activity,
                                     final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getSellingItemStates Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    // For example, {"parameters":{},"page_no":2,"page_size":10} calls the SDK with
                    // (parameters, 2, 10, callback, metadata). Both values are int, so swapping
                    // the two getInt calls would still compile but would send the page size as the
                    // page number.
                    NcMobileTradeV2.getSellingItemStates(
                            sdkParams.getJsonObject("parameters"),
                            sdkParams.getInt("page_no"),
                            sdkParams.getInt("page_size"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getSellingItemStates End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes the same page_no and page_size pair as getSellingItemStates, in the same order.
     */
    public void getSellingItems(final String callbackId, Activity activity,
                                final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getSellingItems Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getSellingItems(
                            sdkParams.getJsonObject("parameters"),
                            sdkParams.getInt("page_no"),
                            sdkParams.getInt("page_size"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getSellingItems End");
                                }
                            }
                            , sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors getDeliveredEarnings: "list_size" is read from the top level of the JSON, not from
     * inside "parameters".
     */
    public void getUndeliveredEarnings(final String callbackId, Activity activity,
                                       final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getUndeliveredEarnings Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.getUndeliveredEarnings(
                            sdkParams.getJsonObject("parameters"),
                            sdkParams.getInt("list_size"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getUndeliveredEarnings End");
                                }
                            }
                            , sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same single-object form as getMyFavorites. The bridge keeps no local copy of
     * favorites, so the outcome native code sees comes only from the SDK result.
     */
    public void registerMyFavorites(final String callbackId, Activity activity,
                                    final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " registerMyFavorites Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.registerMyFavorites(
                            sdkParams.getJsonObject("parameters"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " registerMyFavorites End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same single-object form as registerMyFavorites.
     */
    public void removeMyFavorites(final String callbackId, Activity activity,
                                  final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " removeMyFavorites Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcMobileTradeV2.removeMyFavorites(
                            sdkParams.getJsonObject("parameters"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcMobileTradeV2Unreal.nativeCallback(callbackId, result.toJsonString());
                                    // Every method logs a Start line and an End line with its own
                                    // name, so a Start line without a matching End means the SDK
                                    // callback has not run yet or parsing failed before the SDK
                                    // call.
                                    LogUtils.d("DEBUG", TAG + " removeMyFavorites End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
