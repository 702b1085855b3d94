package com.sybenex.ncgm;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The feedback the native module leaves through NmClient.putFeedback: for each tag, the details
 * of each exception name, kept for the next report's feedback data.
 */
final class FeedbackManager
{
  private static JSONObject feedback = new JSONObject();

  private FeedbackManager()
  {
  }

  static synchronized void put(String tag, String exc, String detail)
  {
    try
    {
      JSONObject entries = feedback.optJSONObject(tag);
      if (entries == null)
      {
        entries = new JSONObject();
        feedback.put(tag, entries);
      }
      entries.put(exc, detail);
    }
    catch (Exception e)
    {
      ExceptionLogger.log(e);
    }
  }

  static synchronized boolean has(String tag, String data)
  {
    JSONObject entries = feedback.optJSONObject(tag);
    return entries != null && entries.has(data);
  }

  /**
   * The number of entries under all tags.
   */
  static synchronized int getLength()
  {
    int length = 0;
    Iterator<String> tags = feedback.keys();
    while (tags.hasNext())
    {
      length += feedback.optJSONObject(tags.next()).length();
    }
    return length;
  }

  /**
   * Returns the feedback kept since the last call and starts anew.
   */
  static synchronized JSONObject take()
  {
    JSONObject taken = feedback;
    feedback = new JSONObject();
    return taken;
  }
}
