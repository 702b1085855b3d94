/*
 * Installs a process-wide handler for uncaught exceptions. The handler turns the throwable into
 * its printed stack trace, logs it, hands the text to the crash reporter and then passes the
 * exception on to the handler that was the default before Initialize ran.
 */
package com.sybenex.crashreport.ExceptionHandler;

import android.util.Log;

import com.sybenex.crashreport.NCCrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class NCExceptionHandler {

    private String _getStackTrace(Throwable th) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        th.printStackTrace(printWriter);
        return result.toString();
    }

    private String getStackTrace(Throwable th) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = th;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    private NCCrashReporter crashReporter;

    public NCExceptionHandler() {

    }

    /**
     * The previous default must be read before it is replaced, or the handler would forward to
     * itself; the reporter is stored first so a crash right after installation can use it.
     */
    public boolean Initialize(NCCrashReporter crashreporter) {
        crashReporter = crashreporter;

        final Thread.UncaughtExceptionHandler NCUncaughtExceptionHandler = new UncaughtExceptionHandlerJava();
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(NCUncaughtExceptionHandler);

        return true;
    }

    /**
     * Static, so it is shared by all instances and holds whatever was the default at the last
     * Initialize call.
     */
    private static Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    public class UncaughtExceptionHandlerJava implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread thread, Throwable ex) {

            // printStackTrace already prints the "Caused by" chain, so this one call captures
            // nested causes.
            String stackTrace = NCExceptionHandler.this._getStackTrace(ex);

            Log.e("uncaughtException", stackTrace);

            NCExceptionHandler.this.crashReporter.UnHandledExceptionString(stackTrace);

            mUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    };
}
