/*
 * Schedules local notifications as AlarmManager broadcasts to NcAlarmReceiver, and builds and
 * posts notifications from FCM or alarm payloads. The register methods pack the title, message,
 * icon and optional keys into a Bundle and set a one-shot or repeating alarm; the receiving side
 * hands that Bundle to showNotification. showNotification flattens the payload to strings and
 * parses it with generateNotificationData. It then configures a NotificationCompat builder and
 * posts it, or downloads an image first through GeneratePictureStyleNotification. Stored message
 * history in NcPreference drives the inbox lines and the badge count, and one channel is created
 * by the singleton's first construction.
 */
package com.sybenex.android.mop;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class NotificationManager extends BaseManager {
    /**
     * This id is used for every FCM notification on API 23 and below, and for the group summary
     * posted on newer versions. Posting under it replaces whatever notification already holds that
     * id.
     */
    static final int FCM_NOTIFICATION_ID = Integer.MIN_VALUE;
    /**
     * Serves as both the channel id and the visible channel name on API 26+, and every builder in
     * showNotification posts to it.
     */
    private static final String PRIMARY_CHANNEL_ID = "sybenex";
    private static final String TAG = NotificationManager.class.getSimpleName();
    // From Android 12 a PendingIntent must say whether it is mutable; none of these needs to be.
    private static final int IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    // Local notification 수행시 필수 옵션 값
    static final String KEY_NOTIFICATION_ID = "notification_id";
    /**
     * generateNotificationData reads these keys from the flattened payload, and both register
     * methods write them into the alarm Bundle.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    static final String KEY_ICON = "icon";

    // Local notification 수행시 선택 옵션 값
    static final String KEY_REPEAT = "repeat";
    /**
     * These are copied into the alarm Bundle by getPayloadFromOptions. The repeat_interval value
     * is a count of seconds in string form, and repeat_unit is matched against "hour", "day" or
     * "week".
     */
    static final String KEY_REPEAT_INTERVAL = "repeat_interval";
    static final String KEY_REPEAT_UNIT = "repeat_unit";
    static final String KEY_LARGE_ICON = "large_icon";
    static final String KEY_TICKER = "ticker";
    static final String KEY_COLOR = "color";
    static final String KEY_FOREGROUND = "foreground";
    static final String KEY_BIG_TEXT = "big_text";
    /**
     * getPayloadFromOptions does not copy this key, so alarms scheduled here never carry an image.
     * It only arrives in payloads passed straight to showNotification.
     */
    static final String KEY_IMAGE_URL = "image_url";
    static final String KEY_EXTRA_DATA = "extra_data";
    static final String KEY_PUSH_ID = "push_id";

    /**
     * These units are in seconds, not milliseconds, and callers multiply by 1000 before handing
     * them to AlarmManager. For example, DAY is 86400, which becomes 86,400,000 ms.
     */
    static final long SECOND = 1;
    static final long MINUTE = SECOND * 60;
    static final long HOUR = MINUTE * 60;
    static final long DAY = HOUR * 24;
    static final long WEEK = DAY * 7;

    /**
     * The field is volatile so the double-checked locking in get sees a fully constructed
     * instance.
     */
    private static volatile NotificationManager instance;

    private static Context mContext;
    /**
     * This runs only from get, so the channel is created once per process with default importance
     * and badges enabled.
     */
    private NotificationManager(Context context) {
        mContext = context;
        // 채널 생성
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL_ID, PRIMARY_CHANNEL_ID, android.app.NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            getManager(context).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The context passed in is used only on the first call, when it creates the instance and the
     * channel. Contexts passed on later calls are ignored.
     */
    static NotificationManager get(Context context) {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Holds the parsed form of one payload. The color field stays 0 when no valid color is given,
     * and isInboxGrouped is set only on API 23 and below.
     */
    private static class NotificationData implements Serializable {
        public int id;
        public String title;
        public String message;
        public String iconResName;
        public String largeIconResName;
        public String ticker;
        public int color;
        public Uri sound;
        public PendingIntent pendingIntent;
        public boolean foreground = false;
        public boolean bigText = false;
        public boolean isInboxGrouped = false;
        public String imageUrl;
    }

    /**
     * Builds the expanded-view style, which shows the full HTML-parsed message under the title.
     */
    private NotificationCompat.BigTextStyle getBigTextStyle(String title, Spanned message) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        return bigTextStyle;
    }

    /**
     * Downloads the image off the main thread, then posts the already-configured builder on the
     * main thread. If the download or decode fails, the notification is still posted, just without
     * a picture.
     */
    private class GeneratePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private NotificationCompat.Builder builder;
        private NotificationData notificationData;

        private GeneratePictureStyleNotification(Context context, NotificationData notificationData, NotificationCompat.Builder builder) {
            super();
            this.context = context;
            this.builder = builder;
            this.notificationData = notificationData;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            InputStream input = null;
            Bitmap myBitmap = null;
            if (params == null || params.length < 1) {
                return null;
            }

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which leads onPostExecute
                // to post a plain notification.
                myBitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                LogUtils.e(TAG, "GeneratePictureStyleNotification doInBackground Exception : ", e);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "GeneratePictureStyleNotification doInBackground Exception : ", e);
                }
            }

            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap myBitmap) {
            super.onPostExecute(myBitmap);

            // This repeats showNotification's visibility check because the app may have come to
            // the foreground during the download. In that case the notification is dropped
            // entirely.
            if (!(notificationData.foreground || Utils.isAppIsInBackground(context))) {
                return;
            }

            if (myBitmap != null) {
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                pictureStyle.bigPicture(myBitmap);
                pictureStyle.setBigContentTitle(notificationData.title);
                // The summary text replaces the content text in the expanded picture view and is
                // HTML-parsed the same way as the content text.
                pictureStyle.setSummaryText(Html.fromHtml(notificationData.message));
                builder.setStyle(pictureStyle);
            }

            android.app.NotificationManager manager = getManager(context);
            // Cancelling first makes a notification with the same id appear afresh rather than
            // being updated in place.
            manager.cancel(notificationData.id);
            manager.notify(notificationData.id, builder.build());
        }
    }

    /**
     * Returns null only for a null map. A missing or non-numeric notification_id falls back to 0.
     */
    NotificationData generateNotificationData(Context context, String action, HashMap<String, String> data) {
        if (data == null) {
            return null;
        }

        NotificationData notificationData = new NotificationData();

        // id
        try {
            notificationData.id = Integer.parseInt(data.get(KEY_NOTIFICATION_ID));
        } catch (Exception e) {
            notificationData.id = 0;
        }

        // On API 23 and below, messages are merged into one inbox notification. Giving FCM
        // messages the shared id makes each new push replace the previous one.
        if ((Build.VERSION.SDK_INT) <= 23) {
            notificationData.isInboxGrouped = true;
            if (TextUtils.equals(action, "com.sybenex.android.mop.ACTION_FCM_RECEIVE")) {
                notificationData.id = FCM_NOTIFICATION_ID;
            }
        }

        // title
        String title = data.get(KEY_TITLE);
        notificationData.title = title;

        // message
        notificationData.message = data.get(KEY_MESSAGE);

        // icon
        notificationData.iconResName = data.get(KEY_ICON);

        // large icon
        notificationData.largeIconResName = data.get(KEY_LARGE_ICON);

        // ticker
        notificationData.ticker = data.get(KEY_TICKER);

        // foreground
        notificationData.foreground = TextUtils.equals(data.get(KEY_FOREGROUND), "true");

        // big text
        notificationData.bigText = TextUtils.equals(data.get(KEY_BIG_TEXT), "true");

        // image url
        notificationData.imageUrl = data.get(KEY_IMAGE_URL);

        // color
        try {
            // parseColor throws on a null or malformed value, which leaves color at 0, the value
            // Notification treats as its default color.
            notificationData.color = Color.parseColor(data.get(KEY_COLOR));
        } catch (Exception e) {
            // 지정 컬러값이 없다면 default.
        }

        // sound
        notificationData.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // pending intent
        Intent notificationIntent = new Intent(context, NcMopIntentService.class);
        // Tapping the notification starts NcMopIntentService with this action and the whole string
        // map under "bundle_extra_data". Because the request code is the notification id, each id
        // and action has its own PendingIntent. FLAG_UPDATE_CURRENT then swaps in the newest
        // extras for that pair.
        notificationIntent.setAction(action);
        notificationIntent.putExtra("bundle_extra_data", data);
        notificationData.pendingIntent = PendingIntent.getService(context, notificationData.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);

        return notificationData;
    }

    /**
     * Returns the platform NotificationManager, which this class shadows by name and therefore
     * refers to by its full package.
     */
    private android.app.NotificationManager getManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Schedules a notification at the calendar's time, or repeating by repeat_unit when repeat is
     * "true". The caller's calendar is modified, because seconds and milliseconds are zeroed on
     * the repeating path. The callback receives success or an error, and metaData is read only on
     * the error path.
     */
    void registerLocalNotificationWithCalendar(Context context,
                                               Calendar calendar,
                                               int notificationId,
                                               String title,
                                               String message,
                                               String iconResName,
                                               Map<String, String> option,
                                               NcCallback callback,
                                               MetaData metaData) {

        Bundle data = getPayloadFromOptions(option);

        data.putString(KEY_NOTIFICATION_ID, String.valueOf(notificationId));
        data.putString(KEY_TITLE, title);
        data.putString(KEY_MESSAGE, message);
        data.putString(KEY_ICON, iconResName);

        Intent intent = new Intent(context, NcAlarmReceiver.class);
        intent.putExtra("data", data);

        // The request code is the notification id, which is what unregisterLocalNotification
        // matches on. FLAG_CANCEL_CURRENT means registering the same id again discards the earlier
        // PendingIntent, so the new alarm replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | IMMUTABLE);
        String repeatUnit = data.getString(KEY_REPEAT_UNIT);
        long interval = 0;

        // This starts at the current time in the calendar's zone. Fields copied from the calendar
        // turn it into the next occurrence that is not earlier than now.
        Calendar nextCalendar = Calendar.getInstance(calendar.getTimeZone());
        if (TextUtils.equals(data.getString(KEY_REPEAT), "true") && repeatUnit != null) {
            nextCalendar.set(Calendar.SECOND, 0);
            nextCalendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            switch (repeatUnit) {
                // For example, with a calendar minute of 15 and a current time of 10:40,
                // nextCalendar becomes 10:15:00, which is in the past, so it moves to 11:15. After
                // that it repeats every 3,600,000 ms.
                case "hour":
                    interval = HOUR;
                    nextCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    if (nextCalendar.getTimeInMillis() < Calendar.getInstance(calendar.getTimeZone()).getTimeInMillis()) {
                        nextCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    break;
                // For example, with a target of 09:30 and a current time of 10:00, today's 09:30
                // has passed, so the first alarm is tomorrow at 09:30, followed by a repeat every
                // 86,400,000 ms.
                case "day":
                    interval = DAY;
                    nextCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    nextCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));

                    if (nextCalendar.getTimeInMillis() < Calendar.getInstance(calendar.getTimeZone()).getTimeInMillis()) {
                        nextCalendar.add(Calendar.DATE, 1);
                    }
                    break;
                // Setting DAY_OF_WEEK stays within the current week under the locale's first day
                // of the week. A target day earlier in that week is therefore pushed one week
                // ahead.
                case "week":
                    interval = WEEK;
                    nextCalendar.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK));
                    nextCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    nextCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));

                    if (nextCalendar.getTimeInMillis() < Calendar.getInstance(calendar.getTimeZone()).getTimeInMillis()) {
                        nextCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    break;
                // For an unknown unit, interval stays 0, so a single alarm fires at the calendar
                // time with its seconds already zeroed.
                default:
                    LogUtils.w(TAG, "Optional value repeat_unit should be \"none\", \"hour\", \"day\" or \"week\" [repeat_unit=%s]", repeatUnit);
                    break;
            }
        }

        // Failures from AlarmManager, such as exceeding the alarm limit, are reported as an error.
        // With a null callback the exception is swallowed and nothing is reported.
        try {

            if (interval > 0) {
                setRepeatingAlarm(context, nextCalendar.getTimeInMillis(), interval * 1000, pendingIntent);
            } else {
                setAlarm(context, calendar.getTimeInMillis(), pendingIntent);
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(
                        NcResultBuilder.buildError(
                                metaData.getApiDomain(),
                                NcError.Error.UNKNOWN,
                                "Exceeding the number of alarms that can be registered."
                        )
                );
                return;
            }
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    /**
     * RTC_WAKEUP wakes the device at the given wall-clock time. setExact is used from API 19
     * onward because plain set may be deferred and batched there.
     */
    private void setAlarm(Context context, long ts, PendingIntent pendingIntent) {

        AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            amgr.setExact(AlarmManager.RTC_WAKEUP, ts, pendingIntent);
        } else {
            amgr.set(AlarmManager.RTC_WAKEUP, ts, pendingIntent);
        }
    }

    /**
     * From API 19 onward, repeating alarms are inexact, so each firing may drift from ts plus a
     * multiple of interval.
     */
    private void setRepeatingAlarm(Context context, long ts, long interval, PendingIntent pendingIntent) {
        AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        amgr.setRepeating(AlarmManager.RTC_WAKEUP, ts, interval, pendingIntent);
    }

    /**
     * The first alarm fires the given number of seconds from now. It repeats only when repeat is
     * "true" and repeat_interval parses to a number above 0, and repeat_unit is ignored here. For
     * example, second=60 with repeat_interval "300" fires after 60 s and then every 300,000 ms.
     */
    void registerLocalNotificationWithInterval(Context context,
                                               int second,
                                               int notificationId,
                                               String title,
                                               String message,
                                               String iconResName,
                                               Map<String, String> option,
                                               NcCallback callback,
                                               MetaData metaData) {

        Bundle data = getPayloadFromOptions(option);

        data.putString(KEY_NOTIFICATION_ID, String.valueOf(notificationId));
        data.putString(KEY_TITLE, title);
        data.putString(KEY_MESSAGE, message);
        data.putString(KEY_ICON, iconResName);

        Intent intent = new Intent(context, NcAlarmReceiver.class);
        intent.putExtra("data", data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, second);
        int interval = 0;
        try {
            // repeat_interval is in seconds and is converted to milliseconds in long arithmetic.
            interval = Integer.parseInt(data.getString(KEY_REPEAT_INTERVAL));
        } catch (Exception e) {
            // KEY_REPEAT_INTERVAL Key 가 존재하지 않으면, 0의 default 값을 가진다.
        }

        try {
            if (TextUtils.equals(data.getString(KEY_REPEAT), "true") && interval > 0) {
                setRepeatingAlarm(context, calendar.getTimeInMillis(), interval * 1000L, pendingIntent);
            } else {
                setAlarm(context, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(
                        NcResultBuilder.buildError(
                                metaData.getApiDomain(),
                                NcError.Error.UNKNOWN,
                                "Exceeding the number of alarms that can be registered."
                        )
                );
                return;
            }
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    /**
     * Copies only the listed optional keys, and absent keys are stored as null strings. A null
     * option map yields an empty Bundle, to which the callers then add the required keys.
     */
    private Bundle getPayloadFromOptions(Map<String, String> option) {
        Bundle data = new Bundle();
        if (option == null) {
            return data;
        }

        data.putString(KEY_REPEAT, option.get(KEY_REPEAT));
        data.putString(KEY_REPEAT_INTERVAL, option.get(KEY_REPEAT_INTERVAL));
        data.putString(KEY_REPEAT_UNIT, option.get(KEY_REPEAT_UNIT));
        data.putString(KEY_LARGE_ICON, option.get(KEY_LARGE_ICON));
        data.putString(KEY_TICKER, option.get(KEY_TICKER));
        data.putString(KEY_COLOR, option.get(KEY_COLOR));
        data.putString(KEY_FOREGROUND, option.get(KEY_FOREGROUND));
        data.putString(KEY_BIG_TEXT, option.get(KEY_BIG_TEXT));
        data.putString(KEY_PUSH_ID, option.get(KEY_PUSH_ID));
        data.putString(KEY_EXTRA_DATA, option.get(KEY_EXTRA_DATA));

        return data;
    }

    /**
     * Flattens every Bundle value to its toString form. Null values stay null, so a missing title
     * still fails the emptiness check later.
     */
    boolean showNotification(Context context, int type, Bundle bundle) {
        HashMap<String, String> data = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                data.put(key, (value == null) ? null : value.toString());
            }
        }
        return showNotification(context, type, data);
    }

    /**
     * Type 1 means an FCM message, type 2 means a local alarm, and any other type gives a null
     * action. The method returns true once the notification is posted or its image download has
     * started.
     */
    boolean showNotification(Context context, int type, HashMap<String, String> data) {
        String action;
        switch (type) {
            case 1: // FCM
                action = "com.sybenex.android.mop.ACTION_FCM_RECEIVE";
                break;
            case 2: // local notification
                action = "com.sybenex.android.mop.ACTION_LOCAL_NOTIFICATION";
                break;
            default:
                action = null;
                break;
        }

        NotificationData notificationData = generateNotificationData(context, action, data);
        if (notificationData == null) {
            LogUtils.w(TAG, "Alarm received but data is null[notificationData == null]");
 
            return false;
        } else if (!(notificationData.foreground || Utils.isAppIsInBackground(context))) {
            return false;
        }

        if (TextUtils.isEmpty(notificationData.iconResName) || TextUtils.isEmpty(notificationData.title) || TextUtils.isEmpty(notificationData.message)) {
            LogUtils.e(TAG, "Icon resource name, title or message cannot be null or empty. Please check your parameters.");
            return false;
        }

        // The small icon must be a drawable resource, and 0 means no resource of that name was
        // found.
        int iconResId = ResourceUtils.getDrawableResId(context, notificationData.iconResName);
        if (iconResId == 0) {
            LogUtils.e(TAG, "Resource of notification icon can not found. Please check file and name. It should be included in 'drawable' directory.");
            return false;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(true);
        }

        builder.setSmallIcon(iconResId);
        // large icon
        if (!TextUtils.isEmpty(notificationData.largeIconResName)) {
            // The large icon is looked up as a drawable first, then as a mipmap. If neither is
            // found it is skipped without an error.
            int largeIconResId = ResourceUtils.getDrawableResId(context, notificationData.largeIconResName);
            if (largeIconResId == 0) {
                largeIconResId = ResourceUtils.getMipmapResId(context, notificationData.largeIconResName);
            }

            if (largeIconResId != 0) {
                Bitmap largeIcon = ResourceUtils.getBitmapFromResource(context, largeIconResId);
                builder.setLargeIcon(largeIcon);
            }
        }

        builder.setTicker(notificationData.ticker);
        builder.setContentTitle((CharSequence) notificationData.title);

        if (!TextUtils.isEmpty(notificationData.message)) {
            Spanned spans = Html.fromHtml(notificationData.message);
            builder.setContentText(spans);

            // On this path all of the app's notifications are cancelled and the message is
            // appended to the stored history. With more than one stored message, all of them show
            // as inbox lines, so the bigText flag only applies to a single message.
            if (notificationData.isInboxGrouped) {
                android.app.NotificationManager manager = getManager(context);
                manager.cancelAll();

                NcPreference.putFcmMessage(notificationData.message);
                ArrayList<String> fcmMessages = NcPreference.getFcmMessages();

                // For example, three stored messages produce three HTML-parsed lines and a count
                // of 3.
                if (fcmMessages.size() > 1) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.setBigContentTitle(notificationData.title);
                    for (String message : fcmMessages) {
                        inboxStyle.addLine(Html.fromHtml(message));
                    }

                    builder.setNumber(fcmMessages.size());
                    builder.setStyle(inboxStyle);
                } else {
                    if (notificationData.bigText) {
                        builder.setStyle(getBigTextStyle(notificationData.title, spans));
                    }
                }
            } else {
                // On API 24+, a group summary keyed by the package name is posted under
                // FCM_NOTIFICATION_ID so the system bundles this app's notifications. Each
                // notification then joins that group, with a count equal to the stored message
                // total after appending.
                android.app.NotificationManager manager = getManager(context);
                NotificationCompat.Builder summaryNotification = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID);
                summaryNotification.setGroupSummary(true);
                summaryNotification.setGroup(context.getPackageName());
                summaryNotification.setSmallIcon(iconResId);

                manager.notify(FCM_NOTIFICATION_ID, summaryNotification.build());

                builder.setGroup(context.getPackageName());

                if (notificationData.bigText) {
                    builder.setStyle(getBigTextStyle(notificationData.title, spans));
                }

                NcPreference.putFcmMessage(notificationData.message);

                builder.setNumber(NcPreference.getFcmMessages().size());
                builder.setGroupSummary(false);
            }
        }

        // On API 26+, the channel's settings govern sound, so this call only takes effect on older
        // versions.
        builder.setSound(notificationData.sound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(notificationData.color);
        }

        builder.setContentIntent(notificationData.pendingIntent);
        // Auto-cancel removes the notification once the user taps it and the content intent fires.
        builder.setAutoCancel(true);

        // Without an image, the notification is posted immediately, and the cancel comes first so
        // the same id appears afresh.
        if (TextUtils.isEmpty(notificationData.imageUrl)) {
            android.app.NotificationManager manager = getManager(context);
            manager.cancel(notificationData.id);
            manager.notify(notificationData.id, builder.build());
        } else {
            // Posting is left to the task, so true is returned even though the task may later drop
            // the notification.
            new GeneratePictureStyleNotification(context, notificationData, builder).execute(notificationData.imageUrl);
        }

        return true;
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same receiver and the
     * notification id as its request code finds the registered alarm. Both the alarm and the
     * PendingIntent are cancelled, and success is reported even when nothing was registered.
     */
    void unregisterLocalNotification(Context context, int notificationId, NcCallback callback, MetaData metaData) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NcAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        manager.cancel(pendingIntent);
        pendingIntent.cancel();

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }
}
