package com.sybenex.crashreport;

public final class Config {
	//서버 TODO : 개발/운영 서버 별로 수정사항 정리 필요
	public static String NCCFG_URL_SERVER = "https://nccr-api.example"; //운영
	public static final String NCCFG_SESRVER_VER = "/cr/v1.0/";
	/**
	 * These URLs are NCCFG_URL_SERVER + "/cr/v1.0/" + their name, for example "crash".
	 * SetServerUrl changes the server and all four together.
	 */
	public static String NCCFG_URL_CRASH_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "crash";
	public static String NCCFG_URL_CRASH_REPORT_SYNC = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "crash-sync";
	public static String NCCFG_URL_RUNINFO_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "run-info";
	public static String NCCFG_URL_NETMONITOR_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "net-log";

	public static void SetServerUrl(String serverUrl) {
		NCCFG_URL_SERVER = serverUrl;
		NCCFG_URL_CRASH_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "crash";
		NCCFG_URL_CRASH_REPORT_SYNC = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "crash-sync";
		NCCFG_URL_RUNINFO_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "run-info";
		NCCFG_URL_NETMONITOR_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "net-log";
	}

	/** 작업폴더 이름 */
	public static final String NCCFG_WORKFOLDER_NAME = "app_info";
	/** Log 파일 확장자 */
	public static final String NCCFG_LOGCAT_EXT = ".logcat";
	/** Runinfo 파일 확장자 */
	public static final String NCCFG_RUNINFO_EXT = "runrp";
	/** Crash StackTrace 파일 확장자  */
	public static final String NCCFG_STACKTRACEINFO_EXT = "tracerp";
	/** Crash Minidump Info 파일 확장자  */
	public static final String NCCFG_CRASHDUMPINFO_EXT = "dumprp";
	/** NetLog 파일 확장자 */
	public static final String NCCFG_NET_MONITOR_FILE_EXT = ".netrp";
	/** GZIP 파일 확장자 */
	public static final String NCCFG_GZIP_EXT = "gz";
	/** TMP 파일 확장자 */
	public static final String NCCFG_TMPFILE_EXT = "tmp";
	/** Minidump 파일 확장자  */
	public static final String NCCFG_CRASHDUMP_EXT = "dmp";
	/** NetLog 파일 이름 */
	public static final String NCCFG_NET_MONITOR_FILE = "NetMonitor" + NCCFG_NET_MONITOR_FILE_EXT;
	/** 로그캣 로그 한계 갯수 */
	public static final int NCCFG_LOGCAT_LIMIT = 2000;
	/** 브레드크럼 한계 갯수 */
	public static final int NCCFG_BREADCRUMS_MAX = 200;
	/** 브레드크럼 문자열 길이 한계 */
	public static final int NCCFG_BREADCRUMB_STRING_MAX = 240;
	/** 예외보고서 중복 보고 시간 */
	public static final int NCCFG_EXCEPTION_INTERVAL = 30000;
	/** 네트워크리스너 최대 개수 */
	public static final int NCCFG_NETWORKMONITOR_MAX = 200;
	/** 데이터 저장 간격 */
	public static final int NCCFG_SAVE_NETWORKREQUEST_INTERVAL = 10000;
	/** 리포트 정상 전송후 주기 - 4분 */
	public static int NCCFG_SEND_NETWORKMONITOR_INTERVAL = 240000;
	/** NetMonitor. Request 동시접근제한 */
	public static final int NCCFG_NETWORKREQUEST_MAX = 5;
	/** 리포트 전송간격 */
	public static final int NCCFG_SEND_REPORT_INTERVAL = 500;
	/** 기본값 */
	public static final long NCCFG_VMTYPE_INTERVAL = 500;
	/** 기본값 */
	public static final long NCCFG_VMTYPE_TIMELIMIT = 5000;
	public static final long NCCFG_VMTYPE_INCINTERVALRATE = 2;
	/** 서버 속성 업데이트 기본 시간 */
	public static final int NCCFG_SERVER_PROPERTY_INTERVAL = 30 * 60 * 1000;
	/** 서버 로그 파일 확장자 */
	public static final String NCCFG_SERVERLOG_EXT = ".serverlog";
	/** anr대기시간 */
	public static final int NCCFG_ANR_TIMEOUT = 5000;
	/** 커넥션 타임아웃시간 */
	public static final int NCCFG_CONNECT_TIMEOUT = 500;

