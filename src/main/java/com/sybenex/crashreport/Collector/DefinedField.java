/*
 * Names the fields of reported data as string constants, grouped by section: crash with its
 * breadcrumbs and network requests, OS, hardware and network state, app, session, and a flat
 * NET_SYSTEM set. SYSTEM_INFO_TYPE gives the system items numeric codes and turns a code back into
 * its constant.
 */
package com.sybenex.crashreport.Collector;

public final class DefinedField {

	/** 크래시 */
	public static final String CRASH = "crash";
	/**
	 * Each value is the literal field name, so renaming a constant changes nothing in the data,
	 * but changing its string changes the name that is written.
	 */
	public static final String CRASH_VERSION = "nccrVersion";
	public static final String CRASH_DATATYPE = "dataType";
	public static final String CRASH_TIME = "crashTime";
	public static final String CRASH_ISHANDLED = "isHandled";
	public static final String CRASH_LASTACTIVITY = "lastActivity";
	public static final String CRASH_LOG = "log";

	/**
	 * The list is named "breadcrumbs", while each entry uses "breadcrumb", "time" and "type".
	 */
	public static final String CRASH_BREADCRUMBS = "breadcrumbs";
	public static final String CRASH_BREADCRUMBS_LOG = "breadcrumb";
	public static final String CRASH_BREADCRUMBS_TIME = "time";
	public static final String CRASH_BREADCRUMBS_TYPE = "type";

	public static final String CRASH_DATA = "data";

	/** 네트워크 리퀘스트 */
	public static final String NET_REQUEST = "network_requests";
	public static final String NET_REQUEST_RESPONSECONTENTTYPE = "responseContentType";
	public static final String NET_REQUEST_DATAINBYTES = "dataInBytes";
	public static final String NET_REQUEST_URL = "url";
	public static final String NET_REQUEST_HTTPMETHOD = "httpMethod";
	public static final String NET_REQUEST_DATAOUTBYTES = "dataOutBytes";
	public static final String NET_REQUEST_REQUESTSTARTTIME = "requestStartTime";
	public static final String NET_REQUEST_HTTPSTATUSCODE = "httpStatusCode";
	public static final String NET_REQUEST_RESPONSEENDTIME = "responseEndTime";

	/**
	 * Each CRASH_NETWORKRQ constant has the same text as a NET_REQUEST constant, and
	 * CRASH_NETWORKRQS equals NET_REQUEST, so either name yields the same key; editing one without
	 * the other splits them.
	 */
	public static final String CRASH_NETWORKRQS = "network_requests";
	public static final String CRASH_NETWORKRQ_CONTENTTYPE = "responseContentType";
	public static final String CRASH_NETWORKRQ_DATAIN = "dataInBytes";
	public static final String CRASH_NETWORKRQ_URL = "url";
	public static final String CRASH_NETWORKRQ_METHOD = "httpMethod";
	public static final String CRASH_NETWORKRQ_DATAOUT = "dataOutBytes";
	public static final String CRASH_NETWORKRQ_STARTTIME = "requestStartTime";
	public static final String CRASH_NETWORKRQ_STATUS = "httpStatusCode";
	public static final String CRASH_NETWORKRQ_ENDTIME = "responseEndTime";


	/** 시스템 */
	public final static String OS = "os";
	/**
	 * OS_VERSION and APP_VERSION are both "version", so the string alone does not tell which group
	 * a key came from.
	 */
	public static final String OS_NAME = "name";
	public static final String OS_VERSION = "version";
	public static final String OS_KERNEL_VERSION = "kernelVersion";
	public static final String OS_VM_TYPE = "vmType";
	public static final String OS_LOCALE = "locale";

	/** 하드웨어 */
	public final static String SYSTEM = "system";
	public final static String SYSTEM_CPU = "cpu";
	public final static String SYSTEM_CPU_ARCH = "arch";
	public final static String SYSTEM_CPU_CORES = "cores";
	public final static String SYSTEM_CPU_DESC = "desc";
	public final static String SYSTEM_CPU_SUPPORTED_ABIS = "supportedAbis";

	public final static String SYSTEM_NET = "net";

	public final static String SYSTEM_NET_IPLIST = "ipList";
	public final static String SYSTEM_NET_WIFI = "wifi";
	/**
	 * The wifi and mobile-network keys reuse "available", "connected" and "failover"; only the
	 * constant name tells them apart.
	 */
	public final static String SYSTEM_NET_WIFI_AVAILABLE = "available";
	public final static String SYSTEM_NET_WIFI_CONNECTED = "connected";
	public final static String SYSTEM_NET_WIFI_FAILOVER = "failover";
	public final static String SYSTEM_NET_MOBILENET = "mobileNetwork";
	public final static String SYSTEM_NET_MOBILENET_CARRIERS = "carriers";
	public final static String SYSTEM_NET_MOBILENET_AVAILABLE = "available";
	public final static String SYSTEM_NET_MOBILENET_CONNECTED = "connected";
	public final static String SYSTEM_NET_MOBILENET_CONNECTING = "connecting";
	public final static String SYSTEM_NET_MOBILENET_ROAMING = "roaming";
	public final static String SYSTEM_NET_MOBILENET_FAILOVER = "failover";
	public final static String SYSTEM_NET_AIRPLANE = "airplaneMode";

