/*
 * Each call adds the "Socket/" prefix to the tag, builds the message from the pattern and its
 * arguments, and passes a trailing Throwable on to android.util.Log.
 */
package com.sybenex.socket.utils;

import android.util.Log;

/**
 * The socket library's log. Messages are String.format patterns; a Throwable as the last
 * argument is logged with its stack trace.
 */
public class SLog {
    private static final String PREFIX = "Socket/";

    private static String format(String format, Object... args) {
        // With no arguments the pattern is logged as it is, so a literal % in it is never parsed.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    private static Throwable throwable(Object... args) {
        // A trailing Throwable also fills a format slot if the pattern has one. Without one, null
        // goes to Log, which then logs the message alone.
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(PREFIX + tag, format(format, args), throwable(args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(PREFIX + tag, format(format, args), throwable(args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(PREFIX + tag, format(format, args), throwable(args));
    }
}
