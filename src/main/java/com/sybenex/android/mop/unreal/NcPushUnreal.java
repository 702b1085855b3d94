/*
 * Exposes the push-notification operations of NcPush to native code through JNI. Most entry points
 * take a callback id, an Activity and a JSON parameter string, post their work to the UI thread,
 * parse the string into SdkParams and call the matching NcPush method. The result is handed back
 * as JSON through nativeCallback under the same callback id. getNotification differs: it runs
 * synchronously and returns JSON describing the push data in the activity's intent, consuming the
 * extras it reads. sendRemoteNotification also differs: it builds a payload and sends it through a
 * private NcPush method found by reflection, with no callback.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPush;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcPushUnreal {
    private static final String TAG = NcPushUnreal.class.getSimpleName();

    /**
     * Implemented in native code; it receives the callbackId given to an entry point together with
     * NcResult.toJsonString(), so the native side can match each result to its pending request.
     */
    private static native void nativeCallback(String callbackId, String jsonString);

    /**
     * Output keys of getNotification's JSON; their values equal the intent extra names read there,
     * so the returned object mirrors the extras one to one.
     */
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRA_DATA = "extra_data";

    /**
     * Fetches the device token asynchronously: the work is posted with runOnUiThread, so this
     * returns before any result exists and the answer arrives later through nativeCallback. If the
     * parameter string fails to parse, the exception is only logged and no callback is made for
     * callbackId.
     */
    public void getDeviceTokenInfo(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " getDeviceTokenInfo Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcPush.getDeviceTokenInfo(new NcCallback() {
                        @Override
                        public void onCompleted(final NcResult result) {
                            // Runs when NcPush completes; callbackId is captured from the outer
                            // call, which is why the parameters are final.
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
     * Returns, synchronously, a JSON string for the push data carried by the activity's current
     * intent. It returns "{}" when the intent has no extras, when neither push_id nor
     * notification_id is present, or when building the JSON fails. Each extra read is removed, so
     * a second call on the same intent yields "{}".
     */
    public String getNotification(final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " getNotification Start with params : " + jsonParamsString);

        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.keySet().size() > 0) {
            String pushId = null;
            String notificationId = null;
            String type = null;
            String extra_data = null;

            // Each extra is read and then removed from the intent so the same notification is not
            // reported twice.
            if (intent.hasExtra("push_id")) {
                pushId = intent.getStringExtra("push_id");
                intent.removeExtra("push_id");
            }

            if (intent.hasExtra("notification_id")) {
                notificationId = intent.getStringExtra("notification_id");
                intent.removeExtra("notification_id");
            }

            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
                intent.removeExtra("type");
            }

            if (intent.hasExtra("extra_data")) {
                extra_data = intent.getStringExtra("extra_data");
                intent.removeExtra("extra_data");
            }
            // Stores the trimmed intent back on the activity so later getIntent calls see the
            // removals.
            activity.setIntent(intent);
            // type and extra_data alone do not count as a notification, yet they were already
            // removed above, so an intent carrying only type loses it and returns "{}".
            if (pushId == null && notificationId == null) return "{}";

            try {
                // Only non-null values are put, so absent extras are omitted rather than written
                // as null; e.g. push_id "p1" and type "t" give {"push_id":"p1","type":"t"}.
                JSONObject retVal = new JSONObject();
                if (pushId != null) {
                    retVal.put(KEY_PUSH_ID, pushId);
                }
                if (notificationId != null) {
                    retVal.put(KEY_NOTIFICATION_ID, notificationId);
                }

                if (type != null) {
                    retVal.put(KEY_TYPE, type);
                }
                if (extra_data != null) {
                    retVal.put(KEY_EXTRA_DATA, extra_data);
                }

                return retVal.toString();
            } catch (JSONException e2) {
                LogUtils.d(TAG, e2.getMessage());
                return "{}";
            }

        }

        return "{}";
    }

    /**
     * Registers the device token. An absent or JSON-null "options" entry is passed to NcPush as
     * null; otherwise the object is converted to a Map by JsonUtils.toMap. Result delivery and
     * parse-failure handling match getDeviceTokenInfo.
     */
    public void registerDeviceToken(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " registerDeviceToken Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcPush.registerDeviceToken(
                        params.isNull("options") ? null : JsonUtils.toMap(params.getJSONObject("options")),
                        new NcCallback() {
                            @Override
                            public void onCompleted(final NcResult result) {
                                nativeCallback(callbackId, result.toJsonString());
                            }
                        }, params.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Schedules a local notification at a fixed moment. It reads notificationId,
     * scheduledTimeUnixTimestamp, title, message, iconName and options from the parameters and
     * forwards them with the activity.
     */
    public void registerLocalNotificationWithCalendar(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " registerLocalNotificationWithCalendar Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    int notificationId = params.getInt("notificationId");
                    long scheduledTimeUnixTimestamp = params.getLong("scheduledTimeUnixTimestamp");
                    Calendar scheduledTime = Calendar.getInstance();
                    // The timestamp arrives in seconds while Calendar takes milliseconds, hence
                    // the factor: 90 becomes 90000 ms. The long literal keeps the product in long
                    // arithmetic.
                    scheduledTime.setTimeInMillis(scheduledTimeUnixTimestamp * 1000L);
                    String title = params.getString("title");
                    String message = params.getString("message");
                    String iconName = params.getString("iconName");
                    // options values are converted to strings because NcPush takes a Map<String,
                    // String>.
                    Map<String, String> options = Utils.convertObjectMapToStringMap(params.getObjectMap("options"));
                    NcPush.registerLocalNotificationWithCalendar(
                        activity, scheduledTime, notificationId, title, message, iconName, options,
                        new NcCallback() {
                            @Override
                            public void onCompleted(final NcResult result) {
                                nativeCallback(callbackId, result.toJsonString());
                            }
                        }, params.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as the calendar variant, but intervalSeconds is passed straight to NcPush instead
     * of an absolute time.
     */
    public void registerLocalNotificationWithInterval(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " registerLocalNotificationWithInterval Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    int intervalSeconds = params.getInt("intervalSeconds");
                    int notificationId = params.getInt("notificationId");
                    String title = params.getString("title");
                    String message = params.getString("message");
                    String iconName = params.getString("iconName");
                    Map<String, String> options = Utils.convertObjectMapToStringMap(params.getObjectMap("options"));

                    NcPush.registerLocalNotificationWithInterval(
                        activity, intervalSeconds, notificationId, title, message, iconName, options,
                        new NcCallback() {
                            @Override
                            public void onCompleted(final NcResult result) {
                                nativeCallback(callbackId, result.toJsonString());
                            }
                        }, params.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a push payload and sends it to TargetGameAccountId. Unlike the other entry points it
     * is package-private, runs on the calling thread and has no callbackId, so nothing is reported
     * back to native code; a JSONException is only logged.
     */
    void sendRemoteNotification(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " sendRemoteNotification Start with params : " + jsonParamsString);
        try {
            SdkParams params = new SdkParams(jsonParamsString);
            String targetGameAccountId = params.getString("TargetGameAccountId");
            String message = params.getString("Message");
            String pushType = params.getString("PushType");
            boolean withImageUrl = params.getBoolean("WithImageUrl");
            boolean withLandingUrl = params.getBoolean("WithLandingUrl");
            // PushType sets the ad flag passed on: "Ad", "ad" or "AD" give true, and any other
            // value gives false.
            boolean ad = pushType.equalsIgnoreCase("Ad");

            // Current time in whole seconds, e.g. 1234567 ms gives "1234"; it serves as
            // notification_id and is also appended to the message text.
            String notificationId = String.valueOf(System.currentTimeMillis() / 1000L);
            Map<String, String> data = new HashMap<>();
            data.put("debug", "true");
            data.put("notification_id", notificationId);
            data.put("push_id", "push-2000");
            data.put("icon", "ncmop_btn_floation01");
            data.put("ticker", "FCM Test massage has arrived.");
            data.put("title", "FCM Test");
            data.put("foreground", "true");
            data.put("message", message + notificationId);
            // Optional fields are added only when their flags are set, so otherwise the payload
            // has no image_url or landing_url key.
            if (withImageUrl) {
                data.put("image_url",
                    "http://rgo4.com/files/attach/images/2676751/299/270/006/30c15f417cca282fef3017a578b1d2d4.jpg");
            }
            if (withLandingUrl) {
                data.put("landing_url", "http://www.game-portal.example/m/index");
            }
            data.put("extra_data", "{\"extra_data\" : \"test\"}");
            // Encodes the map as form-style pairs, e.g. "data.debug=true&data.foreground=true&".
            // The trailing "&" is kept, values are URL-encoded as UTF-8, and HashMap gives no
            // fixed pair order.
            StringBuilder dataParams = new StringBuilder();
            for( Map.Entry<String, String> entry : data.entrySet() ) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Only values are URL-encoded, not keys; the "data." prefix is put on each field
                // name.
                dataParams.append("data.").append(key).append("=").append(com.sybenex.android.mop.Utils.UrlEncode(value)).append("&");
            }
            // sendPushMessage is not public on NcPush, so it is looked up by name and exact
            // parameter types, which must match its declaration; ad is boxed to Boolean to fit the
            // third type.
            Utils.invokePrivateMethod(NcPush.class, "sendPushMessage",
                new Class[]{String.class, String.class, Boolean.class},
                targetGameAccountId, dataParams.toString(), ad );
        } catch (JSONException e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * Unregisters the device token; only the metadata is read from the parameters.
     */
    public void unregisterDeviceToken(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " unregisterDeviceToken Start with params : " );

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcPush.unregisterDeviceToken(new NcCallback() {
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
     * Cancels the local notification whose id is given as notificationId, the same id passed to
     * one of the register methods.
     */
    public void unregisterLocalNotification(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " unregisterLocalNotification Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    int notificationId = params.getInt("notificationId");
                    NcPush.unregisterLocalNotification(activity, notificationId, new NcCallback() {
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
     * Updates the device token options, with the same null handling of "options" as
     * registerDeviceToken.
     */
    public void updateDeviceTokenOptions(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", TAG + " updateDeviceTokenOptions Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcPush.updateDeviceTokenOptions(
                        params.isNull("options") ? null : JsonUtils.toMap(params.getJSONObject("options")),
                            new NcCallback() {
                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    },
                        params.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
