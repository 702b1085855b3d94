package com.sybenex.ncgm;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

final class NmClient
{
  /**
   * Loads the native library before anything below can bind or call a native method.
   */
  static
  {
    System.loadLibrary("ncgm");
  }

  /**
   * Static fields initialize in textual order, so data and lock exist before the instance
   * constructor below runs.
   */
  private static JSONObject data = new JSONObject();
  private static final Object lock = new Object();

  // single ton instance
  private static NmClient instance = new NmClient();
  /**
   * Runs once, from static initialization. It registers this instance and the three shared policy
   * holders with native code.
   */
  private NmClient()
  {
    SetInstance(this);
    SetJavaPolicyItem(NmJavaPolicyItem.getInstance(),
      NmJavaPolicyItem.getMacroSpecInstance(),
      NmJavaPolicyItem.getConditionInstance());
  }

  public static native boolean SetInstance(NmClient instance);
  public static native boolean SetContext(Context context);
  public static native boolean SetJavaPolicyItem(NmJavaPolicyItem item, NmJavaPolicyItem.MacroSpec item_macro, NmJavaPolicyItem.MacroSpec.pattern_condition item_cond);

  public static native boolean Initialize(String policypath);

  public static native boolean OnCreate(Activity act);
  public static native boolean OnStart(Activity act);
  public static native boolean OnResume(Activity act);
  public static native boolean OnPause(Activity act);
  public static native boolean OnStop(Activity act);
  public static native boolean OnDestroy(Activity act);

  public static native long GetLongData(int nIndex);
  public static native String GetStringData(int nIndex);
  public static native boolean OnEvent(String eventid, String eventbundle);
  private static native boolean NotifyEvent(int event_code);

  // swap 이 true 이면 기존 데이터를 반환하고 새 객체로 교체한다.
  static JSONObject swapData(boolean swap)
  {
    // With swap, the caller gets the old object and later putData calls write to a fresh one.
    // Without swap, the live object is returned and the lock is not taken.
    if(swap) {
      synchronized (lock) {
        JSONObject old = data;
        data = new JSONObject();
        return old;
      }
    }else{
      return data;
    }
  }

  static boolean notifyEvent(int event_code)
  {
    return NotifyEvent(event_code);
  }

  public static void changedStatus(int status)
  {
    ReportManager.getInstance().onStatusChanged();
  }

  public static void toastMessage(int messageid)
  {
    ReportManager.getInstance().toastMessage(messageid);
  }

  /**
   * A null path becomes a null File here, because new File(null) would throw.
   */
  public static boolean reportFile(String tag, String filepath)
  {
    return ReportManager.getInstance().reportFile(tag, filepath != null ? new File(filepath) : null);
  }

  /**
   * 모든 객체에 담긴 데이터 항목 수의 합을 반환한다.
   */
  public static int getDataLength()
  {
    // This sums only the sizes of the nested objects. For example, {"a":{"x":1,"y":2},"b":{"z":3}}
    // gives 3. A top-level String stored by putData with a null object makes getJSONObject throw;
    // the exception is logged and the partial sum is returned.
    int length = 0;

    synchronized (lock)
    {
      try
      {
        Iterator<String> objects = data.keys();

        while (objects.hasNext())
        {
          length += data.getJSONObject(objects.next()).length();
        }
      }
      catch (Exception e)
      {
        ExceptionLogger.log(e);
      }
    }

    return length;
  }

  public static int getFeedbackLength()
  {
    return FeedbackManager.getLength();
  }

  /**
   * instance 객체를 반환한다.
   *
   * @return NmClient's instance
   */
  public static NmClient getInstance()
  {
    return instance;
  }

  public static boolean hasData(String object, String key)
  {
    synchronized (lock)
    {
    try
    {
      // This reads under the lock. It returns false when the object is absent or its value is
      // not a JSONObject, and logs the exception in the latter case.
      if (data.has(object) == true)
      {
        JSONObject object_data = data.getJSONObject(object);

        return object_data.has(key);
      }
    }
    catch (Exception e)
    {
      ExceptionLogger.log(e);
    }
    }

    return false;
  }

  public static boolean hasFeedback(String tag, String data)
  {
    return FeedbackManager.has(tag, data);
  }

  /**
   * 객체가 null이면 데이터를 직접 삽입, key에 해당하는 객체가 없다면 추가 후 삽입
   * 존재하는 객체에 접근해서 그 객체 안에 데이터를 직접 삽입
   * 예외상황 발생 시 log를 남기고 리턴
   */
  public static void putData(String object, String key, String val)
  {
    synchronized (lock)
    {
      try
      {
        // With a null object, the key is stored at the top level as a plain String, not nested.
        if (object == null)
        {
          data.put(key, val);
        }
        else if (data.has(object) == false)
        {
          JSONObject new_object = new JSONObject().put(key, val);

          data.put(object, new_object);
        }
        else
        {
          // The existing entry must be a JSONObject. Otherwise the exception is logged and nothing
          // is stored.
          JSONObject object_data = data.getJSONObject(object);

          object_data.put(key, val);
        }
      }
      catch (Exception e)
      {
        ExceptionLogger.log(e);
      }
    }
  }

  public static void putFeedback(String tag, String exc, String detail)
  {
    FeedbackManager.put(tag, exc, detail);
  }

}
