/*
 * Receives Firebase Cloud Messaging messages. It copies the data map, logs it, sets the SDK's
 * application context and records an event when API logging is active for this metadata. A
 * notification is shown only when the sender matches the FCM sender id read from resources; any
 * other sender is only logged. New tokens are only logged after the superclass handles them.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class NcMopFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = NcMopFcmListenerService.class.getSimpleName();

    private boolean validateNotification(String from) {
        // The sender id is read from resources on each check, and it is read again in the failure
        // log below.
        String fcmSenderId = ResourceUtils.getFcmSenderId(this);
        // Exact string match is required; TextUtils.equals counts two nulls as equal.
        if (!TextUtils.equals(from, fcmSenderId))
            return false;

        return true;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();
        // The HashMap copy goes to the notification and the debug log, while the event log below
        // receives the original map.
        HashMap<String, String> hashData = new HashMap<String, String>(data);

        LogUtils.d(TAG, "onMessageReceived - from : " + from + " / " + hashData);

        // Set before ApiLogManager and NotificationManager are used in this call.
        NcPlatformSdk.setApplicationContextInternal(getApplicationContext());

        MetaData metaData = MetaData.get().setApiInfo(TAG, "onMessageReceived");
        // The event is recorded only when logging is active for this metadata.
        if (ApiLogManager.get().isActive(metaData)) {
            ApiLogManager.get().event(metaData, new String[] { "from", "data" }, from, data);
        }

        if (validateNotification(from)) {
            NotificationManager.get(getApplicationContext()).showNotification(getApplicationContext(),
                    1, hashData);
        } else {
            LogUtils.d(TAG, "validateNotification Failed, Expected : " + ResourceUtils.getFcmSenderId(this) + "Actual : " + from);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.d(TAG, "onNewToken : " + token);
    }
}
