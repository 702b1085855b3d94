/*
 * Builds JSON reports about an Android app run or crash and writes them to UTF-8 files. The
 * expected call order is: construct with a Context, call Initialize (which creates the
 * DeviceCollector and the crash and stack lists), call LoadSharedPreferences and/or
 * SaveSharedPreferences to fill the version, device ID and OS fields, call the setters, and then
 * call a Collect method. The private _collect helpers each read those shared fields and return one
 * JSON section, or null on failure. The public Collect methods put the sections together and
 * abandon the whole report if any section is null.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.NccrUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRCollector {
  /**
   * Each constant carries an int code. The count value has no dedicated branch in
   * _collectCrashInfo, so it produces a "(sampled)" entry with no data and no log.
   */
  public enum CRASHDATA_TYPE {
    DUMP(0),
    STACKTRACE(1),
    SAMPLED(2),
    OUTOFMEMORY(3),
    count(4);

    private final int value;

    CRASHDATA_TYPE(final int newValue) {
      value = newValue;
    }

    public int getValue() {
      return value;
    }

    /**
     * Does a linear search over values() by code and returns null when no constant matches; for
     * example, Convert(5) gives null.
     */
    public static CRASHDATA_TYPE Convert(int state) {
      for (CRASHDATA_TYPE data : CRASHDATA_TYPE.values()) {
        if (data.getValue() == state) {
          return data;
        }
      }

      return null;
    }
  };

  /**
   * Both lists stay null until Initialize runs, so SetCrashData or SetStackData called before
   * Initialize throws a NullPointerException.
   */
  private List<String> crashData;
  private List<String> stackData;
  private boolean isHandeld = false;
  private String appStartTime = "";
  private String appCrashTime = "";
  private Context appContext = null;
  private String nccrAppID = "";
  /**
   * Static, so every instance shares it. It is set by LoadSharedPreferences, persisted by
   * SaveSharedPreferences, and stays "" until a load runs.
   */
  private static String deviceID = "";
  private String dumpPath = "";
  /**
   * Serialized as a JSON array into crash reports of every type except OUTOFMEMORY.
   */
  private Queue<Object> breadCrumbs;
  private Queue<Object> networkRequests;

  private String vmTypeName = "";
  /**
   * Sets how many logcat lines are attached. A value of zero or less removes the whole log step
   * from _collectCrashInfo.
   */
  private int MaxLogMessageCount = 5;
  private String logcatFileName = "";
  private String appVersionUpdate = "";
  private String appBuildNumberUpdate = "";
  private String appVersionExcute = "";
  private String appBuildNumberExcute = "";
  private String osVersion = "";
  private String osLocale = "";
  private DeviceCollector deviceCollector;
  private String extraData = null;
  private String debuggingData;

  public NCCRCollector(Context appContext) {
    this.appContext = appContext;
  }

  public static String GetDeviceID() { return deviceID; }

  /**
   * Chooses the version in three tiers: the update values first, then the Excute values, then the
   * PackageManager. The build number is read only from the tier the version came from. For
   * example, update version "2.0" with an empty update build reports build "(undefined)" even when
   * an Excute build is stored. Text in extraData that is not a JSON object throws, which makes
   * this return null and abandons the report.
   */
  private JSONObject _collectAppInfo() {
    try {
      String appVersion = "(undefined)";
      String buildNumber = "(undefined)";

      if (appVersionUpdate != null && appVersionUpdate.length() > 0) {
        appVersion = appVersionUpdate;
        if (appBuildNumberUpdate != null && appBuildNumberUpdate.length() > 0) {
          buildNumber = appBuildNumberUpdate;
        }
      } else if (appVersionExcute != null && appVersionExcute.length() > 0) {
        appVersion = appVersionExcute;
        if (appBuildNumberExcute != null && appBuildNumberExcute.length() > 0) {
          buildNumber = appBuildNumberExcute;
        }
      } else {
        appVersion = GetExcuteFileVersion();
        buildNumber = GetExcuteFileVersionCode();
      }

      JSONObject appObj = new JSONObject();
      appObj.put("appId", nccrAppID);
      appObj.put("version", appVersion);
      appObj.put("build", buildNumber);
      appObj.put("nccrVersion", "1.0.5");

      if (extraData != null) {
        appObj.put("extra", new JSONObject(extraData));
      }

      return appObj;
    } catch (JSONException ex) {
      NCCRLogManager.e("JSON 데이터 입력에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("_collectAppInfo : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * The version and locale are "" until LoadSharedPreferences or SaveSharedPreferences fills them.
   * The kernel version comes from the JVM's os.version property.
   */
  JSONObject _collectDeviceInfo_OS() {
    try {
      JSONObject osObj = new JSONObject();

      osObj.put("vmType", vmTypeName);
      osObj.put("name", "Android");
      osObj.put("version", osVersion);
      osObj.put("locale", osLocale);
      osObj.put(
          "kernelVersion",
          System.getProperty("os.version"));

      return osObj;
    } catch (JSONException ex) {
      NCCRLogManager.e("_collectDeviceInfo_OS JSON 데이터 입력에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("_collectDeviceInfo_OS : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Each type decides the isHandled value, the time, the data label and the data source. DUMP uses
   * crashData and the stored appCrashTime. STACKTRACE uses stackData, isHandeld and the current
   * time. OUTOFMEMORY uses stackData with time "-". SAMPLED writes a single empty string. Any
   * other type writes no "data" key at all.
   */
  private JSONObject _collectCrashInfo(CRASHDATA_TYPE crashDataType) {
    try {
      JSONObject crashInfoObj = new JSONObject();

      crashInfoObj.put("lastActivity", "");

      if (crashDataType == CRASHDATA_TYPE.DUMP) {
        crashInfoObj.put("isHandled", false);
        crashInfoObj.put("crashTime", appCrashTime);
        crashInfoObj.put("dataType", "miniDump");
        JSONArray crashObj = new JSONArray(crashData);
        crashInfoObj.put("data", crashObj);
      } else if (crashDataType == CRASHDATA_TYPE.STACKTRACE) {
        crashInfoObj.put("isHandled", isHandeld);
        crashInfoObj.put("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
        crashInfoObj.put("dataType", "stacktrace");

        JSONArray stackObj = new JSONArray(stackData);
        crashInfoObj.put("data", stackObj);
      } else if (crashDataType == CRASHDATA_TYPE.OUTOFMEMORY) {
        crashInfoObj.put("isHandled", false);
        crashInfoObj.put("crashTime", "-");
        crashInfoObj.put("dataType", "stacktrace");
        JSONArray stackObj = new JSONArray(stackData);
        crashInfoObj.put("data", stackObj);
      } else if (crashDataType == CRASHDATA_TYPE.SAMPLED) {
        crashInfoObj.put("isHandled", false);
        crashInfoObj.put("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
        crashInfoObj.put("dataType", "(sampled)");
        List<String> sampledStack = new ArrayList<String>();
        sampledStack.add("");
        JSONArray stackObj = new JSONArray(sampledStack);
        crashInfoObj.put("data", stackObj);
      } else {
        crashInfoObj.put("isHandled", false);
        crashInfoObj.put("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
        crashInfoObj.put("dataType", "(sampled)");
      }

      // Breadcrumbs are left out only for OUTOFMEMORY reports.
      if (crashDataType != CRASHDATA_TYPE.OUTOFMEMORY) {
        JSONArray bcObj = new JSONArray(breadCrumbs);
        crashInfoObj.put("breadcrumbs", bcObj);
      }

      // The network_requests key is added only when the queue is non-null and non-empty, so the
      // key may be missing from a report.
      if (networkRequests != null && networkRequests.size() != 0) {
        JSONArray requestsObj = new JSONArray(networkRequests);
        crashInfoObj.put("network_requests", requestsObj);
      }

      if (MaxLogMessageCount > 0) {
        LogCatCollector collector = new LogCatCollector();
        String logcat = "";

        if (crashDataType == CRASHDATA_TYPE.DUMP) {
          // DUMP and OUTOFMEMORY read their log from the file at dumpPath/logcatFileName, which
          // holds the log from the earlier process.
          logcat = collector.collectLogCatFromFile(dumpPath + "/" + logcatFileName, MaxLogMessageCount);
        } else if (crashDataType == CRASHDATA_TYPE.STACKTRACE) {
          // Runs logcat live: "-t" with the count takes the last N lines (the default 5 gives
          // "-t","5"), "-v time" adds timestamps, and "*:v" includes every tag at verbose level.
          logcat = collector.collectLogCat(
              new String[] { "-t", Integer.toString(MaxLogMessageCount), "-v", "time", "*:v" }, null);
        } else if (crashDataType == CRASHDATA_TYPE.OUTOFMEMORY) {
          logcat = collector.collectLogCatFromFile(dumpPath + "/" + logcatFileName, MaxLogMessageCount);
        } else {
          // For SAMPLED and any other type, a leftover logcat file is deleted and the method
          // returns early, so the report has no "log" key. When MaxLogMessageCount is zero or
          // less, this deletion is skipped too.
          File dumpMessageFile = new File(dumpPath + "/" + logcatFileName);
          if (dumpMessageFile.isFile()) {
            dumpMessageFile.delete();
          }

          return crashInfoObj;
        }

        crashInfoObj.put("log", logcat);
      }

      return crashInfoObj;
    } catch (JSONException ex) {
      NCCRLogManager.e("_collectCrashInfo JSON 데이터 입력에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("_collectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * The userId and loginType values are always empty strings here. When no start time was set, the
   * current time is stored back into appStartTime, so later reports from this instance reuse that
   * same value.
   */
  private JSONObject _collectSessionInfo() {
    try {
      JSONObject sessionObj = new JSONObject();
      String userId = "";
      String loginType = "";
      sessionObj.put("userId", userId);
      sessionObj.put("loginType", loginType);
      sessionObj.put("deviceId", deviceID);

      if (appStartTime == null || appStartTime.length() == 0) {
        appStartTime = TimeStampUtil.getISO8601StringForCurrentDate();
      }

      sessionObj.put("appStartTime", appStartTime);

      return sessionObj;
    } catch (JSONException ex) {
      NCCRLogManager.e("_collectSessionInfo JSON 데이터 입력에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("_collectSessionInfo : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    NCCRLogManager.e("_collectSessionInfo null");
    return null;
  }

  /**
   * Builds the app, session, os and device sections without the system or crash sections. A null
   * section returns null immediately, so a partial report is never produced.
   */
  public String CollectRunInfo() {
    try {
      JSONObject jsonObj;
      jsonObj = new JSONObject();

      JSONObject appInfo = _collectAppInfo();
      if (appInfo == null) {
        NCCRLogManager.e("Failed to Collect RunInfo : _collectAppInfo");
        return null;
      }
      jsonObj.put("app", appInfo);

      JSONObject sessionInfo = _collectSessionInfo();
      if (sessionInfo == null) {
        NCCRLogManager.e("Failed to Collect RunInfo : _collectSessionInfo");
        return null;
      }
      jsonObj.put("session", sessionInfo);

      JSONObject osInfo = _collectDeviceInfo_OS();
      if (osInfo == null) {
        NCCRLogManager.e("Failed to Collect RunInfo : _collectDeviceInfo_OS");
        return null;
      }
      jsonObj.put("os", osInfo);

      jsonObj.put("device", Build.MODEL);

      return jsonObj.toString();
    } catch (JSONException ex) {
      NCCRLogManager.e("JSON 데이터 입력에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("CollectRunInfo : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Creates or truncates the file at path and writes the report. It returns false when collection
   * fails or the write throws, and the finally block closes the writer even if the write fails.
   */
  public boolean CollectRunInfoToFile(String path) {
    try {
      String data = CollectRunInfo();
      if (data == null) {
        return false;
      }

      Writer writer =
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "utf-8"));
      try {
        writer.write(data);
        writer.flush();
      } finally {
        writer.close();
      }
      return true;
    } catch (IOException ex) {
      NCCRLogManager.e("앱 실행정보 파일 생성에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("CollectRunInfoToFile : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return false;
  }

  /**
   * Builds the same sections as CollectRunInfo and adds "system" from the DeviceCollector and
   * "crash" from _collectCrashInfo. If Initialize has not run, deviceCollector is null, and the
   * resulting NullPointerException is caught by the generic handler, so the method returns null.
   * The pushBuffer flag is only passed on to GetDeviceInfo.
   */
  public String CollectCrashInfo(CRASHDATA_TYPE crashDataType, boolean pushBuffer) {
    try {
      JSONObject jsonObj = new JSONObject();

      JSONObject appInfo = _collectAppInfo();
      if (appInfo == null) {
        NCCRLogManager.e("Failed to Collect CrashInfo : _collectAppInfo");
        return null;
      }
      jsonObj.put("app", appInfo);

      JSONObject sessionInfo = _collectSessionInfo();
      if (sessionInfo == null) {
        NCCRLogManager.e("Failed to Collect CrashInfo : _collectSessionInfo");
        return null;
      }
      jsonObj.put("session", sessionInfo);

      JSONObject osInfo = _collectDeviceInfo_OS();
      if (osInfo == null) {
        NCCRLogManager.e("Failed to Collect CrashInfo : _collectDeviceInfo_OS");
        return null;
      }
      jsonObj.put("os", osInfo);

      jsonObj.put("device", Build.MODEL);

      JSONObject systemObj = deviceCollector.GetDeviceInfo(crashDataType, pushBuffer);
      if (systemObj == null) {
        NCCRLogManager.e("Failed to Collect CrashInfo : _collectDeviceInfo");
        return null;
      }
      jsonObj.put("system", systemObj);

      JSONObject crashInfo = _collectCrashInfo(crashDataType);
      if (crashInfo == null) {
        NCCRLogManager.e("Failed to Collect CrashInfo : _collectCrashInfo");
        return null;
      }
      jsonObj.put("crash", crashInfo);

      // The debuggingData value is added as a plain string, not parsed as JSON.
      if (debuggingData != null) {
        jsonObj.put("debuggingData", debuggingData);
      }

      return jsonObj.toString();
    } catch (JSONException ex) {
      NCCRLogManager.e("JSON 데이터 입력에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("CollectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Returns a boxed Boolean. It writes the same output that CollectCrashInfo produces for the
   * given type, using the same false-on-failure rules as CollectRunInfoToFile.
   */
  public Boolean CollectCrashInfoToFile(
      CRASHDATA_TYPE crashDataType, String path, boolean pushBuffer) {
    try {
      String data = CollectCrashInfo(crashDataType, pushBuffer);
      if (data == null) {
        return false;
      }

      Writer writer =
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "utf-8"));
      try {
        writer.write(data.toString());
        writer.flush();
      } finally {
        writer.close();
      }
      return true;
    } catch (IOException ex) {
      NCCRLogManager.e("앱 Crash 정보 파일 생성에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("CollectCrashInfoToFile : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Writes the report for whatever type the caller passes; the type is not fixed to OUTOFMEMORY
   * here. IO failures and other exceptions both end in false.
   */
  public Boolean CollectOutOfMemoryCrashInfoToFile(
      CRASHDATA_TYPE crashDataType, String path, boolean pushBuffer) {
    try {
      String data = CollectCrashInfo(crashDataType, pushBuffer);

      Writer writer =
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "utf-8"));
      try {
        writer.write(data.toString());
        writer.flush();
      } finally {
        writer.close();
      }

      return true;
    } catch (IOException ex) {
      NCCRLogManager.e("앱 Crash 정보 파일 생성에 실패하였습니다.");
      ex.printStackTrace();
    } catch (Exception ex) {
      NCCRLogManager.e("CollectCrashInfoToFile : 처리하지 않은 예외가 발생하였습니다");
      ex.printStackTrace();
    }

    return false;
  }

  /**
   * Calling this again replaces the DeviceCollector and resets both lists to empty, which discards
   * data set earlier through SetCrashData or SetStackData.
   */
  public void Initialize(String appId, String dumpPath) {
    nccrAppID = appId;
    this.dumpPath = dumpPath;

    this.deviceCollector = new DeviceCollector(appContext);
    crashData = new ArrayList<String>();
    stackData = new ArrayList<String>();
  }

  /**
   * Reads the "nccrPref" store. The stored app ID replaces nccrAppID only when it is non-empty.
   * When no device ID is stored, a new UUID is generated and its hyphens removed (36 characters
   * become 32). This new ID is kept only in memory until SaveSharedPreferences writes it. All four
   * version fields are overwritten unconditionally, so an empty stored value clears them.
   */
  public boolean LoadSharedPreferences() {
    try {
      if (appContext == null) {
        return false;
      }

      SharedPreferences preferences =
          appContext.getSharedPreferences("nccrPref", appContext.MODE_PRIVATE);

      if (preferences == null) {
        return false;
      }

      SharedPreferences.Editor editor = preferences.edit();

      String appId = preferences.getString("nccrPref_appID", "");
      if (appId != null && appId.length() > 0) {
        nccrAppID = appId;
      }

      String did = preferences.getString("nccrPref_did", "");
      if (did == null || did.length() <= 0) {
        did = NccrUtil.GetUUID();
        did = did.replace("-", "");
      }
      deviceID = did;

      String osVer = preferences.getString("nccrPref_osVersion", "");
      if (osVer != null && osVer.length() > 0) {
        osVersion = osVer;
      }

      String osLoca = preferences.getString("nccrPref_osLacale", "");
      if (osLoca != null && osLoca.length() > 0) {
        osLocale = osLoca;
      }

      appVersionUpdate = preferences.getString("nccrPref_appVersion_update", "");
      appBuildNumberUpdate = preferences.getString("nccrPref_appBuildNumber_update", "");

      appVersionExcute = preferences.getString("nccrPref_appVersion_Excute", "");
      appBuildNumberExcute = preferences.getString("nccrPref_appBuildNumber_Excute", "");
      editor.commit();
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Refreshes osVersion and osLocale from the running system and the Excute fields from the
   * PackageManager, then persists them. The update values are written only when non-empty, so an
   * empty field never erases a stored one. A null appContext ends in the catch block and returns
   * false.
   */
  public boolean SaveSharedPreferences() {
    try {
      SharedPreferences preferences =
          appContext.getSharedPreferences("nccrPref", appContext.MODE_PRIVATE);

      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("nccrPref_appID", nccrAppID);
      editor.putString("nccrPref_did", deviceID);

      osVersion = Build.VERSION.RELEASE;
      editor.putString("nccrPref_osVersion", osVersion);

      osLocale = Locale.getDefault().toString();
      editor.putString("nccrPref_osLacale", osLocale);

      if (appVersionUpdate != null && appVersionUpdate.length() > 0) {
        editor.putString("nccrPref_appVersion_update", appVersionUpdate);
      }

      if (appBuildNumberUpdate != null && appBuildNumberUpdate.length() > 0) {
        editor.putString("nccrPref_appBuildNumber_update", appBuildNumberUpdate);
      }

      appVersionExcute = GetExcuteFileVersion();
      if (appVersionExcute != null && appVersionExcute.length() > 0) {
        editor.putString("nccrPref_appVersion_Excute", appVersionExcute);
      }

      appBuildNumberExcute = GetExcuteFileVersionCode();
      if (appBuildNumberExcute != null && appBuildNumberExcute.length() > 0) {
        editor.putString("nccrPref_appBuildNumber_Excute", appBuildNumberExcute);
      }

      editor.commit();
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Returns the versionName from PackageManager, or "" when the lookup throws, for example when
   * the package is not found.
   */
  public String GetExcuteFileVersion() {
    try {
      String appVer = "";
      String appPkgName = appContext.getPackageName();

      if (appPkgName != null) {
        PackageManager manager = appContext.getPackageManager();

        if (manager != null) {
          PackageInfo pInfo = manager.getPackageInfo(appPkgName, 0);

          if (pInfo == null) {
            return "";
          }

          appVer = pInfo.versionName;
        }
      }

      return appVer;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return "";
  }

  /**
   * Below Android P the int versionCode field is used; from P onward getLongVersionCode is used.
   * The method returns null when the package name or the manager is null, and "" when the lookup
   * throws.
   */
  public String GetExcuteFileVersionCode() {
    try {
      String versionCode = null;
      String appPkgName = appContext.getPackageName();

      if (appPkgName != null) {
        PackageManager manager = appContext.getPackageManager();

        if (manager != null) {
          PackageInfo pInfo = manager.getPackageInfo(appPkgName, 0);

          if (pInfo == null) {
            return "";
          }

          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            versionCode = Integer.toString(pInfo.versionCode);
          } else {
            versionCode = Long.toString(pInfo.getLongVersionCode());
          }
        }
      }

      return versionCode;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return "";
  }

  /**
   * An empty or null version is rejected, but the build may be empty. The preferences are
   * committed first, and the fields are updated only after that succeeds, so memory and storage
   * agree. These values take top precedence in reports and in GetAppVersion.
   */
  public boolean UpdateAppVersion(String ver, String build) {
    if (ver == null || ver.length() == 0) {
      NCCRLogManager.e("UpdateAppVersion failed - version is empty");
      return false;
    }

    try {
      SharedPreferences preferences =
          appContext.getSharedPreferences("nccrPref", appContext.MODE_PRIVATE);

      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("nccrPref_appVersion_update", ver);
      editor.putString("nccrPref_appBuildNumber_update", build);

      editor.commit();
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    appVersionUpdate = ver;
    appBuildNumberUpdate = build;

    return true;
  }

  /**
   * Returns true only when an active network exists and reports that it is connected.
   */
  public boolean IsNetworkAvalable() {
    ConnectivityManager conManager =
        (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (conManager != null) {
      NetworkInfo ni = conManager.getActiveNetworkInfo();

      if (ni != null && ni.isConnected()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Uses the same three-tier precedence as _collectAppInfo.
   */
  public String GetAppVersion() {
    if (appVersionUpdate != null && appVersionUpdate.length() > 0) {
      return appVersionUpdate;
    }

    if (appVersionExcute != null && appVersionExcute.length() > 0) {
      return appVersionExcute;
    }

    return GetExcuteFileVersion();
  }

  /**
   * Falls through the tiers independently of the version. For example, update version "2.0", an
   * empty update build and Excute build "15" give "15" here but "(undefined)" in reports.
   */
  public String GetAppBuildNumber() {
    if (appBuildNumberUpdate != null && appBuildNumberUpdate.length() > 0) {
      return appBuildNumberUpdate;
    }

    if (appBuildNumberExcute != null && appBuildNumberExcute.length() > 0) {
      return appBuildNumberExcute;
    }

    return GetExcuteFileVersionCode();
  }

  public void SetDebuggingData(String data) {
    debuggingData = data;
  }

  /**
   * Replaces the list's contents with one element, so only the last call counts. Initialize must
   * have run first.
   */
  public void SetCrashData(final String data) {
    crashData.clear();
    crashData.add(data);
  }

  /**
   * A null or empty value makes _collectSessionInfo substitute the current time.
   */
  public void SetAppStartTime(final String data) {
    appStartTime = data;
  }

  /**
   * Read only by DUMP reports, which describe a crash from an earlier run.
   */
  public void SetAppCrashTime(final String data) {
    appCrashTime = data;
  }

  /**
   * Reported only for STACKTRACE; every other type records isHandled as false.
   */
  public void SetHandledException(final boolean data) {
    isHandeld = data;
  }

  public void SetStackData(final String data) {
    stackData.clear();
    stackData.add(data);
  }

  /**
   * Returns null before Initialize has run.
   */
  public List<String> GetCarriers() {
    if (deviceCollector == null) {
      return null;
    }
    return deviceCollector.GetCarriers();
  }

  /**
   * Keeps a reference to the caller's queue, so changes the caller makes afterwards show up in
   * later reports. Null is accepted.
   */
  public void SetBreadCrumbs(Queue<Object> data) {
    if (data != null) {
      data.size();
    }
    breadCrumbs = data;
  }

  /**
   * A null argument is ignored, and the previously set queue is kept.
   */
  public void SetNetworkRequests(Queue<Object> data) {
    if (data == null) {
      NCCRLogManager.v("SetNetworkRequests : data is null ");
      return;
    }
    networkRequests = data;
  }

  public void SetVMTypeName(String data) {
    vmTypeName = data;
  }

  /**
   * A value of zero or less turns off log collection, including the deletion of the leftover
   * logcat file for SAMPLED reports.
   */
  public void SetLogcatCountMax(int data) {
    MaxLogMessageCount = data;
  }

  /**
   * Joined to dumpPath with "/" to locate the logcat file that DUMP and OUTOFMEMORY reports read.
   */
  public void SetLogcatFileName(String fileName) {
    logcatFileName = fileName;
  }

  /**
   * Must be the text of a JSON object; otherwise _collectAppInfo fails and no report is built.
   */
  public void SetExtraData(String data) {
    extraData = data;
  }

  /**
   * Returns false before Initialize has run.
   */
  public boolean isWifiConnected() {
    if (deviceCollector == null) {
      return false;
    }
    return deviceCollector.isWifiConnected();
  }
}