	/** Shared Preferences 이름 */
	public static final String NCCFG_SHARED_PREFERENCES = "nccrPref";

	/** Shared Preferences Key - 마지막 시작 시간 및 속성 */
	public static final String NCCFG_SPKEY_STARTTIME = "nccrPref_startTime";
	/**
	 * These strings are SharedPreferences keys. Changing any of them leaves values already stored
	 * under the old key unread.
	 */
	public static final String NCCFG_SPKEY_APPID = "nccrPref_appID";
	public static final String NCCFG_SPKEY_APPBUILDNUM_UPDATE = "nccrPref_appBuildNumber_update";
	public static final String NCCFG_SPKEY_APPVERSION_UPDATE = "nccrPref_appVersion_update";
	public static final String NCCFG_SPKEY_APPBUILDNUM_EXC = "nccrPref_appBuildNumber_Excute";
	public static final String NCCFG_SPKEY_APPVERSION_EXC = "nccrPref_appVersion_Excute";
	public static final String NCCFG_SPKEY_OSVERSION = "nccrPref_osVersion";
	public static final String NCCFG_SPKEY_OSLOCALE = "nccrPref_osLacale";
	public static final String NCCFG_SPKEY_VMTYPE = "nccrPref_vmtype";
	public static final String NCCFG_SPKEY_DEVICEID = "nccrPref_did";
	public static final String NCCFG_SPKEY_EXTRADATA = "nccrPref_extraData";

	/** 서버 속성 키 */
	public static String NCCR_PROPERTIES_DISABLENCCR = "disableNccr";
	public static String NCCR_PROPERTIES_SAMPLING = "samplingRate";
	/** 핸들드 익셉션 샘플링 관련 속성 */
	public static String NCCR_PROPERTIES_EXCEPTION_SAMPLING = "handledExceptionSamplingRate";
	/** 네트워크 로그 샘플링 관련 속성 */
	public static String NCCR_PROPERTIES_NETLOG_SAMPLING = "netLogSamplingRate";
	/** 개발 서비스 분류 변수 : 실서비스 사용시 true */
	public static String NCCR_PROPERTIES_ISLIVE = "isLive";
	public static String NCCR_PROPERTIES_NETMONITOR = "enableNetLog";

	/** Nccr Manager Default AppId */
	public final static String NCCFG_DEFAULT_APP_ID = "NCCR AppId";
	/** Nccr Manager Default server Url */
	public final static String NCCFG_DEFAULT_URL = "NCCR Server Url";
	/** 데모 AppID */
	public static final String NCCFG_APP_ID = "YOUR_NCCR_APP_ID";
	/** AppID */
	public static String appID = "";

	/**
	 * Codes are explicit and not contiguous: 0, 1, then 10 through 20, then 10000. Map stored
	 * codes with Convert and getValue, not ordinal(), because the ordinal of nox is 2 while its
	 * code is 10.
	 */
	public enum VM_TYPE {
		unknown(0), real(1), nox(10), momo(11), memu(12), bluestack(13),
		remix(14), androvm(15), windroye(16), genymotion(17), ttvm(18), vmware(19), vbox(20),
		NotYetAdded(10000), // 아직 기획하지 않았지만 추가될 가능성이 있는 경우....
		;

		private final long value;
		VM_TYPE(long v){value = v;}
		/**
		 * This does a linear match on the code. An unmatched code returns null, not unknown. For
		 * example, Convert(1) gives real and Convert(2) gives null. Callers must handle null.
		 */
		public static VM_TYPE Convert(long v){
			VM_TYPE result = null;

			for(VM_TYPE s: VM_TYPE.values()){
				if(s.getValue() == v){
					result = s;
					break;
				}
			}

			return  result;
		}
		public long getValue(){return value;}
	}

	public enum EXCUTE_VM_MODE{
		ERROR(0), TRUE(1), FALSE(2),
		;

		private final long value;
		EXCUTE_VM_MODE(long v){value = v;}
		/**
		 * An unmatched code returns null, not ERROR. For example, Convert(2) gives FALSE and
		 * Convert(3) gives null.
		 */
		public static EXCUTE_VM_MODE Convert(long v){
			EXCUTE_VM_MODE result = null;

			for(EXCUTE_VM_MODE s: EXCUTE_VM_MODE.values()){
				if(s.getValue() == v){
					result = s;
					break;
				}
			}

			return  result;
		}
		public long getValue(){return value;}
	}
}
