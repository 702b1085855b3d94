/*
 * Drives the push bridge end to end under Robolectric. Each test starts a fresh Engine,
 * initializes the SDK and writes a session and game account id into NcPreference, then calls
 * NcPushUnreal through engine.call and parses the JSON answer. Effects on the server are checked
 * by scanning the requests the engine's API server records. Effects on the device are checked
 * through Robolectric's shadows of the notification and alarm managers. Engine.run commands
 * deliver a message, fire an alarm or tap a notification, and stop shuts the engine down after
 * every test so no state carries into the next.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.sybenex.host.DevicePush;
import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Push messages and local notifications from the start: the engine stand-in calls NcPushUnreal as
 * the engine does, and plays the device's part (a delivered FCM message, a fired alarm, a tap).
 * The /mobile_push/ paths need a login session, set here directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    /**
     * Value that a delivered message must carry in its "from" field to be shown; a message from
     * "999" with the foreground flag set still shows nothing.
     */
    private static final String SENDER = "846302971554";

    /**
     * Replaced in start before every test, so each test talks to its own engine and servers.
     */
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-8");
        // withoutASessionNothingIsSent removes this session again to reach the failure path.
        NcPreference.putSession("session-8");
        NcPreference.putGameAccountId("account-8");
    }

    @After
    public void stop() {
        engine.stop();
    }

    /**
     * Wraps calls that answer through a callback; getNotification gives a plain string instead, so
     * the tests read its returned value directly.
     */
    private JSONObject push(String method, String args) throws Exception {
        return engine.call("NcPushUnreal", method, args).answerJson();
    }

    /**
     * Counts exact matches on both method and path, so a request to the same path with another
     * method is not counted; after one registration, POST on the devices path gives 1.
     */
    private int requests(String method, String path) {
        int count = 0;
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            count += request.method.equals(method) && request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    /** The last request the API server got on the path, waiting for it up to 5 seconds. */
    private StandInHttpServer.Request sent(String path) {
        // Polls: each pass lets the engine run for 100 ms and then scans, so a request sent in the
        // background can still be found; null means nothing matched by the deadline.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            engine.idle(100);
            // Holds the list's lock while scanning, because the server may still be adding
            // requests.
            synchronized (engine.servers.api.requests) {
                // Scans newest first, so when two requests hit the path the later one is returned.
                for (int i = engine.servers.api.requests.size() - 1; i >= 0; i--) {
                    if (engine.servers.api.requests.get(i).path.equals(path)) {
                        return engine.servers.api.requests.get(i);
                    }
                }
            }
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    @Test
    public void registerDeviceTokenRegistersTheFcmTokenOnce() throws Exception {
        // night_push is sent as false here so the next test can see it kept after another option
        // is updated.
        assertTrue(push("registerDeviceToken", "{\"options\":{\"night_push\":false}}").getBoolean("result"));
        String token = NcPreference.getFcmDeviceToken();
        assertNotNull(token);
        assertEquals(1, requests("POST", "/mobile_push/v1.0/devices"));

        // Registered already: the lookup finds it and nothing is posted again.
        assertTrue(push("registerDeviceToken", "{}").getBoolean("result"));
        // Still one POST: the second call added no registration.
        assertEquals(1, requests("POST", "/mobile_push/v1.0/devices"));
        assertEquals(token, NcPreference.getFcmDeviceToken());
    }

    @Test
    public void updatedOptionsComeBackInTheDeviceTokenInfo() throws Exception {
        push("registerDeviceToken", "{\"options\":{\"night_push\":false}}");
        // Only ad_push is sent, yet the info below still holds night_push false, so an update
        // merges options into those already stored.
        assertTrue(push("updateDeviceTokenOptions", "{\"options\":{\"ad_push\":true}}").getBoolean("result"));

        JSONObject info = push("getDeviceTokenInfo", "{}").getJSONObject("data");
        // The provider code reads "GCM" although the token comes from FCM.
        assertEquals("GCM", info.getString("push_provider_code"));
        assertEquals(NcPreference.getFcmDeviceToken(), info.getString("device_token"));
        assertFalse(info.getJSONObject("options").getBoolean("night_push"));
        assertTrue(info.getJSONObject("options").getBoolean("ad_push"));

        // An empty options object is refused with EMPTY_OPTIONS rather than being treated as a
        // no-op.
        JSONObject empty = push("updateDeviceTokenOptions", "{\"options\":{}}");
        assertEquals(NcError.Error.EMPTY_OPTIONS.getErrorCode(), empty.getJSONObject("error").getInt("error"));
    }

    @Test
    public void unregisterDeviceTokenRemovesTheDeviceAndTheToken() throws Exception {
        push("registerDeviceToken", "{}");
        assertTrue(push("unregisterDeviceToken", "{}").getBoolean("result"));
        // Lets queued engine work run for 300 ms before the stored token is checked.
        engine.idle(300);
        assertNull(NcPreference.getFcmDeviceToken());
        assertEquals(1, requests("DELETE", "/mobile_push/v1.0/device"));

        // The FCM token was deleted too: the new one is unknown to the server.
        JSONObject info = push("getDeviceTokenInfo", "{}");
        assertEquals(4412, info.getJSONObject("error").getInt("error"));
    }

    @Test
    public void withoutASessionNothingIsSent() throws Exception {
        // Without a session, registration fails with INVALID_SESSION before any request, so the
        // server's list stays empty on every path.
        NcPreference.removeSession();
        JSONObject answer = push("registerDeviceToken", "{}");
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(), answer.getJSONObject("error").getInt("error"));
        assertEquals(0, engine.servers.api.requests.size());
    }

    @Test
    public void aMessageFromTheSenderShowsAndItsTapReachesTheGame() throws Exception {
        // extra_data is a JSON string nested inside the data object, hence the double escaping;
        // notification_id 31 becomes the Android notification id looked up below.
        engine.run("!message {\"from\":\"" + SENDER + "\",\"data\":{\"notification_id\":\"31\",\"push_id\":\"push-31\","
                + "\"title\":\"Raid\",\"message\":\"The raid <b>starts</b>\",\"icon\":\"ncmop_btn_floation01\",\"foreground\":\"true\","
                + "\"extra_data\":\"{\\\"boss\\\":1}\"}}");
        Notification shown = shadowOf(notifications()).getNotification(31);
        assertNotNull(shown);
        assertEquals("Raid", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The <b> tags in the message are gone from the shown text.
        assertEquals("The raid starts", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("sybenex", shown.getChannelId());

        engine.run("!tap 31");
        // The tap stores the notification for the game; type is "FCM" for a delivered message,
        // against "Local" for an alarm.
        JSONObject notification = new JSONObject((String) engine.call("NcPushUnreal", "getNotification", "{}").returned);
        assertEquals("push-31", notification.getString("push_id"));
        assertEquals("31", notification.getString("notification_id"));
        assertEquals("FCM", notification.getString("type"));
        assertEquals("{\"boss\":1}", notification.getString("extra_data"));
        // A second read gives "{}", so getNotification hands each tapped notification over once.
        assertEquals("{}", engine.call("NcPushUnreal", "getNotification", "{}").returned);

        // The tap queued the push's open log, which goes out to the log path.
        assertTrue(sent("/logs/v1.0/app-8/logs").body().contains("open_push-31"));
    }

    @Test
    public void aMessageFromAnotherSenderOrWithoutTheForegroundFlagDoesNotShow() throws Exception {
        // First message: wrong sender. Second: right sender but no foreground flag. Neither may
        // show, so the manager holds zero notifications.
        engine.run("!message {\"from\":\"999\",\"data\":{\"notification_id\":\"1\",\"title\":\"t\",\"message\":\"m\",\"icon\":\"ncmop_btn_floation01\",\"foreground\":\"true\"}}");
        engine.run("!message {\"from\":\"" + SENDER + "\",\"data\":{\"notification_id\":\"2\",\"title\":\"t\",\"message\":\"m\",\"icon\":\"ncmop_btn_floation01\"}}");
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aTapWithALandingUrlOpensIt() throws Exception {
        // Uses DevicePush directly instead of engine.run commands; the landing_url in the data is
        // what the tap must open.
        DevicePush.deliver("{\"from\":\"" + SENDER + "\",\"data\":{\"notification_id\":\"5\",\"push_id\":\"push-5\",\"title\":\"t\","
                + "\"message\":\"m\",\"icon\":\"ncmop_btn_floation01\",\"foreground\":\"true\",\"landing_url\":\"https://example.org/event\"}}");
        DevicePush.tap(5);
        // The tap starts a view activity whose data is the landing URL.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/event", opened.getDataString());
    }

    @Test
    public void aLocalNotificationShowsWhenItsAlarmFires() throws Exception {
        // Taken before registering, so the trigger time must lie between before + 60000 and now +
        // 60000 ms for a 60 second interval.
        long before = System.currentTimeMillis();
        assertTrue(push("registerLocalNotificationWithInterval", "{\"intervalSeconds\":60,\"notificationId\":7,\"title\":\"Energy\","
                + "\"message\":\"Your energy is full\",\"iconName\":\"ncmop_btn_floation01\",\"options\":{\"foreground\":\"true\",\"push_id\":\"local-7\"}}").getBoolean("result"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        // Nothing shows until the alarm fires.
        assertNull(shadowOf(notifications()).getNotification(7));

        engine.run("!alarm");
        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("Energy", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // After firing, no alarm is left, since this notification does not repeat.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

        engine.run("!tap 7");
        JSONObject notification = new JSONObject((String) engine.call("NcPushUnreal", "getNotification", "{}").returned);
        assertEquals("Local", notification.getString("type"));
        assertEquals("7", notification.getString("notification_id"));
    }

    @Test
    public void aDailyCalendarNotificationRepeatsAtTheNextTimeOfDay() throws Exception {
        // Scheduled 30 minutes in the past, so the next daily trigger must be the same time
        // tomorrow.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.MINUTE, -30);
        // The timestamp is sent in seconds, so millis / 1000 drops the milliseconds.
        push("registerLocalNotificationWithCalendar", "{\"scheduledTimeUnixTimestamp\":" + at.getTimeInMillis() / 1000 + ",\"notificationId\":8,"
                + "\"title\":\"t\",\"message\":\"m\",\"iconName\":\"ncmop_btn_floation01\",\"options\":{\"repeat\":\"true\",\"repeat_unit\":\"day\"}}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(24 * 3600 * 1000L, alarm.interval);
        // The expected trigger drops seconds as well: for a run at 10:15:42.123, "at" is
        // 09:45:42.123 and the alarm must fire tomorrow at 09:45:00.000.
        at.set(java.util.Calendar.SECOND, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);
        at.add(java.util.Calendar.DATE, 1);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
    }

    @Test
    public void aMonthlyRepeatIntervalIsKeptInMilliseconds() throws Exception {
        push("registerLocalNotificationWithInterval", "{\"intervalSeconds\":60,\"notificationId\":11,\"title\":\"t\",\"message\":\"m\","
                + "\"iconName\":\"ncmop_btn_floation01\",\"options\":{\"repeat\":\"true\",\"repeat_interval\":\"2592000\"}}");
        // repeat_interval is in seconds: 2,592,000 s × 1000 = 2,592,000,000 ms, beyond int's
        // maximum of 2,147,483,647, so the interval must be held as a long.
        assertEquals(2592000000L, shadowOf(alarms()).peekNextScheduledAlarm().interval);
    }

    @Test
    public void unregisterLocalNotificationCancelsItsAlarm() throws Exception {
        // Empty options: a single, non-repeating alarm.
        push("registerLocalNotificationWithInterval", "{\"intervalSeconds\":60,\"notificationId\":9,\"title\":\"t\",\"message\":\"m\",\"iconName\":\"ncmop_btn_floation01\",\"options\":{}}");
        assertTrue(push("unregisterLocalNotification", "{\"notificationId\":9}").getBoolean("result"));
        // Unregistering by the same notificationId leaves no scheduled alarm.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void sendRemoteNotificationReachesThePrivateSendPushMessage() throws Exception {
        // sendRemoteNotification is private, so it is reached by reflection on an instance built
        // with the no-arg constructor and invoked with the engine's game activity.
        Object bridge = Class.forName("com.sybenex.android.mop.unreal.NcPushUnreal").getConstructor().newInstance();
        java.lang.reflect.Method send = bridge.getClass().getDeclaredMethod("sendRemoteNotification", android.app.Activity.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, engine.game, "{\"Params\":{\"TargetGameAccountId\":\"account-9\",\"Message\":\"hi\",\"PushType\":\"Ad\","
                + "\"WithImageUrl\":false,\"WithLandingUrl\":false}}");
        StandInHttpServer.Request sent = sent("/users/v1.0/user/device/message");
        assertEquals("account-9", sent.json().getString("game_account_id"));
        // PushType "Ad" is sent as lower-case "ad".
        assertEquals("ad", sent.json().getString("push_type"));
        // The message travels inside the payload string as data.message=hi.
        assertTrue(sent.json().getString("payload").contains("data.message=hi"));
    }

    /**
     * Both helpers fetch system services from Robolectric's application, whose shadows record what
     * the SDK posted or scheduled.
     */
    private static android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }
}