	public final static String SYSTEM_ORIENTATION = "deviceOrientation";
	public final static String SYSTEM_ORIENTATION_UI = "uiOrientation";

	public final static String SYSTEM_MEMORYUSAGE = "memoryUsage";
	public final static String SYSTEM_MEMORYTOTAL = "memoryTotal";
	public final static String SYSTEM_DISKSPACEFREE = "diskSpaceFree";
	public final static String SYSTEM_DISKSPACETOTAL = "diskSpaceTotal";
	public final static String SYSTEM_SDSPACEFREE = "sdSpaceFree";
	public final static String SYSTEM_SDSPACETOTAL = "sdSpaceTotal";
	public final static String SYSTEM_BATTERY = "battery";
	public final static String SYSTEM_TIMEZONE = "timeZone";

	/** 어플리케이션 */
	public static final String APP = "app";
	public static final String APP_ID = "appId";
	public static final String APP_PLATFORMID = "platformId";
	public static final String APP_VERSION = "version";
	public static final String APP_BUILD = "build";
	public static final String APP_EXTRA = "extra";

	/** 시스템 */
	public static final String MODEL_NAME = "device";

	public static final String SESSION = "session";
	public static final String SESSION_APPSTARTTIME = "appStartTime";
	public static final String SESSION_DEVICEID = "deviceId";
	public static final String SESSION_USERID = "userId";
	public static final String SESSION_LOGINTYPE = "loginType";

	/**
	 * These are compile-time constants built from those above: NET_SYSTEM_DEVICE is "device"
	 * because MODEL_NAME is. Editing SYSTEM, APP_ID, OS_VM_TYPE, MODEL_NAME or SESSION_DEVICEID
	 * changes them too, and classes compiled against the old strings keep them until recompiled.
	 */
	public static final String NET_SYSTEM = SYSTEM;
	public static final String NET_SYSTEM_APPID = APP_ID;
	public static final String NET_SYSTEM_APPVERSION = "appVersion";
	public static final String NET_SYSTEM_APPBUILD = "appBuild";
	public static final String NET_SYSTEM_OSNAME = "osName";
	public static final String NET_SYSTEM_OSVERSION = "osVersion";
	public static final String NET_SYSTEM_VMTYPE = OS_VM_TYPE;
	public static final String NET_SYSTEM_OSLOCALE = "osLocale";
	public static final String NET_SYSTEM_DEVICE = MODEL_NAME;
	public static final String NET_SYSTEM_DEVICEID = SESSION_DEVICEID;
	public static final String NET_SYSTEM_ISWIFIENABLED = "isWifiEnabled";
	public static final String NET_SYSTEM_NETWORKCARRIERS = "networkCarriers";

	/**
	 * Codes run from 0 for MODEL to 28 for TIMEZONE in declaration order, so each code equals
	 * ordinal() only while this order is kept.
	 */
	public enum SYSTEM_INFO_TYPE{
		MODEL(0),
		SYSTEM_OS_NAME(1),
		SYSTEM_OS_VERSION(2),
		SYSTEM_OS_LOCALE(3),
		CPU_ARCH(4),
		CPU_SUPPORTED_ABIS(5),
		CPU_CORES(6),
		CPU_DESC(7),
		NET_IPLIST(8),
		NET_WIFI_AVAILABLE(9),
		NET_WIFI_CONNECTED(10),
		NET_WIFI_FAILOVER(11),
		NET_MOBILE_CARRIERS(12),
		NET_MOBILE_ABAIABLE(13),
		NET_MOBILE_CONNECTED(14),
		NET_MOBILE_CONNECTING(15),
		NET_MOBILE_ROAMING(16),
		NET_MOBILE_FAILOVER(17),
		NET_MOBILE_AIRPLANE(18),
		ORIENTATION_DEVICE(19),
		ORIENTATION_UI(20),
		MEMORY_USAGE(21),
		MEMORY_TOTAL(22),
		DISKSPACE_FREE(23),
		DISKSPACE_TOTAL(24),
		SDSPACE_FREE(25),
		SDSPACE_TOTAL(26),
		BATTERY(27),
		TIMEZONE(28),
		;

		/**
		 * Set only by the constructor; not final, but nothing in the enum reassigns it.
		 */
		private int _value;
		SYSTEM_INFO_TYPE(int v){
			_value = v;
		}
		/**
		 * Scans values() in declaration order for the first code equal to v: Convert(6) gives
		 * CPU_CORES, while any code outside 0 to 28, such as 29 or -1, gives null, which callers
		 * must check.
		 */
		public static SYSTEM_INFO_TYPE Convert(int v){
			SYSTEM_INFO_TYPE result = null;

			for(SYSTEM_INFO_TYPE s: SYSTEM_INFO_TYPE.values()){
				if(s.getValue() == v){
					result = s;
					break;
				}
			}

			return  result;
		}
		public int getValue() {
			return _value;
		}
	}
}
