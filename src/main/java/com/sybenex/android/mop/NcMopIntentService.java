/*
 * Handles notification taps on the IntentService worker thread. onHandleIntent sets the SDK
 * context and, for the FCM action, clears stored FCM messages before calling handleMessage.
 * handleMessage reads the HashMap extra, tags it with a type (Local for the local action, FCM for
 * anything else) and queues a push log for FCM messages that have a push id. It then opens the
 * landing URL if one is present, otherwise the click-action activity, and otherwise the app's
 * launcher activity. Chosen keys from the map are copied onto the activity intent as extras.
 */
package com.sybenex.android.mop;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;

public class NcMopIntentService extends IntentService {
    private static final String TAG = NcMopIntentService.class.getSimpleName();

    public static final String ACTION_FCM_RECEIVE = "com.sybenex.android.mop.ACTION_FCM_RECEIVE";
    public static final String ACTION_LOCAL_NOTIFICATION = "com.sybenex.android.mop.ACTION_LOCAL_NOTIFICATION";

    private static final String TYPE_FCM = "FCM";
    private static final String TYPE_LOCAL = "Local";

    /**
     * Senders put the HashMap under this extra key; the KEY_ constants below name entries inside
     * that map.
     */
    public static final String BUNDLE_EXTRA_DATA = "bundle_extra_data";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LANDING_URL = "landing_url";
    private static final String KEY_CLICK_ACTION = "click_action";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_EXTRA_DATA = "extra_data";

    public NcMopIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    private void handleMessage(Intent intent) {
        try {
            String action = intent.getAction();
            // If the extra is missing, data is null and the put below throws, which the catch
            // turns into a warning, and no activity is started.
            @SuppressWarnings("unchecked")
            HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra(BUNDLE_EXTRA_DATA);

            String type;
            // Any other action, including null, is treated as FCM.
            if (TextUtils.equals(action, ACTION_LOCAL_NOTIFICATION)) {
                type = TYPE_LOCAL;
            } else {
                type = TYPE_FCM;
            }

            // The type is stored before extras are copied, so the started activity receives it
            // under KEY_TYPE.
            data.put(KEY_TYPE, type);

            String pushId = data.get(KEY_PUSH_ID);
            // Only FCM messages with a non-empty push id are logged; local notifications never
            // are.
            if (TextUtils.equals(type, TYPE_FCM) && !TextUtils.isEmpty(pushId)) {
                MapManager.get().queuePushLog(data.get(KEY_PUSH_ID), null, null);
            }

            String landingUrl = data.get(KEY_LANDING_URL);
            // A landing URL takes priority over the click action. If no activity can handle it,
            // the outer catch logs the error and the launcher fallback is not tried.
            if (!TextUtils.isEmpty(landingUrl)) {
                Intent weblinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
                // Needed because the activity is started from a service rather than an activity.
                weblinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(weblinkIntent);
            } else {
                String clickAction = data.get(KEY_CLICK_ACTION);
                // Fall back to the launcher activity when no click action is given or it cannot be started
                if (TextUtils.isEmpty(clickAction) || !startActivityWithExtraData(new Intent(clickAction), data)) {
                    startLauncherActivity(data);
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
        }
    }

    /**
     * Copies a value only when it is non-empty, so absent or empty entries never become extras.
     */
    private void sendActivityDataset(Intent intent, HashMap<String, String> data, String key) {
        if (!TextUtils.isEmpty(data.get(key))) {
            intent.putExtra(key, data.get(key));
        }
    }

    /**
     * Returns true only when startActivity succeeds, and false for a null intent or
     * ActivityNotFoundException, which lets the caller fall back.
     */
    private boolean startActivityWithExtraData(Intent intent, HashMap<String, String> data) {
        if (intent != null) {
            // SEND MESSAGE DATA TO THE NEW ACTIVITY
            sendActivityDataset(intent, data, KEY_PUSH_ID);
            sendActivityDataset(intent, data, KEY_NOTIFICATION_ID);
            sendActivityDataset(intent, data, KEY_TYPE);
            sendActivityDataset(intent, data, KEY_EXTRA_DATA);

            // START THE NEW ACTIVITY
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                LogUtils.w(TAG, "ActivityNotFoundException : ", e);
            }
        }

        return false;
    }

    private boolean startLauncherActivity(HashMap<String, String> data) {
        // Null when the package has no launcher activity; then nothing starts, and handleMessage
        // ignores the false result.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            return startActivityWithExtraData(intent, data);
        }

        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(TAG, "onHandleIntent : " + intent.getAction() + " / " + intent.toString());
        String action = intent.getAction();

        NcPlatformSdk.setApplicationContextInternal(getApplicationContext());

        if (TextUtils.equals(action, ACTION_FCM_RECEIVE)) {
            // Stored FCM messages are cleared only for the FCM action, and this happens before the
            // message is handled.
            NcPreference.removeFcmMessages();
        }

        handleMessage(intent);
    }

}
