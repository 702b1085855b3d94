package com.sybenex.ncgm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.sybenex.sdk.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Writes the guard's reports. A report is what NmClient gathered since the last one (the game
 * data, a forced report's description, the login time), with the meta data, the native module's
 * file, the feedback and the caught exceptions, as one JSON file in the app's ncgm_report folder.
 * The native module calls it through NmClient (changedStatus, toastMessage, reportFile) and
 * NmJavaPolicyItem (setLoginTrigger); the game through INCGuard.forceReport.
 */
final class ReportManager
{
  private static final ReportManager instance = new ReportManager();

  private Context context;

  private ReportManager()
  {
  }

  static ReportManager getInstance()
  {
    return instance;
  }

  void initialize(Context context)
  {
    this.context = context.getApplicationContext();
  }

  void onStatusChanged()
  {
    report("status", null);
  }

  void toastMessage(final int messageid)
  {
    if (context == null)
    {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        Toast.makeText(context, context.getString(R.string.ncgm_toast_message, messageid), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Reports the native module's file under its tag; false when there is no such file or the
   * report cannot be written.
   */
  boolean reportFile(String tag, File file)
  {
    if (file == null || !file.isFile())
    {
      return false;
    }
    return report(tag, file);
  }

  void setLoginTrigger()
  {
    NmClient.putData(PreDefinedField._IN_REPORT_META_DATA, PreDefinedField._LOGIN_TIME, now());
  }

  void forceReport(String msg)
  {
    NmClient.putData(null, PreDefinedField._FORCE_REPORT_DESC, msg);
    report("force", null);
  }

  private synchronized boolean report(String type, File nativeFile)
  {
    if (context == null)
    {
      return false;
    }
    try
    {
      JSONObject report = NmClient.swapData(true);
      String id = UUID.randomUUID().toString();
      report.put(PreDefinedField._IN_REPORT_LOG_ID, id);
      report.put(PreDefinedField._IN_REPORT_LOG_TYPE, type);
      report.put(PreDefinedField._IN_REPORT_LOG_DATE_FROM_CLIENT, now());

      JSONObject meta = report.optJSONObject(PreDefinedField._IN_REPORT_META_DATA);
      if (meta == null)
      {
        meta = new JSONObject();
      }
      NmJavaPolicyItem policy = NmJavaPolicyItem.getInstance();
      meta.put(PreDefinedField._PACKAGE_NAME, context.getPackageName());
      meta.put(PreDefinedField._PROCESS_NAME, context.getApplicationInfo().processName);
      meta.put(PreDefinedField._POLICY_ID, policy.id);
      meta.put(PreDefinedField._POLICY_KEY, policy.key);
      meta.put(PreDefinedField._POLICY_SUBJECT, policy.subject);
      report.put(PreDefinedField._IN_REPORT_META_DATA, meta);

      if (nativeFile != null)
      {
        report.put(PreDefinedField._IN_REPORT_LOG_FILE_ID, nativeFile.getName());
        byte[] bytes = new byte[(int) nativeFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(nativeFile)))
        {
          in.readFully(bytes);
        }
        report.put(PreDefinedField._IN_REPORT_NATIVE_DATA, Base64.encodeToString(bytes, Base64.NO_WRAP));
      }
      report.put(PreDefinedField._REPORT_FEEDBACK_DATA, FeedbackManager.take());
      report.put(PreDefinedField._REPORT_EXCEPTION_DATA, ExceptionLogger.take());

      File folder = new File(context.getFilesDir(), PreDefinedField._REPORT_DIRECTORY);
      folder.mkdirs();
      try (OutputStream out = new FileOutputStream(new File(folder, id + ".json")))
      {
        out.write(report.toString().getBytes(StandardCharsets.UTF_8));
      }
      return true;
    }
    catch (Exception e)
    {
      ExceptionLogger.log(e);
      return false;
    }
  }

  private static String now()
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }
}
