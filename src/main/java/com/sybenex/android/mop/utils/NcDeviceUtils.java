/*
 * Reads device, app-package and network facts from the Android framework, returning fixed fallback
 * values instead of throwing when a package lookup fails. Network checks treat mobile and WiMAX as
 * one "mobile" category and combine it with Wi-Fi for general availability. Debug mode combines
 * the manifest debuggable flag with the SDK's runtime log switch.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sybenex.android.mop.NcEnvironment;

public class NcDeviceUtils {

    private static final String TAG = "NcDeviceUtils";

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static int getAppVersionCode(Context context) {
        // Stays -1 when the app's own package cannot be looked up.
        int value = -1;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            value = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException : ", e);
        }
        return value;
    }

    public static String getAppVersionName(Context context) {
        // "-" is returned for a null context, a failed lookup, or an empty versionName.
        String value = "-";
        if(context == null) {
            return value;
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (!TextUtils.isEmpty(packageInfo.versionName)) {
                value = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException : ", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception : ", e);
        }
        return value;
    }

    public static String getLibVersion() {
        // The SDK's own version is a constant, independent of the host app's package data.
        return "2.8.2";
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package lookup fails.
        int targetSdkVersion = 0;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return targetSdkVersion;
    }

    public static boolean isAvailableMobileNetwork(Context context) {
        boolean state = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Counts the device as on a mobile network when the mobile connection is up or when a
        // WiMAX connection is up.
        state = (info != null && info.isConnected()) || isAvailableWibroNetwork(context);

        return state;
    }

    public static boolean isAvailableNetwork(Context context) {
        return isAvailableMobileNetwork(context) || isAvailableWifiNetwork(context);
    }

    public static boolean isAvailableWibroNetwork(Context context) {
        boolean state = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        try {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            // If the device reports no WiMAX NetworkInfo, calling isConnected() on null throws and
            // is caught here, so state stays false.
            state = info.isConnected();
        } catch (Exception e) {
            Log.w(TAG, "Exception : ConnectivityManager.TYPE_WIMAX is not support.");
        }

        return state;
    }

    public static boolean isAvailableWifiNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isDebugMode(Context context) {
        // Debug mode is true if the manifest is debuggable, even when runtime logging is off.
        return isManifestDebuggable(context) || NcEnvironment.get().getCurrentEnableLog();
    }

    public static boolean isManifestDebuggable(Context context) {
        boolean isDebug = false;
        // FLAG_DEBUGGABLE is one bit in the flags mask, so it is tested with a bitwise AND against
        // zero.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isDebug = true;
        }
        return isDebug;
    }
}
