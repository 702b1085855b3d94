package com.sybenex.sdk.community.board.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Sends the board's broadcasts a moment later, once the screen that sends them has closed. They go
 * through the app's own sendBroadcast, so receivers registered on a context hear them.
 */
public class Nc2BroadCastSender {
    private static final long DELAY_MILLIS = 300;

    public static void sendDelayed(final Context context, final Intent intent) {
        final Context application = context.getApplicationContext();
        intent.setPackage(application.getPackageName());
        new Handler(Looper.getMainLooper()).postDelayed(() -> application.sendBroadcast(intent), DELAY_MILLIS);
    }
}
