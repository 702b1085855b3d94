package com.sybenex.ncgm;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;

/**
 * Logs the exceptions the guard's Java side catches and keeps their stack traces for the next
 * report's exception data.
 */
final class ExceptionLogger
{
  private static final String TAG = "NCGuard";
  private static JSONArray exceptions = new JSONArray();

  private ExceptionLogger()
  {
  }

  static synchronized void log(Exception e)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    Log.w(TAG, trace.toString());
    exceptions.put(trace.toString());
  }

  /**
   * Returns the stack traces kept since the last call and starts a new list.
   */
  static synchronized JSONArray take()
  {
    JSONArray taken = exceptions;
    exceptions = new JSONArray();
    return taken;
  }
}
