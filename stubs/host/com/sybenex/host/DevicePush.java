/*
 * Stand-in for the device's part in push messages and notifications: Firebase Cloud Messaging
 * delivering a message to the app's messaging service, the alarm clock firing the next alarm, and
 * the user tapping a notification, after which the system starts the service the notification
 * names (as Android does). The engine stand-in runs them as "!message", "!alarm" and "!tap".
 */
package com.sybenex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Iterator;
import java.util.List;

public class DevicePush {

    /**
     * FCM delivers a message, {"from": sender id, "data": {...}}, to the app's service that
     * handles com.google.firebase.MESSAGING_EVENT.
     */
    public static void deliver(String json) throws Exception {
        JSONObject message = new JSONObject(json);
        Bundle bundle = new Bundle();
        bundle.putString("from", message.optString("from"));
        JSONObject data = message.optJSONObject("data");
        for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, data.getString(key));
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("No service handles com.google.firebase.MESSAGING_EVENT");
        }
        @SuppressWarnings("unchecked")
        Class<? extends FirebaseMessagingService> cls = (Class<? extends FirebaseMessagingService>) Class.forName(services.get(0).serviceInfo.name);
        System.out.println("system FCM message to " + cls.getSimpleName() + " " + json);
        ServiceController<? extends FirebaseMessagingService> controller = Robolectric.buildService(cls).create();
        controller.get().onMessageReceived(new RemoteMessage(bundle));
        controller.destroy();
    }

    /** The next scheduled alarm comes due and fires; false when none is scheduled. */
    public static boolean fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            System.out.println("system no alarm is scheduled");
            return false;
        }
        System.out.println("system alarm fires " + next.operation);
        alarms.fireAlarm(next);
        return true;
    }

    /**
     * The user taps the notification with the given id, or the newest one with a content intent;
     * returns it, or null when there is none. An auto-cancel notification goes away, and the
     * system starts the service the tap names and waits until it has handled the intent.
     */
    public static Notification tap(Integer id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification tapped = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            boolean candidate = id == null ? posted.getNotification().contentIntent != null : posted.getId() == id;
            if (candidate && (tapped == null || posted.getPostTime() >= tapped.getPostTime())) {
                tapped = posted;
            }
        }
        if (tapped == null) {
            System.out.println("system no notification to tap");
            return null;
        }
        Notification notification = tapped.getNotification();
        System.out.println("system tap notification " + tapped.getId() + " " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(tapped.getTag(), tapped.getId());
        }
        PendingIntent content = notification.contentIntent;
        if (content != null) {
            content.send();
            startRequestedServices();
        }
        return notification;
    }

    /** Starts each service the app asked for and waits until it stops itself. */
    @SuppressWarnings("unchecked")
    private static void startRequestedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("system start " + intent);
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            long deadline = System.currentTimeMillis() + 10000;
            while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            controller.destroy();
        }
    }
}
