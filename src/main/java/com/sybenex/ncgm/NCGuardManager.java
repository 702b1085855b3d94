/*
 * Starts the guard's Java side and hands the game's calls to the native module (NmClient).
 * initialize first gives ReportManager its context, then gives NmClient the application context
 * and the files folder as the policy path, and sends the native module the given activity's
 * create, start, resume, pause, stop and destroy. The one instance serves both INCGuard and
 * IGameData. Game data, requests and forced reports go to NmClient or ReportManager, and detection
 * records become named JSON events.
 */
package com.sybenex.ncgm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * NCGuard's Java side, which InitiatorEx starts once: it hands the app's context, its policy
 * folder and the game activity's life cycle to the native module (NmClient), answers the game's
 * requests (INCGuard) from it and keeps the game's data (IGameData) for the next report.
 */
public final class NCGuardManager implements INCGuard, IGameData
{
  private static final NCGuardManager instance = new NCGuardManager();

  private NCGuardManager()
  {
  }

  public static NCGuardManager getInstance()
  {
    return instance;
  }

  /**
   * @param my_str the game's data-encryption string; no member of the Java side or of NmClient's
   *               native interface takes it, so it is not kept here
   */
  NCGuardManager initialize(final Activity activity, String my_str)
  {
    // ReportManager's report returns false while it has no context, so it is set before NmClient
    // can start any report.
    ReportManager.getInstance().initialize(activity);
    NmClient.SetContext(activity.getApplicationContext());

    String policyPath = activity.getFilesDir().getAbsolutePath();
    // A failed policy load does not stop initialization: the folder path is kept as feedback and
    // is written into the next report.
    if (!NmClient.Initialize(policyPath))
    {
      FeedbackManager.put(PreDefinedField._NCGM_FEEDBACK, PreDefinedField._POLICY_LOAD_FAILED, policyPath);
    }

    // OnCreate is sent here directly because onActivityCreated below does nothing.
    NmClient.OnCreate(activity);
    activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
    {
      @Override
      public void onActivityCreated(Activity created, Bundle savedInstanceState)
      {
      }

      @Override
      public void onActivityStarted(Activity started)
      {
        // These callbacks fire for every activity of the application, but only the activity passed
        // to initialize is handed on, compared by reference.
        if (started == activity)
        {
          NmClient.OnStart(activity);
        }
      }

      @Override
      public void onActivityResumed(Activity resumed)
      {
        if (resumed == activity)
        {
          NmClient.OnResume(activity);
        }
      }

      @Override
      public void onActivityPaused(Activity paused)
      {
        if (paused == activity)
        {
          NmClient.OnPause(activity);
        }
      }

      @Override
      public void onActivityStopped(Activity stopped)
      {
        if (stopped == activity)
        {
          NmClient.OnStop(activity);
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity saved, Bundle outState)
      {
      }

      @Override
      public void onActivityDestroyed(Activity destroyed)
      {
        if (destroyed == activity)
        {
          NmClient.OnDestroy(activity);
          // Once the game activity is destroyed, the callback removes itself, so the application
          // no longer holds it or the activity it captured.
          activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
      }
    });
    return this;
  }

  @Override
  public String requestString(int key)
  {
    return NmClient.GetStringData(key);
  }

  @Override
  public long requestData(int key)
  {
    return NmClient.GetLongData(key);
  }

  @Override
  public void forceReport(String msg)
  {
    ReportManager.getInstance().forceReport(msg);
  }

  @Override
  public IGameData getGameDataInterface()
  {
    return this;
  }

  @Override
  public void addData(String key, String val)
  {
    NmClient.putData(PreDefinedField._IN_REPORT_GAME_DATA, key, val);
  }

  @Override
  public boolean has(String key)
  {
    return NmClient.hasData(PreDefinedField._IN_REPORT_GAME_DATA, key);
  }

  @Override
  public int getLength()
  {
    return NmClient.getDataLength();
  }

  @Override
  public JSONObject getData()
  {
    // ReportManager's report reads the same store with swapData(true).
    return NmClient.swapData(false);
  }

  // The game's detection records go to the native module as events named after them.

  @Override
  public void i4(int detect_type, int eobj_hs, int pobj_hs, int cobj_hs)
  {
    event("i4", "detect_type", detect_type, "eobj_hs", eobj_hs, "pobj_hs", pobj_hs, "cobj_hs", cobj_hs);
  }

  @Override
  public void q4(int detect_type, int eobj_hs, int pobj_hs, int cobj_hs)
  {
    event("q4", "detect_type", detect_type, "eobj_hs", eobj_hs, "pobj_hs", pobj_hs, "cobj_hs", cobj_hs);
  }

  @Override
  public void i6(int reason, int tgt_hs, int this_hs, int l_hs, int r_hs, int o_hs)
  {
    event("i6", "reason", reason, "tgt_hs", tgt_hs, "this_hs", this_hs, "l_hs", l_hs, "r_hs", r_hs, "o_hs", o_hs);
  }

  @Override
  public void i8(int reason, int tgt_hs, int this_hs, int l_hs, int r_hs, int ip_hs, int len, int port)
  {
    event("i8", "reason", reason, "tgt_hs", tgt_hs, "this_hs", this_hs, "l_hs", l_hs, "r_hs", r_hs, "ip_hs", ip_hs, "len", len, "port", port);
  }

  /**
   * Names sit at even indexes and each is followed by its value. For example, i4(1, 2, 3, 4) sends
   * event "i4" with {"detect_type":1,"eobj_hs":2,"pobj_hs":3,"cobj_hs":4}. If building the JSON
   * fails, the error is logged and nothing is sent.
   */
  private static void event(String id, Object... namesAndValues)
  {
    try
    {
      JSONObject bundle = new JSONObject();
      for (int i = 0; i < namesAndValues.length; i += 2)
      {
        bundle.put((String) namesAndValues[i], namesAndValues[i + 1]);
      }
      NmClient.OnEvent(id, bundle.toString());
    }
    catch (Exception e)
    {
      ExceptionLogger.log(e);
    }
  }
}
