package com.sybenex.sdk.community.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sybenex.sdk.community.CommunityCoreEnvironment;
import com.sybenex.sdk.community.extensions.StringExtensionsKt;

/**
 * The community SDK's log. d, i, w and e print only while logging is on (CommunityCore.setEnableLog,
 * or the server's enable_force_log); force always prints. Messages are format strings; a last
 * argument that is a Throwable is printed with its stack trace.
 */
public class CLog {
    private static final int CHUNK = 4000;

    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled || CommunityCoreEnvironment.IS_ENABLE_FORCE_LOG;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void d(String tag, String format, Object... args) {
        if (isEnabled()) {
            Log.d(tag, format(format, args), throwable(args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (isEnabled()) {
            Log.i(tag, format(format, args), throwable(args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (isEnabled()) {
            Log.w(tag, format(format, args), throwable(args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (isEnabled()) {
            Log.e(tag, format(format, args), throwable(args));
        }
    }

    public static void e(String tag, Throwable throwable) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }

    /** Prints whether or not logging is on. */
    public static void force(String tag, String format, Object... args) {
        Log.w(tag, format(format, args), throwable(args));
    }

    /** A long message, printed in pieces that the log accepts. */
    public static void l(String tag, String message) {
        if (isEnabled() && message != null) {
            for (int start = 0; start < message.length(); start += CHUNK) {
                Log.d(tag, message.substring(start, Math.min(message.length(), start + CHUNK)));
            }
        }
    }

    /** Shows the message to the developer on the main thread, whatever thread calls. */
    public static void showToast(final Context context, final String message) {
        force("CLog", message);
        new Handler(Looper.getMainLooper()).post(() -> ToastUtils.showToast(context, message));
    }

    private static String format(String format, Object[] args) {
        return args == null || args.length == 0 ? String.valueOf(format) : StringExtensionsKt.formatOrNullString(format, args);
    }

    private static Throwable throwable(Object[] args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}
