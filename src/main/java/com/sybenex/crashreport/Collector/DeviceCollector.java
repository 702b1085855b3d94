/*
 * Gathers a crash-time device snapshot as JSON: CPU, network, UI orientation, memory and disk
 * figures, battery level and time zone offset. The constructor looks up the system services once
 * and also captures the active network, the carrier name, the memory info and the StatFs handles
 * for internal and external storage. GetDeviceInfo is the entry point. It refreshes the isWifi and
 * isMobile flags first, then calls the CPU and network builders. The network builders read those
 * flags, so they give meaningful values only after GetDeviceInfo has set them. Network and memory
 * details come from the construction-time snapshot unless a method queries the service again.
 */
package com.sybenex.crashreport.Collector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 단말기 관련 정보를 수집하는 클래스
 */
public class DeviceCollector {
	/**
	 * Written only by GetDeviceInfo and read by the WIFI and MOBILE network builders; both stay
	 * false until GetDeviceInfo runs.
	 */
	private boolean isWifi, isMobile;

	private WifiManager wifiManager;

	private TelephonyManager telephonyManager;

	private ConnectivityManager connectivityManager;

	/**
	 * Assigned only in the constructor, so the connected and type checks below describe the
	 * network as it was when this collector was built.
	 */
	private NetworkInfo activeNetworkInfo;

	/**
	 * The constructor adds at most one entry: the operator name, or a single space when the name
	 * is empty or the lookup throws.
	 */
	private List<String> carrierList;

	/**
	 * Filled once in the constructor; if the activity service is unavailable its fields keep their
	 * zero defaults.
	 */
	private ActivityManager.MemoryInfo memoryInfo;

	/**
	 * Disk statistics for the data directory, read by getMemorySize and getMemorySizeString for
	 * the DISKSPACE cases.
	 */
	private StatFs statFs;

	/**
	 * Same as statFs but for external storage, used by the SDSPACE cases.
	 */
	private StatFs statFsExternal;

	private Context appContext; 

	/**
	 * With a null context the constructor returns at once and leaves every field unset, so
	 * GetDeviceInfo later returns null because wifiManager is null.
	 */
	public DeviceCollector(Context context) {
		if (context == null) return;
		appContext = context;

		wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without a connectivity service activeNetworkInfo stays null, and every connected check
		// below then reports false.
		if (connectivityManager != null)
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

		carrierList = new ArrayList<String>();
		try {
			if (telephonyManager != null) {
				String carrier = telephonyManager.getNetworkOperatorName();

				// A blank name becomes one space, so the carriers array never holds an empty
				// string from this path.
				if (carrier == null || carrier.isEmpty())
					carrier = " ";

				carrierList.add(carrier);
			}
		} catch (Exception e) {
			e.printStackTrace();
			carrierList.add(" ");
		}

		memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null)
			am.getMemoryInfo(memoryInfo);


		// A StatFs is built only for a non-null directory; otherwise the matching field stays
		// null.
		File folder = Environment.getDataDirectory();

		if (folder != null) {
			statFs = new StatFs(folder.getPath());
		}

		folder = Environment.getExternalStorageDirectory();

