/*
 * The four device-token methods add no argument validators of their own, so their inputs, options
 * included, go to PushManager as given. The three local-notification methods require a non-null
 * context, and the calendar variant a non-null calendar. They then look up NotificationManager
 * with the application context while still passing the caller's context to the call.
 * sendPushMessage differs from the rest: it builds fresh metadata instead of taking the caller's,
 * and it wraps no callback.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Calendar;
import java.util.Map;

/**
 * Push messages and local notifications. Each method tags MetaData with the API name and domain,
 * wraps the callback for API logging, validates, and then delegates to PushManager (the device
 * token on the push server) or NotificationManager (alarms that show a local notification).
 */
public class NcPush {

    private static final String TAG = NcPush.class.getSimpleName();

    /**
     * options is neither checked nor logged here; a null or empty map is handed to PushManager
     * unchanged.
     */
    public static void registerDeviceToken(Map<String, Object> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "registerDeviceToken", NcDomain.NcPush_RegisterDeviceToken);
        callback = ApiLogHelper.wrap(callback, metaData);

        // No validators are added, so any rejection comes only from the checks Validate makes with
        // the callback and metadata it was given.
        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        PushManager.get().registerDeviceToken(options, callback, metaData);
    }

    public static void updateDeviceTokenOptions(Map<String, Object> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "updateDeviceTokenOptions", NcDomain.NcPush_UpdateDeviceTokenOptions);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        PushManager.get().updateDeviceTokenOptions(options, callback, metaData);
    }

    public static void unregisterDeviceToken(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "unregisterDeviceToken", NcDomain.NcPush_UnregisterDeviceToken);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        PushManager.get().unregisterDeviceToken(callback, metaData);
    }

    public static void getDeviceTokenInfo(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeviceTokenInfo", NcDomain.NcPush_GetDeviceTokenInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        PushManager.get().getDeviceTokenInfo(callback, metaData);
    }

    public static void registerLocalNotificationWithCalendar(Context context, Calendar calendar, int notificationId,
                                                             String title, String message, String iconResName,
                                                             Map<String, String> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "registerLocalNotificationWithCalendar", NcDomain.NcPush_RegisterLocalNotificationWithCalendar);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The null checks run before getApplicationContext is called below, so a null context is
        // rejected by validation instead of throwing there.
        validate.addValidator(new NotNullValidator("context", context));
        // Only context and calendar are checked; notificationId, title, message, iconResName and
        // options pass through as given.
        validate.addValidator(new NotNullValidator("calendar", calendar));
        if (!validate.isValid()) {
            return;
        }

        // The manager is looked up with the application context, but the caller's own context is
        // what the registration call receives.
        NotificationManager.get(context.getApplicationContext()).registerLocalNotificationWithCalendar(context, calendar,
                notificationId, title, message, iconResName, options, callback, metaData);
    }

    public static void registerLocalNotificationWithInterval(Context context, int second, int notificationId,
                                                             String title, String message, String iconResName,
                                                             Map<String, String> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "registerLocalNotificationWithInterval", NcDomain.NcPush_RegisterLocalNotificationWithInterval);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // second has no range check, so zero or a negative interval is passed on to
        // NotificationManager unchanged.
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid()) {
            return;
        }

        NotificationManager.get(context.getApplicationContext()).registerLocalNotificationWithInterval(context, second,
                notificationId, title, message, iconResName, options, callback, metaData);
    }

    public static void unregisterLocalNotification(Context context, int notificationId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "unregisterLocalNotification", NcDomain.NcPush_UnregisterLocalNotification);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid()) {
            return;
        }

        // The notification is picked only by notificationId; the id must match the one given when
        // it was registered.
        NotificationManager.get(context.getApplicationContext()).unregisterLocalNotification(context, notificationId, callback, metaData);
    }

    /**
     * Sends a push message to a user's devices through the platform. Not public: the engine bridge
     * reaches it by reflection with exactly these parameter types. No callback: the result is
     * only logged.
     */
    private static void sendPushMessage(String userId, String payload, Boolean isForMarketing) {
        // There is no caller metadata to build on, so MetaData.get() is called without an
        // argument; with no callback, nothing is wrapped for the API log.
        MetaData metaData = MetaData.get().setApiInfo(TAG, "sendPushMessage", NcDomain.NcPush_SendPushMessage);

        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            return;
        }

        // userId and payload are not checked, and isForMarketing is a Boolean that may be null;
        // all three reach PushManager as given.
        PushManager.get().sendPushMessage(userId, payload, isForMarketing, metaData);
    }
}
