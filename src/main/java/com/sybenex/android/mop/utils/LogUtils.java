/*
 * Static logging front end that writes to logcat under a "MOP:"-prefixed tag and then mirrors the
 * same text to one registered LogListener. Almost every method first checks
 * NcEnvironment.get().getCurrentEnableLog() on each call, so switching that flag takes effect at
 * once; only the force overloads bypass the check. Each level comes in three forms: a plain
 * message, a message with a Throwable, and a String.format pattern with arguments. The file also
 * provides caller-class tag lookup, chunked output for long notice messages, and a single reused
 * debug toast.
 */
package com.sybenex.android.mop.utils;

import android.util.Log;
import android.widget.Toast;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;

/**
 * 디버깅 로그 출력을 지원하는 클래스
 */
public class LogUtils {
    /**
     * Added in front of every logcat tag except in printMethodLog and the direct Log calls in
     * getTag and showToast, so tag "Auth" appears as "MOP:Auth".
     */
    private static final String PREFIX = "MOP:";
    private static final String TAG = "LogUtils";

    /**
     * Holds one listener for the whole process; setLogListener replaces it. When it is null,
     * output goes to logcat only.
     */
    private static LogListener logListener;

    /**
     * Created on the first showToast call and reused afterwards, so repeated calls change the text
     * of one toast instead of stacking new ones.
     */
    private static Toast mToast = null;

    private LogUtils() {
    }

