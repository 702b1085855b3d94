/*
 * Wraps the native "nccr" library, which the static block loads when the class is first
 * initialized, so a missing library makes class loading fail. Initialize must run first: it keeps
 * the reporter that GetModuleHash delegates to, then starts the native side with the dump path and
 * server URL.
 */
package com.sybenex.crashreport;

public class BreakpadManager {
	private static final String LOG_TAG = "[BreakPad NativeLog] ";

	static {
		System.loadLibrary("nccr");
	}

	private NCCrashReporter crashReporter;

	public int BreakpadDumpCallback() {
		return 1;
	}

	public void Crash() {
		CrashNullReference();
	}

	public String GetDumpFileName() {
		String strAppDumpFileName = "test.dmp";
		NCCRLogManager.v("BreakpadManager::GetDumpFileName : " + strAppDumpFileName);
		return strAppDumpFileName;
	}

	public String GetModuleHash(String path) {
		// Throws NullPointerException if Initialize has not yet stored a reporter.
		return crashReporter.GetModuleNameHash(path);
	}

	public int Initialize(NCCrashReporter cr, String path, String ServerUrl) {
		crashReporter = cr;
		return InitBreakPad(path, ServerUrl);
	}

	public void SetAndroidRealDevice(boolean realResult) {
		SetAndroidRealDeviceMode(realResult);
	}

	public boolean SetDumpFileName(String dumpFileName) {
		return true;
	}

	public boolean Stop() {
		return Terminate();
	}

	public static native void CrashNullReference();

	public static native int InitBreakPad(String filepath, String serverUrl);

	public static native void SetAndroidRealDeviceMode(boolean bRealMode);

	public static native boolean Terminate();

}
