/*
 * Reads device network details and build properties. It finds the first non-loopback IPv4 or IPv6
 * address across network interfaces. It builds a lowercase colon-separated MAC from the `wlan0`
 * interface on Android M and later, or from the Wi-Fi connection info before that. It also flags
 * emulators by matching fixed build strings. Errors are caught, and the affected lookup returns
 * null.
 */
package com.sybenex.sdk.community.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Selector values for `getLocalIpAddress`; any other value matches no address, and the method
     * returns null.
     */
    public static final int INET4ADDRESS = 1;
    public static final int INET6ADDRESS = 2;

    // IP
    public static String getLocalIpAddress(int type) {
        // Returns the first non-loopback address of the requested family in interface enumeration
        // order. It returns null when none exists or when listing interfaces throws
        // `SocketException`.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        switch (type) {
                            case INET6ADDRESS:
                                if (inetAddress instanceof Inet6Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                break;

                            case INET4ADDRESS:
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                break;
                        }
                    }
                }
            }
        } catch (SocketException se) {
            CLog.e(TAG, "SocketException");
        }
        return null;
    }

    public static String getMacAddress(Context context) {
        String mac = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaceList) {
                    // The name match ignores case, and the loop keeps going, so a later matching
                    // interface would overwrite `mac`.
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes == null) {
                            // A matching interface without a hardware address returns null at
                            // once, skipping the log line below.
                            return null;
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits followed by a colon. For
                            // example, bytes `{0x0A, 0xFF}` give `"0A:FF:"`, then `"0A:FF"` after
                            // the trailing colon is dropped, and finally `"0a:ff"`.
                            res1.append(String.format("%02X:", b));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        mac = res1.toString().toLowerCase();
                    }
                }
            } catch (Exception ignore) {
            }
        } else {
            try {
                // Below Android M the address comes from the current Wi-Fi connection info. Any
                // exception, including a null MAC string, leaves `mac` null.
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (manager == null) {
                    return null;
                }

                WifiInfo wifiInfo = manager.getConnectionInfo();
                if (wifiInfo == null) {
                    return null;
                }

                mac = wifiInfo.getMacAddress().toLowerCase();
            } catch (Exception ignore) {
            }
        }

        // The value is logged even when it is null.
        CLog.d(TAG, String.format("Mac Address: %s", mac));
        return mac;
    }

    public static boolean isEmulator() {
        // Returns true as soon as any single build-string check matches; only the host comparison
        // ignores case.
        return Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("taimen") // for pixel2 xl
                || (Build.HOST.equalsIgnoreCase("se.infra"));
    }
}