    /**
     * Debug 메시지를 출력합니다.
     *
     * @param message
     *            출력할 Debug 메시지
     */
    public static void d(String tag, String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            // A null message is replaced by "" so that neither logcat nor the listener receives
            // null; the other message overloads do the same.
            if (message == null)
                message = "";
            Log.d(PREFIX + tag, message);

            if (logListener != null) {
                logListener.onDebug(tag, message);
            }
        }
    }

    /**
     * Debug 메시지를 출력합니다.
     *
     * @param message
     *            출력할 Debug 메시지
     */
    public static void d(String tag, String message, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.d(PREFIX + tag, message, e);

            if (logListener != null) {
                // The listener receives the message with the throwable's own message appended
                // directly, so "Load failed: " plus "timeout" gives "Load failed: timeout". Here e
                // must not be null, because getMessage() is read from it.
                logListener.onDebug(tag, message + e.getMessage());
            }
        }
    }

    /**
     * Debug 메시지를 출력합니다.
     *
     * @param fmt
     *            출력할 Debug 메시지
     */
    public static void d(String tag, String fmt, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                // The pattern is formatted separately for logcat and for the listener. If the
                // pattern and arguments do not match, the format exception is thrown before the
                // listener is called and is reported through e() under the LogUtils tag.
                Log.d(PREFIX + tag, String.format(fmt, args));

                if (logListener != null) {
                    logListener.onDebug(tag, String.format(fmt, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * Error 메시지를 출력합니다.
     *
     * @param message
     *            출력 Error 메시지
     */
    public static void e(String tag, String message) {
        // Has the same gate and null handling as d(), but writes at error level and forwards to
        // onError.
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.e(PREFIX + tag, message);

            if (logListener != null) {
                logListener.onError(tag, message);
            }
        }
    }

    /**
     * Error 메시지를 출력합니다.
     *
     * @param message
     *            출력 Error 메시지
     * @param e
     *            Throwable
     */
    public static void e(String tag, String message, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.e(PREFIX + tag, message, e);

            if (logListener != null) {
                logListener.onError(tag, message + e.getMessage());
            }
        }
    }

    /**
     * Error 메시지를 출력합니다.
     *
     * @param fmt
     *            출력 Error 메시지
     */
    public static void e(String tag, String fmt, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.e(PREFIX + tag, String.format(fmt, args));

                if (logListener != null) {
                    logListener.onError(tag, String.format(fmt, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * 로그 활성화 여부와 관계없이 경고 메시지를 출력합니다.
     *
     * @param message
     *            출력할 메시지
     */
    public static void force(String tag, String message) {
        // Unlike the gated levels, this runs even when logging is disabled. It writes at warning
        // level and forwards to onForce.
        if (message == null)
            message = "";
        Log.w(PREFIX + tag, message);

        if (logListener != null) {
            logListener.onForce(tag, message);
        }
    }

    /**
     * 로그 활성화 여부와 관계없이 경고 메시지를 출력합니다.
     *
     * @param message
     *            출력할 메시지
     * @param e
     *            Throwable
     */
    public static void force(String tag, String message, Throwable e) {
        if (message == null)
            message = "";
        Log.w(PREFIX + tag, message, e);

        if (logListener != null) {
            logListener.onForce(tag, message + e.getMessage());
        }
    }

    /**
     * 로그 활성화 여부와 관계없이 경고 메시지를 출력합니다.
     */
    public static void force(String tag, String fmt, Object... args) {
        // The catch reports through e(), which is gated, so a bad format pattern passed to force
        // is logged only while logging is enabled.
        try {
            Log.w(PREFIX + tag, String.format(fmt, args));

            if (logListener != null) {
                logListener.onForce(tag, String.format(fmt, args));
            }
        } catch (Exception e) {
            e(TAG, "Exception : ", e);
        }
    }

    /**
     * Logs only the throwable. The listener gets e.getMessage(), which can be null for exceptions
     * created without a message.
     */
    public static void force(String tag, Throwable e) {
        Log.w(PREFIX + tag, e);

        if (logListener != null) {
            logListener.onForce(tag, e.getMessage());
        }
    }

    public static String getStackTraceString(Throwable e) {
        String stackTrace = "";
        // Returns "" when logging is disabled, so callers can concatenate the result without
        // checking it.
        if (NcEnvironment.get().getCurrentEnableLog()) {
            stackTrace = Log.getStackTraceString(e);
        }
        return stackTrace;
    }

    /**
     * Returns the simple class name of whoever called n(String). Frame 0 is getTag, frame 1 is
     * n(String), and frame 2 is that caller, which is why this is only meaningful when called
     * directly from n(String).
     */
    private static String getTag() {
        String tag = "";
        try {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            if (elements.length >= 3) {
                StackTraceElement e = elements[2];
                // For "com.example.ui.MainActivity", the last dot is found and "MainActivity" is
                // kept. With no dot, lastIndexOf gives -1 and the whole name is kept.
                int end = e.getClassName().lastIndexOf(".");
                tag = e.getClassName().substring(end + 1);
            }
        } catch (Exception e) {
            // Writes straight to Log.w rather than through this class, and the method then returns
            // the empty tag.
            Log.w(TAG, "[NcLog][" + e + "]", e);
        }

        return tag;
    }

    /**
     * 정보성 메시지를 출력합니다.
     *
     * @param message
     *            출력할 메시지
     */
    public static void i(String tag, String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.i(PREFIX + tag, message);

            if (logListener != null) {
                logListener.onInfo(tag, message);
            }
        }
    }

    /**
     * 정보성 메시지를 출력합니다.
     *
     * @param message
     *            출력할 메시지
     * @param e
     *            Throwable
     */
    public static void i(String tag, String message, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.i(PREFIX + tag, message, e);

            if (logListener != null) {
                logListener.onInfo(tag, message + e.getMessage());
            }
        }
    }

    /**
     * 정보성 메시지를 출력합니다.
     *
     * @param fmt
     *            출력할 메시지
     */
    public static void i(String tag, String fmt, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.i(PREFIX + tag, String.format(fmt, args));

                if (logListener != null) {
                    logListener.onInfo(tag, String.format(fmt, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * 호출한 클래스 이름을 태그로 사용하여 알림 메시지를 출력합니다.
     */
    public static void n(String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            // getTag must be called from this exact method, so that stack frame 2 is the class
            // that called n(message).
            n(getTag(), message);
        }
    }

    /**
     * Error 레벨로 알림 메시지를 출력합니다. 긴 메시지는 1000자 단위로 나누어 출력합니다.
     */
    public static void n(String tag, String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {

            if (message == null)
                message = "";

            String remaining = message;
            // Logcat truncates long entries, so the text is cut into 1000-character pieces. A
            // 2500-character message becomes entries of 1000, 1000 and 500 characters. A message
            // of exactly 1000 skips the loop and is written once, and "" is written as one empty
            // entry.
            while (remaining.length() > 1000) {
                Log.e(PREFIX + tag, remaining.substring(0, 1000));
                remaining = remaining.substring(1000);
            }

            Log.e(PREFIX + tag, remaining);

            if (logListener != null) {
                // The listener gets the whole message in one call, not the pieces.
                logListener.onNotice(tag, message);
            }
        }
    }

    /**
     * Error 레벨로 알림 메시지를 출력합니다.
     *
     * @param message
     *            메시지 내용
     * @param e
     *            Throwable
     */
    public static void n(String tag, String message, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.e(PREFIX + tag, message, e);

            if (logListener != null) {
                logListener.onNotice(tag, message + e.getMessage());
            }
        }
    }

    /**
     * Error 레벨로 알림 메시지를 출력합니다.
     *
     * @param fmt
     *            출력할 메시지
     */
    public static void n(String tag, String fmt, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.e(PREFIX + tag, String.format(fmt, args));

                if (logListener != null) {
                    logListener.onNotice(tag, String.format(fmt, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    public static void printMethodLog(String tag) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            if (elements.length >= 2) {
                StackTraceElement e = elements[1];
                String method = e.getClassName() + "." + e.getMethodName();
                // Uses the tag exactly as given, without PREFIX, and does not notify the listener.
                Log.d(tag, method + "(" + e.getFileName() + e.getLineNumber() + ") : start...");
            }
        }
    }

    /**
     * 로그 출력 Level 을 직접 지정하여 메시지를 출력합니다.
     *
     * @param priority
     *            로그 출력 Level
     * @param tag
     *            로그 태그
     * @param message
     *            로그 메시지
     */
    public static void println(int priority, String tag, String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            // priority is passed straight to Log.println, for example Log.INFO. The listener is
            // not notified.
            Log.println(priority, PREFIX + tag, message);
        }
    }

    public static void setLogListener(LogListener listener) {
        // Passing null detaches the current listener.
        logListener = listener;
    }

    public static void showToast(final String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                String toastString = "[Debug] : " + message;
                if (mToast == null) {
                    // The toast is built with the SDK's application context, so it does not hold
                    // on to any Activity.
                    mToast = Toast.makeText(NcPlatformSdk.getApplicationContext(), toastString, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(toastString);
                }
                mToast.show();
            } catch (Exception e) {
                // Failures go straight to Log.e instead of e(), so a failing toast never re-enters
                // this class.
                Log.e(TAG, "Can't show debug message!\n[NcLog] : " + message + "\nCause : ", e);
            }
        }
    }

    /**
     * 기능동작과 관련한 값(변수) 등에 대한 정보를 출력합니다.
     *
     * @param message
     *            출력할 메시지
     */
    public static void v(String tag, String message) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.v(PREFIX + tag, message);

            if (logListener != null) {
                logListener.onVerbose(tag, message);
            }
        }
    }

    /**
     * 기능동작과 관련한 값(변수) 등에 대한 정보를 출력합니다.
     *
     * @param message
     *            출력할 메시지
     * @param e
     *            Throwable
     */
    public static void v(String tag, String message, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.v(PREFIX + tag, message, e);

            if (logListener != null) {
                logListener.onVerbose(tag, message + e.getMessage());
            }
        }
    }

    /**
     * 기능동작과 관련한 값(변수) 등에 대한 정보를 출력합니다.
     *
     * @param fmt
     *            출력할 메시지
     */
    public static void v(String tag, String fmt, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.v(PREFIX + tag, String.format(fmt, args));

                if (logListener != null) {
                    logListener.onVerbose(tag, String.format(fmt, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * 비정상적이지만 처리가능한 순간에 출력하는 메시지
     *
     * @param message
     */
    public static void w(String tag, String message) {
        // Warning-level counterpart of d(). Unlike force, it is silent when logging is disabled.
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.w(PREFIX + tag, message);

            if (logListener != null) {
                logListener.onWarning(tag, message);
            }
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (message == null)
                message = "";
            Log.w(PREFIX + tag, message, e);

            if (logListener != null) {
                logListener.onWarning(tag, message + e.getMessage());
            }
        }
    }

    /**
     * 비정상적이지만 처리가능한 순간에 출력하는 메시지
     */
    public static void w(String tag, String fmt, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.w(PREFIX + tag, String.format(fmt, args));

                if (logListener != null) {
                    logListener.onWarning(tag, String.format(fmt, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    public static void w(String tag, Throwable e) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            Log.w(PREFIX + tag, e);

            if (logListener != null) {
                // As with force(tag, e), the listener may receive null here when the throwable has
                // no message.
                logListener.onWarning(tag, e.getMessage());
            }
        }
    }

    /**
     * Receives a copy of each gated or forced log line, one callback per level. Here tag is the
     * caller's tag without PREFIX.
     */
    public interface LogListener {
        void onDebug(String tag, String message);

        void onError(String tag, String message);

        void onException(String tag, String message);

        void onForce(String tag, String message);

        void onInfo(String tag, String message);

        void onNotice(String tag, String message);

        void onVerbose(String tag, String message);

        void onWarning(String tag, String message);
    }
}
