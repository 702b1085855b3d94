/*
 * Runs a process-wide crash reporter held as a lazily created singleton. InitCrashReporter checks
 * the app ID, records the start time and starts background threads that read the VM type and the
 * server properties. Setup finishes only when UpdateServerProperties receives the properties JSON:
 * it then disables, starts or resumes reporting, and the first start runs initNccr to build every
 * component and turn leftover dumps into reports. Handled and unhandled exceptions go through
 * SaveExceptionInfo, which rate-limits, samples and writes a report file, and
 * SendStoredReportFiles starts a sender thread. The public API and those threads share flags such
 * as isInitialized, isPaused and the sampling rates, and many calls only log until setup is done.
 */
package com.sybenex.crashreport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Collector.NCCRNetworkRequest;
import com.sybenex.crashreport.ExceptionHandler.NCExceptionHandler;
import com.sybenex.crashreport.Net.NCCRNetworkMonitor;
import com.sybenex.crashreport.Net.NCCRSocketStatistics;
import com.sybenex.crashreport.Sender.StoredReportSender;
import com.sybenex.crashreport.Utility.NCCRPropertiesInfinityReader;
import com.sybenex.crashreport.Utility.NCCRPropertiesReader;
import com.sybenex.crashreport.Utility.NCGMVMTypeReader;
import com.sybenex.crashreport.Utility.NccrUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class NCCrashReporter
{
	/**
	 * The single shared reporter. It is volatile so the double-checked lock in getInstance hands
	 * other threads a fully built object. The background readers and initNccr are given this field
	 * rather than this, so they work with the singleton.
	 */
	private static volatile NCCrashReporter instance = null;
	
	/**
	 * ISO 8601 time of this run. It is stored in preferences so the next run can read it as its
	 * previous start time.
	 */
	private String	appStartTime;
	/**
	 * Start time saved by the previous run, or an empty string on the first run. initNccr passes
	 * it on when converting old dump files into reports.
	 */
	private String	appStartTimePrevious;
	private Context applicationContext;
	private String nccrAppID;
	private String dumpPath;
	private String packedModuleFilePath;
	private BreakpadManager breakpadManager;
	private NCCRCollector nccrCollector;
	private NCExceptionHandler exceptionHandler;
	/**
	 * Percentage set from server properties. This class only stores and returns it.
	 */
	private int samplingRate = 100;
	/**
	 * Percentage of exceptions that SaveExceptionInfo keeps. A value of 100 turns sampling off.
	 */
	private int exceptionSamplingRate = 100;
	/**
	 * Set only after initNccr has built every component. It gates exception handling, pausing and
	 * property refreshes.
	 */
	private boolean isInitialized = false;
	/**
	 * Set once InitCrashReporter passes validation. It is never cleared, so every later init call
	 * is refused.
	 */
	private boolean isInitStarted = false;
	private boolean isPaused = false;
	/**
	 * Passed negated, as a dev-mode flag, to the collector and to dump conversion.
	 */
	private boolean isLiveApp = true;
	private boolean isEnableNetMonitor = false;
	/**
	 * Wall-clock milliseconds of the last exception accepted for saving. Zero means none yet,
	 * which lets the first exception through.
	 */
	private long lastSaveExceptionFileTime = 0;
	private String vmTypeName;
	private String extraData = null;	// App extra data
	/**
	 * Result of breakpadManager.Initialize. Zero is failure, while 1 and 2 choose the startup
	 * message in initNccr.
	 */
	private int resultBreakpadInitialize = 0;
	/**
	 * Keyed by the uppercase SHA-1 hex of a module name and read by GetModuleNameHash.
	 */
	private Dictionary<String, String> moduleDic = new Hashtable<>();
	private StoredReportSender storedReportSender = null;
	private NCCRBreadCrumbs breadCrumbs = null;	// Leave Breadcrumbs
	private NCCRNetworkRequest networkRequest = null;	// Network requests
	private NCCRNetworkMonitor networkMonitor = null;	// Network requests batch and report
	/**
	 * Internal files directory, set as a side effect of getCrashDumpPath.
	 */
	private File dirSaveFileDir;

	public NCCrashReporter()
	{
	}
	
	/**
	 * Initialize NC Crash Reporter
	 * @param appContext
	 * @param _appID
	 * @param _logcatCountMax
	 * @return
	 */
	public boolean InitCrashReporter(Context appContext, String _appID, int _logcatCountMax)
	{
		// Checks the arguments, then starts the asynchronous setup. A true result means only that
		// the reader threads were started, not that reporting is active.
		Log.v(NCCRLogManager.tag, "Start initialize NCCR - " + _appID);

		// isInitialized is set only at the end of initNccr, so isInitStarted also blocks a
		// repeated call made before server properties arrive.
		if(isInitialized || isInitStarted)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - aleady initialized.");
			return false;
		}

		if(appContext == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - appContext is null");
			return false;
		}
		// The app ID and context are stored before the empty-ID and placeholder checks below, so a
		// rejected call still leaves them set.
		nccrAppID = _appID;
		applicationContext = appContext;
		if(_appID == null || _appID.length() == 0)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - App ID is empty");
			return false;
		}
		
		// check app id
		if(_appID.contentEquals("NCCR AppId"))
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - Please set NCCR AppId");
			return false;
		}
		if(_appID.contentEquals("NCCR Server Url"))
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - Please set NCCR Server Url");
			return false;
		}
		// A missing dot or a first character outside A–Z and a–z is only logged, and setup carries
		// on.
		if(_appID.contains(".") == false)
		{
			Log.e(NCCRLogManager.tag, "App ID is not correct : " + _appID);
		}
		// charAt(0) is safe here because the empty ID was rejected above.
		char startAppId = _appID.charAt(0);
		if( ((startAppId < 'A') || (startAppId > 'Z')) &&
			((startAppId < 'a') || (startAppId > 'z')) )
		{
			Log.e(NCCRLogManager.tag, "App ID is not correct : " + _appID);
		}

		// Set before the threads start, so a second call is refused even if properties never
		// arrive.
		isInitStarted = true;
		initAppStartTime();

		// Initialize static field
		Config.appID = nccrAppID;
		if(Config.appID.length() == 0)
		{
			Config.appID = "com.sybenex.nccr.demo";
		}

		// Create instances
		this.breakpadManager = new BreakpadManager();
		this.exceptionHandler = new NCExceptionHandler();
		this.nccrCollector = new NCCRCollector(this.applicationContext);
		
		// Read Goldmine vm type
		NCGMVMTypeReader vmTypeReader = new NCGMVMTypeReader(Config.NCCFG_VMTYPE_TIMELIMIT, Config.NCCFG_VMTYPE_INTERVAL, Config.NCCFG_VMTYPE_INCINTERVALRATE, instance);
		// The VM type reader gets the time limit, the polling interval and the interval growth
		// rate from Config, and runs on its own thread.
		Thread t = new Thread(vmTypeReader);
		t.start();

		// A request above Config.NCCFG_LOGCAT_LIMIT is clamped to that limit and logged. Any value
		// at or below the limit, zero or negative included, is passed on unchanged.
		if(_logcatCountMax > Config.NCCFG_LOGCAT_LIMIT)
		{
			this.nccrCollector.SetLogcatCountMax(Config.NCCFG_LOGCAT_LIMIT);
			Log.e(NCCRLogManager.tag, "NCCR is not allowed to collect more than 2000 Android logcat. - " + _logcatCountMax);
		}
		else
		{
			this.nccrCollector.SetLogcatCountMax(_logcatCountMax);
		}
		
		/*
		  Read from properties server
		 */
		NCCRPropertiesInfinityReader propertiesReader = new NCCRPropertiesInfinityReader(instance, Config.NCCFG_URL_SERVER, _appID);
		// This reader gets the server URL and app ID. initNccr runs only from
		// UpdateServerProperties, so setup depends on the properties being handed there.
		t = new Thread(propertiesReader);
		t.start();

		return true;
	}

	/*
  	Private functions
	*/
	private void initAppStartTime()
	{
		// The order matters: the previous run's value is read before it is overwritten with now.
		// commit writes the preference synchronously.
		this.appStartTime = TimeStampUtil.getISO8601StringForCurrentDate();

		SharedPreferences shared = applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		appStartTimePrevious = shared.getString("nccrPref_startTime", "");
		edit.putString("nccrPref_startTime", appStartTime);
		edit.commit();

		NCCRLogManager.v("appStartTimePrevious : " + appStartTimePrevious + ", appStartTime : " + appStartTime);
	}
	
	/**
	 * Returns the "app_info" folder under the app files directory, creating it if needed.
	 * @return folder path, or null without application context
	 */
	private String getCrashDumpPath()
	{
		Context context = this.applicationContext;
		if (context == null)
		{
			return null;
		}

		// Uses internal storage. If the directory can't be found or created, the failure is logged
		// and getFilesDir is fetched again.
		this.dirSaveFileDir = context.getFilesDir();
		if (this.dirSaveFileDir == null ||
			(this.dirSaveFileDir.exists() == false && this.dirSaveFileDir.mkdirs() == false))
		{
			String errorMessage = "Development mode active, but sdcard is not available.  Make sure you have added\n"
					+ "<uses-permission android:name='android.permission.WRITE_EXTERNAL_STORAGE' />\n"
					+ "to your AndroidManifest.xml file.";
			NCCRLogManager.e(errorMessage);
			this.dirSaveFileDir = context.getFilesDir();
		}
		
		File dirSaveData = new File(dirSaveFileDir, "app_info");
		
		if (!dirSaveData.exists())
		{
			// The mkdir result is not checked. The path is returned either way.
			dirSaveData.mkdir();
			NCCRLogManager.v("create folder path = " + dirSaveData.getAbsolutePath());
		}

		return dirSaveData.toString();
	}
	
	/**
	 * The unsynchronized check skips locking once the instance exists. The second check inside the
	 * lock stops two racing threads from each creating one.
	 */
	public static NCCrashReporter getInstance()
	{
		if ( instance == null )
		{
			synchronized (NCCrashReporter.class)
			{
				if ( instance == null )
				{
					instance = new NCCrashReporter();
				}
			}
		}

		return instance;
	}
	
	/**
	 * Builds the components in a fixed order and returns false at the first failing step.
	 * isInitialized then stays false, so a later UpdateServerProperties call runs this again.
	 */
	private boolean initNccr()
	{
		// Set dumpPath
		this.dumpPath = getCrashDumpPath();

		// Remove temp file
		removeAllExtensionFiles("tmp");

		// Collector
		this.nccrCollector.Initialize(nccrAppID, dumpPath);

		// Created only once and kept across retries. SendStoredReportFiles runs this same object
		// on a new thread each time.
		if(this.storedReportSender == null) {
			this.storedReportSender = new StoredReportSender(this.dumpPath, nccrCollector, Config.NCCFG_SEND_REPORT_INTERVAL, true, instance);
		}

		// Called after Initialize, so the collector has its app ID and dump path before reading
		// preferences.
		this.nccrCollector.LoadSharedPreferences();

		// NCCRNetworkMonitor
		if(IsEnableNetMonitor() == true)
		{
			// Created only when UpdateServerProperties enabled network monitoring before calling
			// here. Otherwise networkMonitor stays null, and the pause, resume and stat calls
			// check for that.
			this.networkMonitor = new NCCRNetworkMonitor(instance);
			if(false ==this.networkMonitor.Initialize(this.dumpPath, this.nccrCollector.GetAppVersion(), this.nccrCollector.GetAppBuildNumber(),
					this.nccrCollector.GetCarriers(), this.nccrCollector.isWifiConnected()))
			{
				Log.e(NCCRLogManager.tag, "Initialize failed. - NCCRNetworkMonitor");
				return false;
			}
		}

		// Breakpad
		if (this.applicationContext != null && this.applicationContext.getApplicationInfo() != null)
		{
			// Path of the packed native library. It stays null when there is no application info
			// and is reused by ResumeNccr.
			this.packedModuleFilePath = this.applicationContext.getApplicationInfo().nativeLibraryDir + "/libnccrid.so";
		}
		// The same breakpadManager, dump path and module path are passed again when ResumeNccr
		// restarts native crash capture.
		this.resultBreakpadInitialize = this.breakpadManager.Initialize(instance, this.dumpPath, this.packedModuleFilePath);
		if (this.resultBreakpadInitialize == 0)
		{
			Log.e(NCCRLogManager.tag, "breakpadManager.Initialize is failed !!!");
			return false;
		}

		// NCExceptionHanlder
		if (this.exceptionHandler.Initialize(instance) == false)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - ExceptionHandler");
			return false;
		}


		// Breadcrumbs.
		LoadExtraData();
		// Breadcrumbs saved by the previous run are loaded back, so the dump conversion below can
		// attach them to old crash reports.
		breadCrumbs = new NCCRBreadCrumbs(instance, Config.NCCFG_BREADCRUMS_MAX);
		LoadBreadCrumbs();

		// Network Requests
		networkRequest = new NCCRNetworkRequest(Config.NCCFG_NETWORKREQUEST_MAX, this.applicationContext);
		// Network requests saved by the previous run are restored for the same reason.
		networkRequest.LoadNetworkRequests();

		// dump file을 report 파일로 전환.
		this.storedReportSender.ChangeDumpFileToReport(this.nccrCollector, this.dumpPath, this.appStartTimePrevious, !isLiveApp);
		// Previous dumps are turned into reports first, using the previous start time, and only
		// then are the .dmp files deleted. Swapping these steps would lose the old crashes.
		removeAllExtensionFiles("dmp");

		// Clear current tracking information
		ClearNetworkRequests();
		// Clears the restored history after the old reports are built, so this run's tracking
		// starts empty.
		ClearBreadCrumbs();
	
		// Saves the collector state that was loaded at the start of this method.
		this.nccrCollector.SaveSharedPreferences();

		String message;
		if(this.resultBreakpadInitialize == 1)
		{
			message = "NC Crash Reporter is initialized with apk packer";
		}
		else if(this.resultBreakpadInitialize == 2)
		{
			message = "NC Crash Reporter is initialized without apk packer";
		}
		else
		{
			message = "NC Crash Reporter is initialized.";
		}
		NCCRLogManager.v(message);
		// The first breadcrumb of the run. NCCR_INFO is also the type allowed while paused.
		LeaveBreadCrumb(message, NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO);

		// Set last, so other methods treat the reporter as ready only once every component exists.
		this.isInitialized = true;
		return true;
	}

	/**
	 * Deletes regular files in the dump folder whose name contains the text anywhere, not just as
	 * a suffix. For example, "tmp" removes a.tmp and also tmpnote.txt.
	 */
	private void removeAllExtensionFiles(String _extension)
	{
		try
		{
			File dirDumpPath = new File(this.dumpPath);
			if(!dirDumpPath.exists())
				return;
			// listFiles gives null when the path is not a readable directory. The exception that
			// follows is caught below, as is one from a null dumpPath.
			File children[] = dirDumpPath.listFiles();
			if(children.length == 0)
				return;
			for(File removeTargetFile : children)
			{
				if(removeTargetFile.isFile() && removeTargetFile.getName().contains(_extension))
					removeTargetFile.delete();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs both the monitor and the request list. Each stat goes into the monitor's batch and the
	 * request list, and the list is saved on every call.
	 */
	public void AddNetworkMonitorStat(NCCRSocketStatistics _statistic)
	{
		if(this.networkMonitor == null)
		{
			NCCRLogManager.e("networkMonitor is null !!!");
			return;
		}
		if(this.networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return;
		}

		this.networkMonitor.AddNetworkLog(_statistic);
		this.networkRequest.AddNetworkRequest(_statistic);
		this.networkRequest.SaveNetworkRequests();
	}

	public void ClearBreadCrumbs()
	{
		if (this.breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - ClearBreadCrumbs");
			return;
		}
		this.breadCrumbs.ClearBreadCrumbs();
	}

	public void ClearNetworkRequests()
	{
		if(this.networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return;
		}

		this.networkRequest.ClearNetworkRequests();
	}

	/**
	 * Asks the optional guard classes for the VM name through reflection and returns it only when
	 * it has at least two characters, otherwise null. If the lookup method is missing, it falls
	 * back to the numeric query in findVMTypeFromOldNCGM.
	 */
	public String FindVMNameString()
	{
		try
		{
			Class<?> guardInterface = Class.forName("com.sybenex.ncgm.INCGuard");
			Class<?> initiatorEx = Class.forName("com.sybenex.ncgm.InitiatorEx");
			Method method = initiatorEx.getMethod("getNCGuardInterface");
			Object iNCGuard = method.invoke(null, (Object[])null);

			if (iNCGuard == null)
			{
				NCCRLogManager.v("Cannot find VM mode. NCGuard is not loaded.");
				return null;
			}

			method = guardInterface.getMethod("requestString", Integer.TYPE);
			// The request ID goes in as the single argument of the varargs invoke, unboxed to an
			// int for the Integer.TYPE parameter.
			Object vmNameObject = method.invoke(iNCGuard, (Object[])new Number[]{65538});

			if (vmNameObject == null)
			{
				return null;
			}

			String vmTypeNameString = vmNameObject.toString();
			if (vmTypeNameString == null)
			{
				return null;
			}

			int vmNameLength = vmTypeNameString.length();
			if (vmNameLength < 2)
			{
				return null;
			}

			return vmNameObject.toString();
		} catch (ClassNotFoundException e)
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. ClassNotFoundException");
		} catch (IllegalAccessException e)
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. IllegalAccessException");
		} catch (InvocationTargetException e)
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. InvocationTargetException");
		} catch (NoSuchMethodException e)
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. NoSuchMethodException");
			// The status codes 10001 and 10002 are only logged. Every result, status codes
			// included, still goes through Config.VM_TYPE.Convert, and a null conversion ends in
			// the final return null.
			long bit = findVMTypeFromOldNCGM();

			if(bit == 10001L)
			{
				NCCRLogManager.v("[Ncgm VM Type Reader] Could not find ncgm module");
			}
			else if(bit == 10002L)
			{
				NCCRLogManager.v("[Ncgm VM Type Reader] Could not find ncgm method");
			}

			Enum vmType = Config.VM_TYPE.Convert(bit);
			if(vmType != null) {
				return vmType.toString();
			}
		}

		return null;
	}

	public String GetAppID()
	{
		return this.nccrAppID;
	}

	public Context GetApplicationContext()
	{
		return applicationContext;
	}

	/**
	 * Returns null while paused or before breadcrumbs exist. Otherwise the flag is passed through
	 * to choose which breadcrumbs are returned.
	 */
	public Queue<Object> GetBreadCrumbs(Boolean _isBeforeCrashed)
	{
		if(this.isPaused == true)
		{
			NCCRLogManager.e("GetBreadCrumbs is failed. NCCR is paused.");
			return null;
		}

		if (this.breadCrumbs == null)
		{
			NCCRLogManager.e("NCCR is not initialized yet !!! - GetBreadCrumbs");
			return null;
		}

		return this.breadCrumbs.GetBreadCrumbs(_isBeforeCrashed);
	}

	public String GetDumpPath()
	{
		return this.dumpPath;
	}

	/**
	 * The rate is a percentage. Zero disables, 100 enables, and any other rate is compared with a
	 * random float in [0, 100). For example, with rate 25 a draw of 30.2 disables and 12.7
	 * enables, so about a quarter of runs turn monitoring on. A rate above 100 always enables, and
	 * a negative rate always disables.
	 */
	public boolean GetEnableNetMonitor(float _netLogSamplingRate)
	{
		// param check
		if(_netLogSamplingRate == 0.0F)
		{
			return false;
		}
		else if(_netLogSamplingRate == 100.0F)
		{
			return true;
		}

		// RNG sampler
		Random rand = new Random();
		float samplingValue = rand.nextFloat()*100.f;
		if(samplingValue > _netLogSamplingRate) {
			NCCRLogManager.v("Network monitoring option has been disabled at the specified rate - " + _netLogSamplingRate);
			return false;
		}
		else {
			return true;
		}
	}

	public int GetExceptionSamplingRate()
	{
		return this.exceptionSamplingRate;
	}

	public String GetExtraData()
	{
		return this.extraData;
	}

	/**
	 * Produces a fresh random name on each call, for example "<uuid>.dmp" for the extension "dmp".
	 */
	public String GetFileNameFromRandomUUID(String _extension)
	{
		return UUID.randomUUID().toString() + "." + _extension;
	}

	/**
	 * Looks up the module by the uppercase SHA-1 hex of its name. It returns null when moduleDic
	 * has no such entry.
	 */
	public String GetModuleNameHash(String _moduleName)
	{
		String hash = null;
		try
		{
			hash = SHA1(_moduleName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return this.moduleDic.get(hash);
	}

	/**
	 * When breadcrumbs exist, the "time" of the oldest one is passed as the start ID. The request
	 * list can then be cut to the breadcrumb window.
	 */
	public Queue<Object> GetNetworkRequest()
	{
		if(this.networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return null;
		}

		Queue<Object> breadcrumbs = this.breadCrumbs.GetBreadCrumbs(false);
		if(breadcrumbs != null)
		{
			// If the oldest breadcrumb isn't JSON or has no "time" key, the empty start ID is
			// still passed on. An empty queue instead takes the unfiltered call below.
			String startSeqId = "";
			Object data = breadcrumbs.peek();
			if(data != null)
			{
				try
				{
					JSONObject jsonData = new JSONObject(data.toString());
					startSeqId = jsonData.getString("time");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				return this.networkRequest.GetNetworkRequest(startSeqId);
			}

			return this.networkRequest.GetNetworkRequest();
		}

		return this.networkRequest.GetNetworkRequest();
	}

	public int GetSamplingRate()
	{
		return this.samplingRate;
	}

	public void SetSamplingRate(int _samplingRate)
	{
		this.samplingRate = _samplingRate;
	}

	/**
	 * Uses the cached name first, then the name SetVMName saved in preferences. Without either it
	 * returns "unknown" but leaves the field null, so later calls read preferences again.
	 */
	public String GetVMName()
	{
		if ((vmTypeName != null) && (vmTypeName.length() != 0) )
		{
			return vmTypeName;
		}

		SharedPreferences shared = this.GetApplicationContext().getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
		vmTypeName = shared.getString("nccrPref_vmtype", null);
		if (vmTypeName == null)
		{
			NCCRLogManager.v("VM Type = unknown");
			return Config.VM_TYPE.unknown.toString();
		}
		return vmTypeName;
	}

	/**
	 * Returns the guard's numeric VM value parsed as a long. It returns 10001 when the guard
	 * instance is missing, and 10002 when the value is empty or reflection fails.
	 */
	private long findVMTypeFromOldNCGM() {
		try
		{
			// Get NCGuard class object
			Class<?> guardInterface = Class.forName("com.sybenex.ncgm.INCGuard");

			Class<?> initiatorEx = Class.forName("com.sybenex.ncgm.InitiatorEx");
			Method method = initiatorEx.getMethod("getNCGuardInterface");
			Object iNCGuard = method.invoke(null, (Object[])null);

			if(iNCGuard == null)
			{
				NCCRLogManager.v("Cannot find VM mode. NCGuard is not loaded.");
				return 10001L;
			}
			method = guardInterface.getMethod("requestData", Integer.TYPE);
			Object vmResult = method.invoke(iNCGuard, (Object[])new Number[] {65538});

			if(vmResult == null || vmResult.toString().length() <= 0)
			{
				return 10002L;
			}

			NCCRLogManager.v("VM mode is " + vmResult.toString());
			return Long.parseLong(vmResult.toString());

		} catch (ClassNotFoundException e) {
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. ClassNotFoundException");
		} catch (IllegalAccessException e) {
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. IllegalAccessException");
		} catch (NoSuchMethodException e) {
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. NoSuchMethodException");
		} catch (InvocationTargetException e) {
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. InvocationTargetException");
		}

		return 10002L;
	}

	// Exception

	public void HandledException(String _exceptionLog)
	{
		// Before setup or while paused, the exception is only logged. Otherwise it is saved and
		// stored reports are sent.
		if(this.isInitialized == false)
		{
			NCCRLogManager.e("HandledException occured. But NCCR is not initialized.");
		}
		else if(this.isPaused == true)
		{
			NCCRLogManager.e("HandledException occured. But NCCR is paused.");
		}
		else
		{
			// A false result, from rate limiting or a failed write, skips sending. An exception
			// dropped by sampling returns true, so sending still happens.
			if(SaveExceptionInfo(_exceptionLog, true, NccrUtil.GetUUID()) == false)
				return;

			SendStoredReportFiles();
		}
	}
	
	/**
	 * @param _exceptionLog
	 */
	public void HandledExceptionLog(String _exceptionLog) {
		// Routes through the singleton even when called on another instance.
		getInstance().HandledException(_exceptionLog);
	}

	/**
	 * Initialize Crash Reporter
	 * @param _activity
	 * @param _appID
	 * @param _logcatCountMax
	 */
	public static boolean InitCrashReporter(Activity _activity, String _appID, int _logcatCountMax)
	{
		// The Activity's application context is passed on, so the reporter never holds the
		// Activity itself.
		if(_activity == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - activity is null");
			return false;
		}
		Application app = _activity.getApplication();
		if(app == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - activity application is null");
			return false;
		}
		return getInstance().InitCrashReporter(app.getApplicationContext(), _appID, _logcatCountMax);
	}

	/**
	 * Initialize Crash Reporter
	 * @param _application
	 * @param _appID
	 * @param _logcatCountMax
	 */
	public static boolean InitCrashReporter(Application _application, String _appID, int _logcatCountMax)
	{
		if(_application == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - application is null");
			return false;
		}

		return getInstance().InitCrashReporter(_application.getApplicationContext(), _appID, _logcatCountMax);
	}

	/**
	 * Initialize Crash Reporter
	 * @param _activity
	 * @param _appId
	 * @param _logcatCountMax
	 */
	public boolean InitNccr(final Activity _activity, final String _appId, final int _logcatCountMax)
	{
		// Resolves to the static Activity overload, which forwards to the singleton.
		return InitCrashReporter(_activity, _appId, _logcatCountMax);
	}

	public boolean IsEnableNetMonitor()
	{
		return this.isEnableNetMonitor;
	}

	public void LeaveBreadCrumb(String _text, NCCRBreadCrumbs.BREADCRUMB_TYPE _type)
	{
		if (this.breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + _text);
			return;
		}

		// While paused, only NCCR_INFO breadcrumbs get through, so the pause and resume markers
		// are still recorded.
		if(this.isPaused == true && _type != NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO)
		{
			NCCRLogManager.v("LeaveBreadCrumb is failed. NCCR is paused.");
			return;
		}

		this.breadCrumbs.LeaveBreadCrumb(_text, _type);
	}

	/**
	 * Same gating as above, plus an app start time. SaveExceptionInfo passes null for that time.
	 */
	public void LeaveBreadCrumb(String _breadCrumbText, NCCRBreadCrumbs.BREADCRUMB_TYPE _bredCrumbType, String _appStartTime)
	{
		if (this.breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + _breadCrumbText);
			return;
		}

		if(this.isPaused == true && _bredCrumbType != NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO)
		{
			NCCRLogManager.v("LeaveBreadCrumb is failed. NCCR is paused.");
			return;
		}

		this.breadCrumbs.LeaveBreadCrumb(_breadCrumbText, _bredCrumbType, _appStartTime);
	}

	/**
	 * Leave crash report tracking data
	 * @param _templateId
	 */
	public void LeaveBreadCrumbs(String _templateId)
	{
		// Works on the singleton's fields. Unlike the typed variants, every breadcrumb is blocked
		// while paused.
		if(getInstance().breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + _templateId);
			return;
		}

		if(getInstance().isPaused == true)
		{
			NCCRLogManager.v("LeaveBreadCrumb is failed. NCCR is paused.");
			return;
		}

		getInstance().breadCrumbs.LeaveBreadCrumb(_templateId);
	}

	public void LoadBreadCrumbs()
	{
		if (this.breadCrumbs == null)
		{
			NCCRLogManager.e("NCCR is not initialized yet !!! - LoadBreadCrumbs");
			return;
		}
		this.breadCrumbs.LoadBreadCrumbs();
	}

	/**
	 * Loads the JSON that SetAppExtraData saved in an earlier session. It returns false when
	 * nothing is stored, leaving extraData null.
	 */
	public boolean LoadExtraData()
	{
		if (this.applicationContext == null)
		{
			return false;
		}

		SharedPreferences shared = applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
		if (shared == null)
		{
			return false;
		}

		this.extraData = shared.getString("nccrPref_extraData", null);
		if (this.extraData == null)
		{
			return false;
		}
		return true;
	}


	/**
	 * Load stored network requests
	 */
	public void LoadNetworkRequests()
	{
		if(this.networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return;
		}

		this.networkRequest.LoadNetworkRequests();
	}
	
	/**
	 * Pause Nccr.
	 */
	public boolean PauseNccr()
	{
		// Returns true when already paused. A first pause before setup fails.
		if (getInstance().isPaused == true)
		{
			return true;
		}
		// Pause fails before init. networkMonitor exists only when net monitoring was enabled at
		// init, so pause and resume reach it only when it exists.
		if (getInstance().isInitialized == false)
		{
			NCCRLogManager.e("NCCR is not initialized !!!");
			return false;
		}

		// The flag is set before the breadcrumb, which still gets through because it is NCCR_INFO.
		// The result reflects only whether native crash capture stopped.
		getInstance().isPaused = true;
		getInstance().LeaveBreadCrumb("NCCR is paused.", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO);
		if (getInstance().IsEnableNetMonitor() == true && getInstance().networkMonitor != null)
		{
			getInstance().networkMonitor.Pause();
		}
		return getInstance().breakpadManager.Stop();
	}

	/**
	 * Resume Nccr.
	 */
	public boolean ResumeNccr()
	{
		// Returns true when not paused. Resuming restarts native crash capture with the paths
		// saved by initNccr.
		if (getInstance().isPaused == false)
		{
			return true;
		}

		// Cleared first so the NCCR_INFO breadcrumb and later calls see the resumed state.
		getInstance().isPaused = false;
		getInstance().LeaveBreadCrumb("NCCR is resumed.", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO);

		// Breakpad
		getInstance().resultBreakpadInitialize = getInstance().breakpadManager.Initialize(getInstance(), getInstance().dumpPath, getInstance().packedModuleFilePath);
		if (getInstance().resultBreakpadInitialize == 0)
		{
			Log.e(NCCRLogManager.tag, "breakpadManager.Initialize is failed !!!");
			return false;
		}

		if (getInstance().IsEnableNetMonitor() == true && getInstance().networkMonitor != null)
		{
			getInstance().networkMonitor.Resume();
		}

		return true;
	}

	public void SaveBreadCrumbs()
	{
		if(this.isPaused == true)
		{
			NCCRLogManager.e("SaveBreadCrumbs is failed. NCCR is paused.");
			return;
		}

		if (this.breadCrumbs == null)
		{
			NCCRLogManager.e("NCCR is not initialized yet !!! - SaveBreadCrumbs");
			return;
		}
		this.breadCrumbs.SaveBreadCrumbs();
	}

	/**
	 * Returns false when rate-limited or when writing fails. It returns true when the report was
	 * written or dropped by sampling.
	 */
	public boolean SaveExceptionInfo(String _meta, boolean _isHandled, String _uuid)
	{
		NCCRLogManager.v("SaveExceptionInfo is handled exception = " + _isHandled);

		// UnHandledException 함수나 크래쉬 로그가 만들어지는 횟수를 조절하기 위한 목적. 30초 안에 들어오는 Exception은 한번만 기록한다.
		long currentTime = System.currentTimeMillis();
		if(this.lastSaveExceptionFileTime != 0 && currentTime - this.lastSaveExceptionFileTime < Config.NCCFG_EXCEPTION_INTERVAL)
		{
			NCCRLogManager.v("Skip saveExceptionInfo file : too many exception occurred");
			return false;
		}
		// Updated before sampling, so an exception that sampling later drops still starts a new
		// interval.
		this.lastSaveExceptionFileTime = currentTime;

		// BreadCrumbs에 Exception Log 추가
		if(_isHandled == true)
			LeaveBreadCrumb(_meta, NCCRBreadCrumbs.BREADCRUMB_TYPE.HANDLED_EXCEPTION, null);
		else
			LeaveBreadCrumb(_meta, NCCRBreadCrumbs.BREADCRUMB_TYPE.UN_HANDLED_EXCEPTION, null);

		NCCRCollector.CRASHDATA_TYPE dataType = NCCRCollector.CRASHDATA_TYPE.STACKTRACE;
		/* Exception 샘플링 적용. */
		if(exceptionSamplingRate != 100) {
			Random rand = new Random();
			// The draw is uniform in 1..100, and values above the rate are dropped. With a rate of
			// 30, draws 31–100 drop the report, which keeps about 30%. The exception's breadcrumb
			// was already recorded above.
			int samplingValue = rand.nextInt(100) + 1;
			if(samplingValue > exceptionSamplingRate) {
				NCCRLogManager.v("Handled exception occurred but, it's sampled : " + exceptionSamplingRate);
				return true;
			}
		}

		nccrCollector.SetAppStartTime(this.appStartTime);
		if(dataType != NCCRCollector.CRASHDATA_TYPE.SAMPLED) {
			nccrCollector.SetStackData(_meta);
			// The handled flag is passed as the before-crash flag to choose which breadcrumbs go
			// into the report.
			nccrCollector.SetBreadCrumbs(this.breadCrumbs.GetBreadCrumbs(_isHandled));
			nccrCollector.SetNetworkRequests(this.GetNetworkRequest());
			nccrCollector.SetHandledException(_isHandled);
		}
		// The report is written under a .tmp name and then renamed to .tracerp. A .tmp file left
		// by an interrupted write is deleted by initNccr at the next start.
		String tmpFilePath = this.dumpPath + "/" + _uuid + ".tmp";
		String exceptionFilePath = this.dumpPath + "/" + _uuid + ".tracerp";

		try {
			nccrCollector.SetAppCrashTime(TimeStampUtil.getISO8601StringForCurrentDate());
			nccrCollector.SetExtraData(this.extraData);
			// #1 tmp 파일에 저장.
			if (nccrCollector.CollectCrashInfoToFile(dataType, tmpFilePath, !isLiveApp) == false)
				return false;

			// #2 rp 파일로 전환.
			File tmpFile = new File(tmpFilePath);
			// Problems after the collector write are only logged, and the method still returns
			// true.
			if (tmpFile.exists() == false) {
				NCCRLogManager.v("Save ExceptionInfo temp file failed : " + tmpFilePath);
			}

			File exceptionFile = new File(exceptionFilePath);
			if (exceptionFile.exists() == true) {
				NCCRLogManager.v("Save ExceptionInfo file failed - Aleady same file name exists : " + exceptionFilePath);
			}

			if (tmpFile.renameTo(exceptionFile) == false) {
				NCCRLogManager.v("Save ExceptionInfo file failed : " + exceptionFilePath);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Writes the run record with the same tmp-then-rename scheme. Here each failed check returns
	 * false, while a caught exception still ends in true.
	 */
	public boolean SaveRunInfo(String _uuid)
	{
		String tmpFilePath = this.dumpPath + "/" + _uuid + ".tmp";
		String runFilePath = this.dumpPath + "/" + _uuid + ".runrp";

		try {
			// #1 tmp 파일에 저장.
			if (nccrCollector.CollectRunInfoToFile(tmpFilePath) == false)
			{
				return false;
			}

			// #2 rp 파일로 전환.
			File tmpFile = new File(tmpFilePath);
			if (tmpFile.exists() == false)
			{
				NCCRLogManager.e("Save RunInfo temp file failed : " + tmpFilePath);
				return false;
			}

			File runFile = new File(runFilePath);
			if(runFile.exists() == true)
			{
				NCCRLogManager.e("Save RunInfo file failed - Aleady same file name exists : " + runFilePath);
				return false;
			}

			if(tmpFile.renameTo(runFile) == false)
			{
				NCCRLogManager.e("Save RunInfo file failed : " + runFilePath);
				return false;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * Returns false without network. Otherwise the shared sender runs on a new thread and true
	 * comes back at once, before anything is sent.
	 */
	public boolean SendStoredReportFiles()
	{
		// 전송 가능 여부 확인
		if(this.nccrCollector.IsNetworkAvalable() == false)
		{
			NCCRLogManager.v("SendStoredReportFiles failed : no network connection ");
			return false;
		}

		// 전송 쓰레드 가동
		Thread t = new Thread(storedReportSender);
		t.start();
		return true;
	}

	public boolean SetAppExtraData(String _extraData)
	{
		try
		{
			// Parsed only to validate the text. Invalid JSON clears any earlier extraData and
			// returns false.
			JSONObject json = new JSONObject(_extraData);
		}
		catch (JSONException e)
		{
			getInstance().extraData = null;
			Log.e(NCCRLogManager.tag, "NCCrashReporter SetExtraData function parameter is not in JSON format");
			return false;
		}

		getInstance().extraData = _extraData;

		Context context = getInstance().GetApplicationContext();
		try
		{
			SharedPreferences pref = context.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
			// apply saves asynchronously. LoadExtraData reads this key when initNccr runs in a
			// later session.
			pref.edit().putString("nccrPref_extraData", extraData).apply();
			pref.edit().commit();
		}
		catch (Exception e)
		{
			NCCRLogManager.e("SaveBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
			return false;
		}

		return true;
	}
	/**
	 * Set application serve mode, Live or Dev
	 * @param isLive
	 */
	public void SetAppMode(Boolean isLive)
	{
		this.isLiveApp = isLive;
		String message = isLiveApp ? "[ServerProperties] App mode = Live" : "[ServerProperties] App mode = Dev";
		NCCRLogManager.v(message);
	}

	public boolean SetVMName(String _vmTypeName)
	{
		// Null or empty names are ignored. This needs nccrCollector, breakpadManager and
		// applicationContext, which InitCrashReporter sets before starting the VM type reader.
		if ((_vmTypeName == null) || (_vmTypeName.length() == 0) )
		{
			return false;
		}

		this.vmTypeName = _vmTypeName;
		this.nccrCollector.SetVMTypeName(this.vmTypeName);
		// Only the exact name "real" marks the device as real for native crash handling.
		this.breakpadManager.SetAndroidRealDevice(this.vmTypeName.equals("real"));

		// Saved so GetVMName can return it in later runs before the reader finishes.
		SharedPreferences shared = this.applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("nccrPref_vmtype", this.vmTypeName);
		editor.commit();

		return true;
	}

	/**
	 * Stop crash report.
	 */
	public void StopNccr()
	{
		// Stops only native crash capture. isPaused and isInitialized are left as they are, so
		// Java exception handling continues.
		NCCRLogManager.v("StopCrashReport");
		this.breakpadManager.Stop();
	}
	public void TestCrash()
	{
		getInstance().breakpadManager.Crash();
	}

	public void UnHandledExceptionLog(Exception _exception) {
		// Turns the stack trace into text. UnHandledExceptionString repeats the same state checks.
		if(this.isInitialized == false)
		{
			NCCRLogManager.e("UnHandledException occured. But NCCR is not initialized.");
		}
		else if(this.isPaused == true)
		{
			NCCRLogManager.e("UnHandledException occured. But NCCR is paused.");
		}
		else
		{
			StringWriter errors = new StringWriter();
			_exception.printStackTrace(new PrintWriter(errors));
			String exceptionLog = errors.toString();
			UnHandledExceptionString(exceptionLog);
		}
	}

	public boolean UnHandledExceptionString(String _meta)
	{
		if(this.isInitialized == false)
		{
			NCCRLogManager.e("UnHandledException occured. But NCCR is not initialized.");
		}
		else if(this.isPaused == true)
		{
			NCCRLogManager.e("UnHandledException occured. But NCCR is paused.");
		}
		else
		{
			// Unlike the handled path, this saves without sending. Reports go out on the next
			// send, such as the one after the next start.
			return SaveExceptionInfo(_meta, false, NccrUtil.GetUUID());
		}

		return false;
	}

	/**
	 * @param _appVersion
	 * @param _buildNumber
	 */
	public boolean UpdateAppVersionInfo(final String _appVersion, final String _buildNumber)
	{
		// nccrCollector exists only after InitCrashReporter has passed validation.
		if(NCCrashReporter.getInstance().nccrCollector == null)
		{
			return false;
		}

		return NCCrashReporter.getInstance().nccrCollector.UpdateAppVersion(_appVersion, _buildNumber);
	}

	public void UpdateNccrServerProperty()
	{
		getInstance().UpdateServerProperty();
	}

	public boolean UpdateNetMonitorSendInterval(int _seconds)
	{
		// Zero or negative intervals are refused.
		if(_seconds <= 0)
		{
			NCCRLogManager.v("NetworkMonitor interval must be greater than zero. : " + _seconds);
			return false;
		}
		if(this.networkMonitor == null)
		{
			NCCRLogManager.e("networkMonitor is null !!!");
			return false;
		}

		// 전송주기 설정이 바뀌므로 전송될 데이터가 있는지 검색한다.
		// 있다면 이를 전송한다.
		this.networkMonitor.SaveNetMonitorData();
		// Pending monitor data is saved and sent first, so batches collected under the old
		// interval go out before the scheduler restarts.
		SendStoredReportFiles();

		// 스케쥴러 재시작
		this.networkMonitor.StopScheduler();
		// Converts seconds to the milliseconds kept in the shared Config field, for example 30 s
		// to 30000 ms.
		Config.NCCFG_SEND_NETWORKMONITOR_INTERVAL = _seconds * 1000;
		this.networkMonitor.StartScheduler();

		return true;
	}

	public boolean UpdateServerProperties(JSONObject _jsonData)
	{
		// check disable nccr
		boolean disableNccr = false;
		// Stays at zero unless the key is present, so monitoring is disabled when the server
		// leaves the rate out.
		float netLogSamplingRate = 0.0F;
		try
		{
			if(_jsonData.has(Config.NCCR_PROPERTIES_DISABLENCCR) == true)
			{
				disableNccr = _jsonData.getBoolean(Config.NCCR_PROPERTIES_DISABLENCCR);
				NCCRLogManager.v("NCCR is " + (disableNccr ? "disabled" : "enabled"));
			}

			// Live or Dev service state
			if(_jsonData.has(Config.NCCR_PROPERTIES_ISLIVE) == true)
			{
				this.isLiveApp = _jsonData.getBoolean(Config.NCCR_PROPERTIES_ISLIVE);
				NCCRLogManager.v("App service state is " + (this.isLiveApp ? "Live" : "Dev"));
			}

			if(_jsonData.has(Config.NCCR_PROPERTIES_SAMPLING) == true)
			{
				this.samplingRate = _jsonData.getInt(Config.NCCR_PROPERTIES_SAMPLING);
				NCCRLogManager.v("samplingRate = " + this.samplingRate);
			}
			if(_jsonData.has(Config.NCCR_PROPERTIES_EXCEPTION_SAMPLING) == true)
			{
				this.exceptionSamplingRate = _jsonData.getInt(Config.NCCR_PROPERTIES_EXCEPTION_SAMPLING);
				NCCRLogManager.v("exceptionSamplingRate = " + this.exceptionSamplingRate);
			}
			if(_jsonData.has(Config.NCCR_PROPERTIES_NETLOG_SAMPLING) == true)
			{
				// A value such as 12.5 becomes the text "12.5" and then the float 12.5.
				Double netLogRate = _jsonData.getDouble(Config.NCCR_PROPERTIES_NETLOG_SAMPLING);
				if(netLogRate != null)
				{
					String netLogRateText = String.valueOf(netLogRate);
					if(netLogRateText != null && netLogRateText.length() > 0)
					{
						netLogSamplingRate = Float.valueOf(netLogRateText);
						NCCRLogManager.v("netLogSamplingRate = " + netLogSamplingRate);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A bad value stops reading the remaining keys, but values already applied stay in
			// effect.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Decided again on every update, before initNccr reads it. networkMonitor itself is
		// created only during the first successful start.
		this.isEnableNetMonitor = this.GetEnableNetMonitor(netLogSamplingRate);
		NCCRLogManager.v("Network monitor is " + (this.isEnableNetMonitor ? "enabled" : "disabled"));

		// Nccr을 종료시켜야 할 경우
		if(disableNccr == true)
		{
			NCCRLogManager.v("[NCCR] NCCR is disabled");
			// Disabling pauses a running reporter and returns false. Before the first start it
			// only returns false, and nothing is set up.
			if(this.isInitialized == true)
			{
				this.PauseNccr();
			}
			return false;
		}

		// Nccr을 시작시켜야 할 경우
		if(this.isInitialized == false)
		{
			// First start: build the components, save a run record, then send pending reports.
			// isInitialized stays true even if a later step returns false.
			if(initNccr() == false)
				return false;

			// 실행정보 저장
			if(SaveRunInfo(NccrUtil.GetUUID()) == false)
				return false;

			// 보류된 데이터 전송
			if(SendStoredReportFiles() == false)
				return false;
		}
		// 재개하는 경우
		else
		{
			// Already initialized: resume, which does nothing when not paused.
			ResumeNccr();
		}

		return true;
	}

	public void UpdateServerProperty() {
		// Works only after setup. It starts a one-shot properties reader with Config.appID, and
		// that reader's results come back through the singleton.
		if(this.isInitialized == false)
		{
			NCCRLogManager.e("Failed to UpdateServerPorperty : NCCR is not initialized.");
			return;
		}

		/*
		 * Read nccr properties json file
		 */
		NCCRPropertiesReader propertiesReader = new NCCRPropertiesReader(Config.NCCFG_URL_SERVER, Config.appID, instance);
		Thread t = new Thread(propertiesReader);
		t.start();
	}

	private String	SHA1(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		// Text is encoded as ISO-8859-1, which turns characters it can't map into '?'. The 20-byte
		// digest becomes 40 uppercase hex characters.
		MessageDigest	md = MessageDigest.getInstance("SHA-1");
		byte[]			textBytes = text.getBytes("iso-8859-1");

		md.update(textBytes, 0, textBytes.length);
		byte[]	sha1hash = md.digest();

		return convertToHex(sha1hash).toUpperCase();
	}

	private String	convertToHex(byte[] data)
	{
		// Each byte becomes two lowercase hex digits, high nibble first. For example, 0xA3 gives
		// high nibble 10 → 'a' and low nibble 3 → '3', so "a3".
		StringBuilder buf = new StringBuilder();

		for (byte byteData : data)
		{
			// >>> followed by & 0x0F gives the right high nibble even for negative bytes. For
			// example, −93 is 0xFFFFFFA3 as an int, shifted to 0x0FFFFFFA and masked to 0xA.
			int		halfbyte = (byteData >>> 4) & 0x0F;
			int		two_halfs = 0;

			// two_halfs is 0 on the first pass and 1 on the second, so the body runs exactly twice
			// per byte.
			do
			{
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = byteData & 0x0F;
			} while(two_halfs++ < 1);
		}

		return buf.toString();
	}

	static public void Crash()
	{
		NCCrashReporter.getInstance().TestCrash();
	}

	/**
	 * Turns the exception's stack trace into text and sends it down the handled-exception path of
	 * the singleton.
	 */
	static public void HandledException(Exception _exception)
	{
		StringWriter errors = new StringWriter();
		_exception.printStackTrace(new PrintWriter(errors));
		String exceptionLog = errors.toString();

		getInstance().HandledException(exceptionLog);
	}

	static public void HandledExceptionString(String _exception)
	{
		getInstance().HandledException(_exception);
	}

	/**
	 * Records a breadcrumb of type USER_DEFINED, which is blocked while paused.
	 */
	static public void LeaveBreadCrumb(String text)
	{
		getInstance().LeaveBreadCrumb(text, NCCRBreadCrumbs.BREADCRUMB_TYPE.USER_DEFINED);
	}

	static public boolean Pause()
	{
		return getInstance().PauseNccr();
	}

	static public boolean Resume()
	{
		return getInstance().ResumeNccr();
	}

	static public boolean SetExtraData(String json)
	{
		return getInstance().SetAppExtraData(json);
	}

	static public void StopCrashReport()
	{
		// StopNccr logs the same message again and then stops native crash capture.
		NCCRLogManager.v("StopCrashReport");
		getInstance().StopNccr();
	}

	static public boolean UpdateAppVersion(final String _appVersion, final String _buildNumber)
	{
		return getInstance().UpdateAppVersionInfo(_appVersion, _buildNumber);
	}
}
