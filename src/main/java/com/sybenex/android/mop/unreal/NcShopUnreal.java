/*
 * Forwards shop requests from native code to NcShop and returns each result through the JNI method
 * nativeCallback. Every public method logs its raw JSON, posts a Runnable to the activity's UI
 * thread, parses the JSON into SdkParams there, pulls out the fields its NcShop method takes, and
 * passes them with getMetaData() and an NcCallback that sends result.toJsonString() back with the
 * caller's callbackId. Five of the methods also build an optional extraData map of at most three
 * keys from a nested extraData object. The class holds no instance state, so calls are independent
 * of each other and of their order.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcShop;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcShopUnreal {
    private static final String TAG = NcShopUnreal.class.getSimpleName();

    /**
     * Native method shared by every method here; it receives the callbackId given to the Java
     * method and the NcResult as a JSON string.
     */
    private static native void nativeCallback(String callbackId, String resultJsonStr);

    /**
     * Sends no request fields besides metadata. On a JSONException only the log line runs and
     * nativeCallback is never called for this callbackId, so the native side gets no reply.
     */
    public void getAbnormalRefundPolicyInfo(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getAbnormalRefundPolicyInfo Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcShop.getAbnormalRefundPolicyInfo(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                }catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * displayKey and currencyGroupId are read before extraData is built, so a failure reading
     * either one skips the NcShop call as well, and no result is sent back.
     */
    public void getGameGoodsListForDisplay(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getGameGoodsListForDisplay Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    String displayKey = jsonParams.getString("displayKey");
                    String currencyGroupId = jsonParams.getString("currencyGroupId");
                    // extraData stays null while jsonParams.isNull("extraData") is true, and
                    // NcShop then receives null rather than an empty map.
                    Map<String, Object> extraData = null;
                    if(!jsonParams.isNull("extraData")) {
                        // Only game_server_id, char_key and char_name are copied, and any other
                        // key in the nested object is dropped. An empty object {} gives a non-null
                        // empty map, while {"char_key":"k1","x":1} gives a map holding only
                        // char_key.
                        extraData = new HashMap<>();
                        JSONObject extraObject =  jsonParams.getJSONObject("extraData");
                        if (!extraObject.isNull("game_server_id")) {
                            // game_server_id is passed on as an Integer. JSONObject.getString
                            // coerces numbers, so both 12 and "12" give 12. A non-numeric value
                            // such as "abc" makes parseInt throw NumberFormatException. That
                            // exception is not a JSONException, so the catch below names it as
                            // well.
                            extraData.put("game_server_id", Integer.parseInt( extraObject.getString("game_server_id")));
                        }
                        // JSONObject.isNull is true for a missing key and for JSON null, so either
                        // one leaves the key out of the map. getString turns a non-string value
                        // into text, so a numeric char_key such as 7 arrives as "7".
                        if (!extraObject.isNull("char_key")) {
                            extraData.put("char_key",  extraObject.getString("char_key"));
                        }
                        if (!extraObject.isNull("char_name")) {
                            extraData.put("char_name",  extraObject.getString("char_name"));
                        }
                    }

                    // extraData may be null, empty or partly filled here. It is built before this
                    // call, so a bad game_server_id aborts the whole request instead of sending it
                    // without that key.
                    NcShop.getGameGoodsListForDisplay(displayKey, currencyGroupId, extraData,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                                }
                            }, jsonParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    // A NumberFormatException is also logged under the JsonException label; in
                    // both cases nativeCallback is not called.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same extraData handling as getGameGoodsListForDisplay, plus a list of goods ids.
     */
    public void getGameGoodsQuotas(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getGameGoodsQuotas Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    String currencyGroupId = jsonParams.getString("currencyGroupId");
                    // goodsIds is read after currencyGroupId but passed to NcShop first, ahead of
                    // currencyGroupId, so the argument order differs from the read order.
                    List<String> goodsIds = jsonParams.getStringList("goodsIds");

                    Map<String, Object> extraData = null;
                    if(!jsonParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraObject =  jsonParams.getJSONObject("extraData");
                        if (!extraObject.isNull("game_server_id")) {
                            // The same parseInt conversion applies, with NumberFormatException on
                            // non-numeric input, caught below.
                            extraData.put("game_server_id", Integer.parseInt( extraObject.getString("game_server_id")));
                        }
                        if (!extraObject.isNull("char_key")) {
                            extraData.put("char_key",  extraObject.getString("char_key"));
                        }
                        if (!extraObject.isNull("char_name")) {
                            extraData.put("char_name",  extraObject.getString("char_name"));
                        }

                    }

                    NcShop.getGameGoodsQuotas( goodsIds,  currencyGroupId, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    // Catches the same two exception types, with the same result: a log line and
                    // no reply for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * No request fields; only metadata and the callback reach NcShop.
     */
    public void getLimits(final String callbackId,Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getLimits Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcShop.getLimits(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Its only request data is the optional extraData map, so params without an extraData entry
     * send NcShop a null map with the metadata.
     */
    public void getMyLimit(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMyLimit Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);

                    Map<String, Object> extraData = null;
                    if(!jsonParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraObject =  jsonParams.getJSONObject("extraData");
                        if (!extraObject.isNull("game_server_id")) {
                            // Same Integer conversion of game_server_id. A non-numeric value
                            // is caught below.
                            extraData.put("game_server_id", Integer.parseInt( extraObject.getString("game_server_id")));
                        }
                        if (!extraObject.isNull("char_key")) {
                            extraData.put("char_key",  extraObject.getString("char_key"));
                        }
                        if (!extraObject.isNull("char_name")) {
                            extraData.put("char_name",  extraObject.getString("char_name"));
                        }

                    }

                    NcShop.getMyLimit( extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes only metadata, as getSubscriptions and getLimits do; the result is forwarded in
     * whatever form toJsonString produces.
     */
    public void getMySubscriptions(final String callbackId,Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMySubscriptions Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcShop.getMySubscriptions(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads a nested 'params' object with getJsonObject, not the getJSONObject used for extraData
     * elsewhere, and reads 'pageIndex' and 'pageSize' as ints for paging.
     */
    public void getMyWarehouseItems(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMyWarehouseItems Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);

                   // All three values are read before the NcShop call starts, so any read that
                   // throws a JSONException stops the request before NcShop is reached.
                   NcShop.getMyWareHouseItems(jsonParams.getJsonObject("params"),
                           jsonParams.getInt("pageIndex"), jsonParams.getInt("pageSize"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends 'goodsKeys' instead of the 'goodsIds' used in getGameGoodsQuotas, and sends no
     * currencyGroupId.
     */
    public void getPaymentGoodsQuotas(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getPaymentGoodsQuotas Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);

                    List<String> goodsKeys = jsonParams.getStringList("goodsKeys");
                    Map<String, Object> extraData = null;
                    if(!jsonParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraObject =  jsonParams.getJSONObject("extraData");
                        if (!extraObject.isNull("game_server_id")) {
                            // Same Integer conversion of game_server_id, and a non-numeric value
                            // is caught below.
                            extraData.put("game_server_id", Integer.parseInt( extraObject.getString("game_server_id")));
                        }
                        if (!extraObject.isNull("char_key")) {
                            extraData.put("char_key",  extraObject.getString("char_key"));
                        }
                        if (!extraObject.isNull("char_name")) {
                            extraData.put("char_name",  extraObject.getString("char_name"));
                        }
                    }

                    // goodsKeys and extraData are passed in the same order they were read.
                    NcShop.getPaymentGoodsQuotas(goodsKeys, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes only metadata; on a parse failure the callbackId gets no reply, as in the other
     * methods.
     */
    public void getSubscriptions(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getSubscriptions Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcShop.getSubscriptions(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads one 'limitId' string and the optional extraData map.
     */
    public void registerMyLimit(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal registerMyLimit Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    // limitId is read first, so a failure there skips both building extraData and
                    // the register call.
                    String limitId = jsonParams.getString("limitId");
                    Map<String, Object> extraData = null;
                    if(!jsonParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraObject =  jsonParams.getJSONObject("extraData");
                        if (!extraObject.isNull("game_server_id")) {
                            // Same Integer conversion of game_server_id, and a non-numeric value
                            // is caught below.
                            extraData.put("game_server_id", Integer.parseInt( extraObject.getString("game_server_id")));
                        }
                        if (!extraObject.isNull("char_key")) {
                            extraData.put("char_key",  extraObject.getString("char_key"));
                        }
                        if (!extraObject.isNull("char_name")) {
                            extraData.put("char_name",  extraObject.getString("char_name"));
                        }
                    }
                    // extraData can be null here when the params carry no extraData entry.
                    NcShop.registerMyLimit(limitId, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike most methods here, also passes the activity to NcShop. Inside the Runnable it is
     * captured without being declared final, which Java allows only because it is never
     * reassigned.
     */
    public void showAbnormalRefundAlert(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal showAbnormalRefundAlert Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);


                    // HasKey chooses between two showAbnormalRefundAlert overloads. With params
                    // such as {"displayType":1} the int 1 is passed; without the key, the overload
                    // that takes no displayType runs. Both calls pass the same activity, callback
                    // and metadata.
                    if(jsonParams.HasKey("displayType")) {
                        int displayType = jsonParams.getInt("displayType");
                        NcShop.showAbnormalRefundAlert(activity, displayType, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                            }
                        }, jsonParams.getMetaData());
                    } else {
                        NcShop.showAbnormalRefundAlert( activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                            }
                        }, jsonParams.getMetaData());
                    }

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Passes the activity on to NcShop; runOnUiThread means this call happens on the UI thread,
     * and metadata is the only value read from the JSON.
     */
    public void showAbnormalRefundRestriction(final String callbackId,Activity activity,  final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal showAbnormalRefundRestriction Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams jsonParams = new SdkParams(jsonParamsString);
                    NcShop.showAbnormalRefundRestriction(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcShopUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, jsonParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
