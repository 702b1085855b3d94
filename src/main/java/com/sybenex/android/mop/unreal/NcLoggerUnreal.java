/*
 * Bridges calls from native code to NcLogger. Each method logs the raw parameter string, then on
 * the activity's UI thread parses it with SdkParams, reads the fields it needs, and calls the
 * matching NcLogger method with the parsed metadata. Event-sending methods forward the NcResult
 * from NcLogger as JSON to nativeCallback under the caller's callbackId. The setter methods
 * instead send a success result built locally, once the setter returns. setConfiguration is the
 * only method that runs on the calling thread and returns its result directly instead of through a
 * callback. In every method a JSONException is only logged, and the request gets no reply.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

public class NcLoggerUnreal {

    private static final String TAG = "NcLoggerUnreal";

    /**
     * Native receiver for every reply from this class: the caller's callbackId plus a JSON string,
     * either an NcResult from NcLogger or one built by NcResultBuilder.
     */
    private static native void nativeCallback(String callbackId, String resultString);

    public void sendAbLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendAbLog Start with params : " + jsonParamsString);

        // Work is posted to the UI thread, so this method can return before parsing happens.
        // callbackId is final so the completion callback can still name the request later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh SdkParams is built from the raw string on each call; nothing parsed
                    // is kept between calls.
                    SdkParams params = new SdkParams(jsonParamsString);

                    String eventName = params.getString("eventName");
                    // Unlike eventName, value1 and value2 are read with optDouble rather than a
                    // get method.
                    double value1 = params.optDouble("value1");
                    double value2 = params.optDouble("value2");

                    NcLogger.sendAbLog(eventName, value1, value2, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            // The NcResult from NcLogger is serialized and forwarded as is,
                            // whatever its outcome.
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendCampaignClickLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendCampaignClickLog Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // The value stored under the key campaignId is passed as the first argument to
                    // sendCampaignClickLog.
                    String campaignName = params.getString("campaignId");

                    NcLogger.sendCampaignClickLog(campaignName, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendCampaignViewLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendCampaignViewLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String campaignName = params.getString("campaignId");
                    // The JSON key is duration, read as a long and passed as the display time; for
                    // example {"campaignId":"c1","duration":1500} sends c1 with 1500.
                    long displayTime = params.getLong("duration");

                    NcLogger.sendCampaignViewLog(campaignName, displayTime, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendCustomLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendCustomLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // All eight fields are read before sendCustomLog is called. If any one lookup
                    // throws, the log is not sent and nativeCallback gets no reply.
                    String eventName = params.getString("name");
                    String category = params.getString("category");
                    String param1 = params.getString("param1");
                    String param2 = params.getString("param2");
                    // The three maps come from separate keys: values and userData2 are read as
                    // Long-valued maps and userData1 as a String-valued map, matching the order of
                    // sendCustomLog's parameters.
                    Map<String, Long> eventValues = params.getLongMap("values");
                    Map<String, String> userDataString = params.getStringMap("userData1");
                    Map<String, Long> userDataLong = params.getLongMap("userData2");
                    // The JSON key immediately supplies the immediate flag passed to
                    // sendCustomLog.
                    boolean immediate = params.getBoolean("immediately");

                    NcLogger.sendCustomLog(eventName, category, param1, param2,
                            eventValues, userDataString, userDataLong, immediate, new NcCallback() {

                                @Override
                                public void onCompleted(NcResult mopResult) {
                                    nativeCallback(callbackId, mopResult.toJsonString());
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendEndLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendEndLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // The start, end and install logs share this shape: only the two user-data
                    // maps and the metadata are forwarded.
                    Map<String, String> userDataString = params.getStringMap("userData1");
                    Map<String, Long> userDataLong = params.getLongMap("userData2");

                    NcLogger.sendEndLog(userDataString, userDataLong, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendInstallLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendInstallLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    Map<String, String> userDataString = params.getStringMap("userData1");
                    Map<String, Long> userDataLong = params.getLongMap("userData2");

                    NcLogger.sendInstallLog(userDataString, userDataLong, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendLatencyLog(final String callbackId, Activity activity, final String jsonParamsString) {
        // Only callbackId is logged because no field of the parameters is read; they supply the
        // metadata alone.
        LogUtils.d("DEBUG", "NcLogger sendLatencyLog Start with callbackId only: " + callbackId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // sendLatencyLog takes no event data, only the callback and the metadata.
                    NcLogger.sendLatencyLog(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }

            }
        });
    }

    public void sendPurchaseLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendPurchaseLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String goodsName = params.getString("goodsName");
                    String goodsId = params.getString("goodsId");
                    // price is read with getDouble, so it is required in the same way as the
                    // string fields around it.
                    double price = params.getDouble("price");
                    String currencyCode = params.getString("currencyCode");
                    String campaignId = params.getString("campaignId");

                    // Both user-data maps are read before the quantity check, so a failed map
                    // lookup aborts both branches.
                    Map<String, String> userDataString = params.getStringMap("userData1");
                    Map<String, Long> userDataLong = params.getLongMap("userData2");

                    // The quantity key selects the NcLogger overload. With it, for example
                    // "quantity":3, the int 3 goes between currencyCode and campaignId; without it
                    // the overload without a quantity parameter is used. Both branches reply
                    // through nativeCallback the same way.
                    if (params.HasKey("quantity")) {
                        int quantity = params.getInt("quantity");

                        NcLogger.sendPurchaseLog(goodsName, goodsId, price, currencyCode,
                                quantity, campaignId, userDataString, userDataLong, new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult mopResult) {
                                        nativeCallback(callbackId, mopResult.toJsonString());
                                    }
                                }, params.getMetaData());
                    } else {
                        NcLogger.sendPurchaseLog(goodsName, goodsId, price, currencyCode,
                                campaignId, userDataString, userDataLong, new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult mopResult) {
                                        nativeCallback(callbackId, mopResult.toJsonString());
                                    }
                                }, params.getMetaData());
                    }

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendPushLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendPushLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String pushId = params.getString("pushId");

                    NcLogger.sendPushLog(pushId, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void sendStartLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendStartLog Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    Map<String, String> userDataString = params.getStringMap("userData1");
                    Map<String, Long> userDataLong = params.getLongMap("userData2");

                    NcLogger.sendStartLog(userDataString, userDataLong, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void setAbInfo(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setAbInfo Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // abInfo is read as a String map. The setter runs synchronously, and any value
                    // it returns is not used here.
                    NcLogger.setAbInfo(params.getStringMap("abInfo"), params.getMetaData());

                    // The setter methods reply with a success result built by NcResultBuilder, not
                    // with an outcome from NcLogger. It is sent only after the setter returns and
                    // no lookup has thrown JSONException.
                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    /**
     * This runs on the calling thread and takes no callbackId. NcLogger's boolean goes straight
     * back to the caller.
     */
    public boolean setConfiguration(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setConfiguration Start : Params : " + jsonParamsString);

        try {
            SdkParams params = new SdkParams(jsonParamsString);

            // parameters is read as a map of plain objects, unlike the String and Long maps used
            // elsewhere, and passed on with the metadata.
            return NcLogger.setConfiguration(params.getObjectMap("parameters"), params.getMetaData());
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
        }
        // Reached only when parsing or a lookup throws JSONException. A false result can therefore
        // mean bad input as well as a false return from setConfiguration.
        return false;
    }

    public void setReferrer(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setReferrer Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // setReferrer, setStore and setUserId follow one pattern: read one string key,
                    // call the NcLogger setter, then send the local success result.
                    NcLogger.setReferrer(params.getString("referrer"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void setStore(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setStore Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcLogger.setStore(params.getString("store"), params.getMetaData());
                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void setUserGroup(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setUserGroup Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // userGroup1 and userGroup2 must both read as strings before setUserGroup
                    // runs. If either lookup fails, the setter and the reply are both skipped.
                    NcLogger.setUserGroup(params.getString("userGroup1"), params.getString("userGroup2"), params.getMetaData());
                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void setUserId(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setUserId Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcLogger.setUserId(params.getString("userId"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }

    public void setUserLevel(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setUserLevel Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // userLevel is read as an int. If that read fails, both the setter and the
                    // success reply are skipped.
                    NcLogger.setUserLevel(params.getInt("userLevel"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                }
            }
        });
    }
}
