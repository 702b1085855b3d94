/*
 * Holds one MediaProjection for screen capture inside a bound service, so capture can outlive the
 * activity that obtained the user's consent. A client binds, gets the instance through
 * MediaProjectionAccessServiceBinder.getService, then calls accessStart with the result code and
 * data from the consent screen. On Android O and later, accessStart first puts the service in the
 * foreground with a notification whose tap broadcasts NOTIFICATION_ACTION_STOP. It then creates
 * the projection. accessStop reverses both steps and calls stopSelf. onDestroy also runs
 * accessStop, so the projection is released even without an explicit stop. The notification
 * channel is created in onCreate and deleted in onDestroy.
 */
package com.sybenex.sdk.community.utils.permission;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.sybenex.sdk.community.utils.CLog;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionAccessService extends Service {
    private static final String TAG = MediaProjectionAccessService.class.getSimpleName();

    /**
     * Prefixing with the fully qualified class name keeps the action and channel strings distinct
     * from names used elsewhere.
     */
    private static final String BASE = MediaProjectionAccessService.class.getName() + ".";
    public static final String NOTIFICATION_ACTION_STOP = BASE + "NOTIFICATION_ACTION_STOP";
    public static final String NOTIFICATION_CHANNEL_ID = BASE + "NOTIFICATION_ID";
    private static final String NOTIFICATION_CHANNEL_NAME = BASE + "NOTIFICATION_NAME";
    /**
     * startForeground needs a non-zero id. The same id is reused on every accessStart, so a repeat
     * call updates the one notification instead of adding another.
     */
    private static final int FOREGROUND_SERVICE_ID = 8899;

    /**
     * getService returns the outer instance directly, so this binder only gives access to a client
     * in the same process.
     */
    public class MediaProjectionAccessServiceBinder extends Binder {
        public MediaProjectionAccessService getService() {
            return MediaProjectionAccessService.this;
        }
    }

    private final IBinder mBinder = new MediaProjectionAccessServiceBinder();

    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Null until accessStart, and null again after stopMediaProjection.
     */
    private MediaProjection mMediaProjection;

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // NotificationChannel exists only from API 26. The channel must exist before
        // startForeground posts a notification that uses NOTIFICATION_CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        CLog.w(TAG, "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        CLog.w(TAG, "onBind()");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteNotificationChannel();
        }

        // Releases the projection when the system destroys the service without accessStop having
        // been called.
        accessStop();
    }

    /**
     * getMediaProjection returns null when resultCode is not RESULT_OK. In that case the field is
     * left null and null is returned to the caller.
     */
    private MediaProjection createMediaProjection(int resultCode, Intent resultData) {
        CLog.d(TAG, "createMediaProjection");

        // Replaces any projection already held. The previous instance is stopped first.
        stopMediaProjection();
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, resultData);

        return mMediaProjection;
    }

    /**
     * When params is null, only the content intent, timestamp and channel are set. Tapping the
     * notification sends the NOTIFICATION_ACTION_STOP broadcast. FLAG_IMMUTABLE is only available
     * from M, and newer platforms require an explicit mutability flag.
     */
    private Notification createNotification(NotificationParams params) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(NOTIFICATION_ACTION_STOP),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0))
                .setWhen(System.currentTimeMillis());

        if (params != null) {
            builder.setContentTitle(params.title)
                    .setContentText(params.text)
                    .setLargeIcon(params.largeIcon)
                    .setSmallIcon(params.smallIcon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        return builder.build();
    }

    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    private void deleteNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
        }
    }

    /**
     * Does nothing when no projection is held, so it can be called repeatedly. An exception from
     * stop is only logged.
     */
    private void stopMediaProjection() {
        CLog.d(TAG, "stopMediaProjection");
        try {
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception e) {
            CLog.i(TAG, "Stop MediaProjection Exception : ", e);
        }
    }

    /**
     * <pre>
     *     미디어 투영 권한과 Notification 권한을 획득 했을 때, 중지 시켰던 미디어 투영 권한을 다시 생성하거나,
     *     Notification 설정을 새롭게 하여 Notification 을 갱신 하고 싶을 때 호출.
     * </pre>
     */
    public MediaProjection accessStart(int resultCode, Intent resultData, NotificationParams params) {
        // On O and later the foreground notification is posted before getMediaProjection runs.
        // Calling again with new params refreshes that notification. Below O no notification is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(FOREGROUND_SERVICE_ID, createNotification(params));
        }

        return createMediaProjection(resultCode, resultData);
    }

    /**
     * <pre>
     *     미디어 투영 권한과 Notification 권한을 중지 시키다.
     * </pre>
     */
    public void accessStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }

        stopMediaProjection();

        // A bound service keeps running until every client unbinds, so stopSelf alone does not end
        // it while a client is still bound.
        stopSelf();
    }

    /**
     * Returns null before accessStart, after accessStop, or when the last start got a non-OK
     * result code.
     */
    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

}
