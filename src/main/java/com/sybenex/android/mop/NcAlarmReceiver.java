package com.sybenex.android.mop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms of local notifications (NotificationManager.registerLocalNotification*) and
 * shows the notification whose payload the alarm carries in its "data" extra.
 */
public class NcAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm may start a new process, so the SDK gets its context first, as the FCM
        // service does.
        NcPlatformSdk.setApplicationContextInternal(context);
        NotificationManager.get(context.getApplicationContext()).showNotification(context, 2, intent.getBundleExtra("data"));
    }
}