		if (folder != null) {
			statFsExternal = new StatFs(folder.getPath());
		}
	}

	/**
	 * Reads /proc/cpuinfo whole and adds a newline after each line. If the file is absent the
	 * result is an empty string; if a read fails partway, the lines read so far are returned.
	 */
	private String getCpuDesc() {
		StringBuffer cpuInfo = new StringBuffer();

		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(
						new FileReader(new File("/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					cpuInfo.append(aLine + '\n');
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return cpuInfo.toString();
	}

	/**
	 * carrier list 반환
	 */
	public List<String> GetCarriers() {
		if (carrierList == null) {
			carrierList = new ArrayList<String>();
		}
		// Queries the operator name again only when the list is still empty, which after
		// construction happens when no telephony service was found.
		if (carrierList.size() == 0) {
			try {
				String carrier = telephonyManager.getNetworkOperatorName();

				if (carrier == null || carrier == "")
					carrier = "";

				carrierList.add(carrier);
			} catch (Exception e) {
				e.printStackTrace();
				carrierList.add(" ");
			}
		}

		return carrierList;
	}

	/**
	 * cpu, net, uiOrientation, memoryUsage, memoryTotal, diskSpaceFree, diskSpaceTotal, battery, timezone<br>
	 * 정보 수집 실패 시 null 반환
	 */
	public JSONObject GetDeviceInfo(NCCRCollector.CRASHDATA_TYPE crashType, boolean addIPList) {


		// Both services are required. Returning null here looks the same to callers as a JSON
		// failure further down.
		if (wifiManager == null || connectivityManager == null) {
			return null;
		}


		boolean device_isWifi, device_isMobile;

		// check WIFI availability
		device_isWifi = wifiManager.isWifiEnabled();
		// Stored for the network builders that this method calls next; WiFi counts as available
		// when the radio is enabled, whether or not it is connected.
		isWifi = device_isWifi;

		// On API 23 and later, cellular transport is checked on the live active network. Older
		// releases fall back to the type held in the constructor snapshot.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network nw = connectivityManager.getActiveNetwork();
			NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(nw);
			device_isMobile = nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
		} else {
			device_isMobile = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}

		isMobile = device_isMobile;


		try {

			JSONObject result = new JSONObject();

			result.put("cpu", _collectDeviceInfo_CPU());
			result.put("net", _collectDeviceInfo_NET(addIPList));
			result.put("uiOrientation", getOrientationUI());

			// OOM 인 경우 0 값 넣어줌
			if (crashType != NCCRCollector.CRASHDATA_TYPE.OUTOFMEMORY) {
				// memoryUsage carries availMem, the free memory captured at construction, in
				// bytes.
				result.put("memoryUsage", memoryInfo.availMem);
				result.put("memoryTotal", memoryInfo.totalMem);
				result.put("diskSpaceFree", getMemorySize(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_FREE));
				result.put("diskSpaceTotal", getMemorySize(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_TOTAL));
			} else {
				// For OUTOFMEMORY crashes every figure is written as 0 and the sdSpace keys are
				// added as well; the other branch writes no sdSpace keys.
				result.put("memoryUsage", 0);
				result.put("memoryTotal", 0);
				result.put("diskSpaceFree", 0);
				result.put("diskSpaceTotal", 0);
				result.put("sdSpaceFree", 0);
				result.put("sdSpaceTotal", 0);
			}

			// A fraction, not a percentage: a level of 45 on a scale of 100 gives 0.45.
			result.put("battery", getBattery());
			result.put("timeZone", TimeStampUtil.GetCurTimeZoneOffset());

			return result;
		} catch (JSONException e) {
			NCCRLogManager.e("_collectDeviceInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * WIFI 연결시 연결된 IP LIST 가져옴
	 */
	public List<String> GetIPList() {
		List<String> ipList = new ArrayList<String>();
		int hostIP = wifiManager.getConnectionInfo().getIpAddress();
		ipList.add(String.format("%d.%d.%d.%d",
				(hostIP & 0xff),
				(hostIP >> 8 & 0xff),
				(hostIP >> 16 & 0xff),
				(hostIP >> 24 & 0xff)));

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress inetAddress = addresses.nextElement();
					// Adds every non-loopback IPv4 address from all interfaces; the contains check
					// keeps the WiFi address from appearing twice.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						String ipAddress = inetAddress.getHostAddress().toString();
						if (!ipList.contains(ipAddress)) {
							ipList.add(ipAddress);
						}
					}
				}
			}
		} catch (SocketException e) {
			// When interface enumeration fails, the list still holds the WiFi address added above.
			e.printStackTrace();
		}

		return ipList;
	}

	/**
	 * arch, supportedAbis, cores, desc
	 */
	protected JSONObject _collectDeviceInfo_CPU() {
		try {
			JSONObject result = new JSONObject();
			result.put("arch", System.getProperty("os.arch"));
			// Wraps the ABI list, which holds one entry before Lollipop and the full supported
			// list afterwards.
			result.put("supportedAbis", new JSONArray(_getSupportedAbis()));
			result.put("cores", getNumberOfCores());
			result.put("desc", getCpuDesc());

			return result;
		} catch (JSONException e) {
			NCCRLogManager.e("_collectDeviceInfo_CPU JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @param addIPList
	 * @return
	 * 		ipList, airplaneMode, wifi, mobileNetwork
	 */
	protected JSONObject _collectDeviceInfo_NET(boolean addIPList) {
		try {
			JSONObject result = new JSONObject();

			// When addIPList is false the ipList key is left out entirely rather than written
			// empty.
			if (addIPList)
				result.put("ipList", new JSONArray(GetIPList()));

			result.put("airplaneMode", isAirplaneMode());
			result.put("wifi", _collectDeviceInfo_NET_WIFI());
			result.put("mobileNetwork", _collectDeviceInfo_NET_MOBILE());

			return result;
		} catch (JSONException e) {
			NCCRLogManager.e("_collectDeviceInfo_NET JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * carriers, available, connected, roaming
	 */
	protected JSONObject _collectDeviceInfo_NET_MOBILE() {
		try {
			JSONObject result = new JSONObject();

			result.put("carriers", new JSONArray(carrierList));
			// available repeats the cellular flag from GetDeviceInfo. connected additionally needs
			// the constructor-time network to report a connection.
			result.put("available", isMobile);
			result.put("connected", isMobile && activeNetworkInfo != null && activeNetworkInfo.isConnected());
			result.put("roaming", telephonyManager != null && telephonyManager.isNetworkRoaming());

			return result;
		} catch (JSONException e) {
			NCCRLogManager.e("[ _collectDeviceInfo_NET_MOBILE ] JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * available, connected
	 */
	protected JSONObject _collectDeviceInfo_NET_WIFI() {
		try {
			JSONObject result = new JSONObject();

			result.put("available", isWifi);
			// Connected requires the WiFi radio to be enabled and the construction-time active
			// network to be connected and of type WIFI.
			result.put("connected", isWifi && activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);

			return result;
		} catch (JSONException e) {
			NCCRLogManager.e("[ _collectDeviceInfo_NET_WIFI ] JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}

		return null;
	}

	@SuppressWarnings("deprecation")
	protected List<String> _getSupportedAbis() {
		List<String> supportedAbis = null;

		// Before Lollipop only the single primary ABI is reported.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			supportedAbis = new ArrayList<>();
			supportedAbis.add(Build.CPU_ABI);
		} else {
			supportedAbis = new ArrayList<String>(Arrays.asList(Build.SUPPORTED_ABIS));
		}

		return supportedAbis;
	}

	/**
	 * Divides by 1024 for each unit, inserts thousands separators and, for GB, adds one digit
	 * taken from the MB remainder. For example, 5,000,000,000 bytes becomes 4882812 KB, then 4768
	 * MB, giving "4,768 MB". 15000 MB gives remainder 664/100 = 6 and size 14, so "14.6 GB".
	 */
	protected String convertMemoryString(long size) {
		long multiplier = 1024;
		long remainder = -1;
		String unit = " bytes";
		if (size >= multiplier) {
			size /= multiplier;
			unit = " KB";
			if (size >= multiplier) {
				size /= multiplier;
				unit = " MB";
				// Switches to GB only from 10240 MB upward, so 9000 MB stays "9,000 MB".
				if (size >= (10 * multiplier)) {
					remainder = (size % multiplier) / 100;
					size /= multiplier;
					unit = " GB";
				}
			}
		}
		StringBuilder s = new StringBuilder(Long.toString(size));
		// Inserts a comma every three digits from the right: "4768" gets one at index 1, giving
		// "4,768".
		for (int i = s.length() - 3; i > 0; i -= 3) {
			final char commaChar = ',';
			s.insert(i, commaChar);
		}
		if (remainder != -1) {
			s.append("." + Long.toString(remainder));
		}
		s.append(unit);
		return s.toString();
	}


	/**
	 * battery level
	 */
	protected float getBattery() {
		// Passing a null receiver only returns the sticky battery broadcast; nothing is
		// registered.
		Intent batteryIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
		int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
		// With no sticky intent, both values default to -1 and the quotient is 1.0.
		return level / (float) scale;
	}

	protected long getMemorySize(DefinedField.SYSTEM_INFO_TYPE sysType) {
		long result = 0;

		// Before API 18 only the int getters exist. Casting the block size to long first makes the
		// multiplication happen in long.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			switch (sysType) {
				case DISKSPACE_FREE:
					result = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
					break;
				case DISKSPACE_TOTAL:
					result = (long) statFs.getBlockSize() * statFs.getBlockCount();
					break;
				case SDSPACE_FREE:
					result = (long) statFsExternal.getBlockSize() * statFsExternal.getAvailableBlocks();
					break;
				case SDSPACE_TOTAL:
					result = (long) statFsExternal.getBlockSize() * statFsExternal.getBlockCount();
					break;
				default:
					result = 0;
					break;
			}
		} else {
			switch (sysType) {
				case DISKSPACE_FREE:
					result = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
					break;
				case DISKSPACE_TOTAL:
					result = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
					break;
				case SDSPACE_FREE:
					result = statFsExternal.getBlockSizeLong() * statFsExternal.getAvailableBlocksLong();
					break;
				case SDSPACE_TOTAL:
					result = statFsExternal.getBlockSizeLong() * statFsExternal.getBlockCountLong();
					break;
				default:
					result = 0;
					break;
			}
		}

		return result;
	}


	/**
	 * Selects the same storage figure as getMemorySize but returns it formatted by
	 * convertMemoryString; an unknown type gives "".
	 */
	protected String getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE sysType) {
		long memorySize = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			switch (sysType) {
				case DISKSPACE_FREE:
					memorySize = statFs.getBlockSize() * statFs.getAvailableBlocks();
					break;
				case DISKSPACE_TOTAL:
					memorySize = statFs.getBlockSize() * statFs.getBlockCount();
					break;
				case SDSPACE_FREE:
					memorySize = statFsExternal.getBlockSize() * statFsExternal.getAvailableBlocks();
					break;
				case SDSPACE_TOTAL:
					memorySize = statFsExternal.getBlockSize() * statFsExternal.getBlockCount();
					break;
				default:
					return "";
			}
		} else {
			switch (sysType) {
				case DISKSPACE_FREE:
					memorySize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
					break;
				case DISKSPACE_TOTAL:
					memorySize = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
					break;
				case SDSPACE_FREE:
					memorySize = statFsExternal.getBlockSizeLong() * statFsExternal.getAvailableBlocksLong();
					break;
				case SDSPACE_TOTAL:
					memorySize = statFsExternal.getBlockSizeLong() * statFsExternal.getBlockCountLong();
					break;
				default:
					return "";
			}
		}

		return convertMemoryString(memorySize);
	}

	/**
	 * Counts entries named exactly cpu followed by digits, so cpu0 counts and cpufreq does not.
	 * Any exception, including a null listing, falls back to 1.
	 */
	protected int getNumCoresOldPhones() {
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			class CpuDirFileFilter implements FileFilter {
				public boolean accept(File pathname) {
					return Pattern.matches("cpu[0-9]+", pathname.getName());
				}
			}

			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuDirFileFilter());

			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	protected int getNumberOfCores() {
		// API 17 and later use the runtime's processor count instead of scanning /sys.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Count the cpu entries under /sys on older devices
			return getNumCoresOldPhones();
		} else {
			return Runtime.getRuntime().availableProcessors();
		}
	}

	/**
	 * Maps the current resource configuration's orientation; any value other than portrait or
	 * landscape reports "Undefined".
	 */
	protected String getOrientationDevice() {
		String orientation = "Undefined";
		switch (appContext.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				orientation = "Portrait";
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				orientation = "Landscape";
				break;
		}
		return orientation;
	}

	/**
	 * Same mapping as getOrientationDevice; this is the one GetDeviceInfo writes as uiOrientation.
	 */
	protected String getOrientationUI() {
		String orientation = "Undefined";
		switch (appContext.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				orientation = "Portrait";
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				orientation = "Landscape";
				break;
		}
		return orientation;
	}

	protected boolean isAirplaneMode() {
		int state = 0;

		try {
			// The setting is read from System before API 17 and from Global afterwards. The Global
			// read has no default, so a missing setting throws, is caught, and leaves state at 0,
			// which reports false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				state = Settings.System.getInt(appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			} else {
				state = Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state != 0;
	}

	/**
	 * Combines the live WiFi enabled state with the network info captured at construction.
	 */
	public boolean isWifiConnected(){
		if(wifiManager == null || activeNetworkInfo == null) return false;
		return wifiManager.isWifiEnabled() && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
