package com.sybenex.crashreport;

import android.app.Activity;

/**
 * Static entry points. Each call forwards to the NCCrashReporter singleton, except LogToUnity.
 */
public final class NCCREnginePlugin {
	// 로깅 사용시 모든 로그들에 컴포넌트, 함수명 적어주기 위해, 그 변수가 들어갈 곳
	private static String unityLogComponent; // 유니티에서 클래스명(=컴포넌트) 받아올 버퍼
	private static String unityLogFunc; // 유니티에서 함수명(=메소드) 받아올 버퍼


	public static void Crash() {
		NCCrashReporter.getInstance().TestCrash();
	}

	public static void HandledExceptionLog(String exception) {
		NCCrashReporter.getInstance().HandledException(exception);
	}

	// 안드로이드 자바소스
	public static boolean InitNccr(Activity activity, String serverUrl, int samplingRate) {
		// Clearing both names makes LogToUnity return early until InitCrashReporter sets them
		// again.
		unityLogComponent = null;	// 유니티 로깅 변수 초기화
		unityLogFunc = null;		// 유니티 로깅 변수 초기화

		// The engine gives the reporter's server and its dump sampling rate; the app id is the
		// game's package name and the logcat count the reporter's limit.
		Config.SetServerUrl(serverUrl);
		NCCrashReporter.getInstance().SetSamplingRate(samplingRate);
		return NCCrashReporter.getInstance().InitCrashReporter(activity, activity == null ? null : activity.getPackageName(), Config.NCCFG_LOGCAT_LIMIT);
	}

	public static void LeaveBreadCrumb(String message) {
		NCCrashReporter.getInstance().LeaveBreadCrumbs(message);
	}

	public static void StopCrashReport() {
		NCCrashReporter.getInstance().StopCrashReport();
	}

	/**
	 * @param message 메시지
	 */
	public static void LogToUnity(String message) {
		// Both the component and the function name must be non-null and non-empty. Otherwise
		// nothing is logged.
		if(null == unityLogComponent || unityLogComponent.length() == 0 || null == unityLogFunc || unityLogFunc.length() == 0) {
			return;
		}
		NCCRLogManager.v("[ LogToUnity ] unityLogComponent / unityLogFunc = " + unityLogComponent + " / " + unityLogFunc);
	}

	/*
	 * Unity Editor Code to call Android function
	 */

	public static boolean InitCrashReporter(Activity activity, String strAppId, int nGameServerSN, String unityLogComponent,
												   String unityLogFunc) {
		// These names are kept in statics for LogToUnity. Passing null or "" for either one
		// silences it.
		NCCREnginePlugin.unityLogComponent = unityLogComponent;
		NCCREnginePlugin.unityLogFunc = unityLogFunc;
		return NCCrashReporter.getInstance().InitCrashReporter(activity, strAppId, nGameServerSN);
	}

	public static boolean SetAppExtraData(String strAppExtData) {
		return NCCrashReporter.getInstance().SetAppExtraData(strAppExtData);
	}

	public static boolean UpdateAppVersion(String version, String bundle) {
		return NCCrashReporter.getInstance().UpdateAppVersionInfo(version, bundle);
	}

	public static boolean Pause() {
		return NCCrashReporter.getInstance().PauseNccr();
	}

	public static boolean Resume() {
		return NCCrashReporter.getInstance().ResumeNccr();
	}

	public static void UpdateServerProperty() {
		NCCrashReporter.getInstance().UpdateServerProperty();
	}
}
