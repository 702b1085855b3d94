/*
 * Static helpers used across the SDK: they build and encode URL query strings, clear WebView
 * cookies, format and parse dates and durations, read device and network identity (country, IP and
 * MAC address, operator, a persisted device GUID), convert maps, lists and bundles to JSON, mask
 * strings, compute hex hashes, and open the store page or NcActivity. The class keeps no mutable
 * fields; the device GUID is cached through NcPreference, and the user-agent strings are assembled
 * from NcPlatformSdk values. The synchronized date helpers lock on the class, yet each call still
 * builds its own SimpleDateFormat.
 */
package com.sybenex.android.mop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sybenex.android.mop.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Log tag shared by every LogUtils and Log call in this class.
     */
    private static final String TAG = "Utils";

    /**
     * Percent-encodes src as UTF-8 form data, so "a b&c" becomes "a+b%26c"; it returns null only
     * if the charset lookup fails.
     */
    public static String UrlEncode(String src) {
        String encodedUrlString;
        try {
            encodedUrlString = URLEncoder.encode(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UrlEncode UnsupportedEncodingException : ", e);
            encodedUrlString = null;
        }
        return encodedUrlString;
    }

    public static String addParameterToUrl(String url, Map<String, String> param) {
        // mapToJson never returns null, so a null or empty map reaches the JSONObject overload as
        // an empty object and the url comes back unchanged.
        return addParameterToUrl(url, mapToJson(param));
    }

    /**
     * Appends each JSON entry as key=value, with only the value URL-encoded; a null or empty param
     * returns url as given.
     */
    public static String addParameterToUrl(String url, JSONObject param) {
        if (param != null && param.length() != 0) {
            StringBuffer sb =  new StringBuffer(url);
            Uri uri = Uri.parse(url);
            if (uri.getQuery() == null) {
                sb.append("?");
            } else {
                char lastCharacter = sb.toString().charAt(sb.toString().length() - 1);
                if (lastCharacter != '&' && lastCharacter != '?') {
                    sb.append("&");
                }
            }

            int itemCount = 0;
            int totalItems = param.length();
            Iterator<String> iters = param.keys();
            while (iters.hasNext()) {
                String key = iters.next();
                try {
                    sb.append(key);
                    sb.append("=");
                    sb.append(URLEncoder.encode(param.optString(key), "UTF-8"));
                    // itemCount is compared with the total so that "&" separates entries and none
                    // trails after the last one.
                    if (itemCount < totalItems - 1) {
                        sb.append("&");
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
                }
                itemCount++;
            }
            url = sb.toString();
        }
        return url;
    }

    public static void clearCookiesForDomain(String domain) {
        // Syncs the cookie store before reading it, so the cookie string reflects what the WebView
        // currently holds.
        CookieSyncManager.createInstance(NcPlatformSdk.getApplicationContext()).sync();
        final CookieManager cookieManager = CookieManager.getInstance();
        final String cookieString = cookieManager.getCookie(domain);

        if (cookieString == null) {
            return;
        }

        // The header form is "n1=v1; n2=v2". Splitting on ";" and then "=" isolates each name,
        // which is trimmed of the space left after the semicolon.
        final String[] cookies = cookieString.split(";");
        for (String cookie : cookies) {
            final String[] cookieParts = cookie.split("=");
            if (cookieParts.length > 0) {
                // Rewriting each cookie with an empty value and an expiry in the past marks it
                // expired; removeExpiredCookie then purges these cookies from the store.
                final String newCookie = cookieParts[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                cookieManager.setCookie(domain, newCookie);
            }
        }

        cookieManager.removeExpiredCookie();
    }

    /**
     * Treats amount as a whole number in millionths of a currency unit and formats it with the
     * code's symbol in the default locale. amount must parse as a long, or parseLong throws
     * NumberFormatException.
     */
    public static String convertCurrencySymbolWithAmount(String currencyCode, String amount) {
        BigDecimal money = new BigDecimal(amount);
        BigDecimal percent = new BigDecimal(String.valueOf(1000000));
        BigDecimal moneyInMillions;

        // An exact multiple of one million divides to a scale-0 value, so "3000000" becomes 3 and
        // prints with no fraction digits. Other values get two decimals, rounded away from zero by
        // rounding mode 0 (ROUND_UP): "2500000" gives 2.50 and "1234567" gives 1.24.
        if (Long.parseLong(amount) % 1000000 == 0) {
            moneyInMillions = money.divide(percent, 0);
        } else {
            moneyInMillions = money.divide(percent, 2, 0);
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());

        Currency usCurrency = Currency.getInstance(currencyCode);
        formatter.setCurrency(usCurrency);
        // The minimum fraction digits follow the result's scale, so 2.50 keeps its trailing zero
        // while 3 prints without decimals.
        formatter.setMinimumFractionDigits(moneyInMillions.scale());

        return formatter.format(moneyInMillions);
    }

    /**
     * Formats date with pattern in the default locale and time zone; a new SimpleDateFormat is
     * built on each call.
     */
    public static synchronized String convertDateFormat(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Parses an HTTP-style date such as "Mon, 05 Jan ... GMT". Locale.US lets the English day and
     * month names parse whatever the device locale is. On a parse failure the error is logged and
     * null is returned.
     */
    public static synchronized Date convertRFC1123ToDate(String dateString) {
        Date date = null;
        String pattern = "EEE, dd MMM yyyy HH:mm:ss zzz";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);

        try {
            date = format.parse(dateString);
        } catch (Exception e) {
            LogUtils.e(TAG, "convertRFC1123ToDate Exception : ", e);
        }
        return date;
    }

    /**
     * Parses with the caller's pattern in the default locale; a string that does not match gives
     * null instead of throwing.
     */
    public static synchronized Date convertStringToDate(String dateString, String pattern) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            date = format.parse(dateString);
        } catch (Exception e) {
            LogUtils.e(TAG, "convertStringToDate Exception : ", e);
        }
        return date;
    }

    /**
     * Expects ISO-like text with milliseconds and a numeric offset such as +0000 (the Z pattern
     * letter). The GMT zone applies only where the text carries no zone, and a parse failure gives
     * null.
     */
    public static synchronized Date convertUtcToDate(String dateString) {
        Date date = null;
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = format.parse(dateString);
        } catch (Exception e) {
            LogUtils.e(TAG, "convertUtcToDate Exception : ", e);
        }
        return date;
    }

    /**
     * applyDimension scales dp by the display density, and the cast truncates: 10dp at density
     * 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Splits milliseconds into hours, plus the minutes and seconds left after whole hours and
     * minutes. For example, 3725000 ms gives "01:02:05". Hours are not wrapped at 24 and can run
     * past two digits, so 360000000 ms gives "100:00:00".
     */
    public static String formatDuration(long milliseconds) {
        StringBuilder formattedDate = new StringBuilder();
        long second = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds));
        long minute = TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds));
        long hour = TimeUnit.MILLISECONDS.toHours(milliseconds);

        formattedDate.append(hour == 0 ? "00" : hour < 10 ? String.valueOf("0" + hour) : String.valueOf(hour))
                .append(":")
                .append(minute == 0 ? "00" : minute < 10 ? String.valueOf("0" + minute) : String.valueOf(minute))
                .append(":")
                .append(second == 0 ? "00" : second < 10 ? String.valueOf("0" + second) : String.valueOf(second));

        return formattedDate.toString();
    }

    public static String getCountryCode(Context context) {
        if (context == null) {
            return null;
        }

        String isoCountryCode = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int simState = telephonyManager.getSimState();
                // The network country is read only when a SIM is present and its state is known;
                // otherwise the locale fallback below supplies the value.
                if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                    isoCountryCode = telephonyManager.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getCountryCode Exception : ", e);
        }

        try {
            // Falls back to the system locale's country when telephony gave nothing or threw. The
            // result is upper-cased, so "kr" becomes "KR", and an empty locale country stays "".
            if (TextUtils.isEmpty(isoCountryCode)) {
                isoCountryCode = Resources.getSystem().getConfiguration().locale.getCountry();
            }
            isoCountryCode = isoCountryCode.toUpperCase();
        } catch (Exception e) {
            LogUtils.e(TAG, "getCountryCode Exception : ", e);
        }

        return isoCountryCode;
    }

    public static String getCustomUserAgent() {
        // Locale values are defaults only. If reading the SDK language throws, both defaults
        // remain; if only the country call throws, the SDK language is kept with the locale
        // country.
        String language = Locale.getDefault().getLanguage().toString();
        String country = Locale.getDefault().getCountry().toString();
        try {
            language = NcPlatformSdk.getLanguageCodeInternal();
            country = NcPlatformSdk.getCountryCodeInternal();
        } catch (Exception e) {
            LogUtils.e(TAG, "getCustomUserAgent Exception : ", e);
        }
        // Produces "NCMop/<sdk version> (<app id>/<app version>; <device model>; <language>;
        // <country>)".
        return new StringBuffer().append("NCMop/")
                .append(NcPlatformSdk.getSdkVersionInternal())
                .append(" (")
                .append(NcPlatformSdk.getAppIdInternal())
                .append("/")
                .append(NcPlatformSdk.getAppVersionInternal())
                .append("; ")
                .append(Build.MODEL)
                .append("; ")
                .append(language)
                .append("; ")
                .append(country)
                .append(")").toString();
    }

    /**
     * Prefixes the WebView's own user agent and a space when settings are available, so the
     * WebView identity is preserved; otherwise only the custom agent is returned.
     */
    public static String getCustomUserAgentForWebView(WebView webView) {
        StringBuffer customUserAgent = new StringBuffer();
        if (webView != null && webView.getSettings() != null) {
            customUserAgent.append(webView.getSettings().getUserAgentString());
            customUserAgent.append(" ");
        }

        return customUserAgent.append(Utils.getCustomUserAgent()).toString();
    }

    /**
     * Returns the GUID stored in NcPreference when one exists. Otherwise it derives a name-based
     * UUID (UUID version 3) from ANDROID_ID, stores it and returns it, so later calls return the
     * same value.
     */
    public static String getDeviceGuid(Context context) {
        String guid = NcPreference.getDeviceId();
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }
        String serial = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // When ANDROID_ID equals this fixed value, a random 64-bit hex string replaces it. The
            // resulting GUID then cannot be recomputed, which is why persisting it matters.
            if ("9774d56d682e549c".equals(androidId)) {
                final SecureRandom random = new SecureRandom();
                serial = new BigInteger(64, random).toString(16);
            } else {
                serial = androidId;
            }

            guid = UUID.nameUUIDFromBytes(serial.getBytes("utf8")).toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A last-resort random UUID covers a failed UTF-8 encoding, so a non-empty id is always
        // stored.
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
        }

        NcPreference.putDeviceId(guid);
        return guid;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Fixed pattern with Locale.US, so digits and separators do not vary with the device locale;
     * the time zone is still the device default.
     */
    public static String getFullDateTime(long milliseconds) {
        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        return getFullDateTimeForDateFormat(milliseconds, pattern, Locale.US);
    }

    public static String getFullDateTimeForDateFormat(long milliseconds, String pattern) {
        return getFullDateTimeForDateFormat(milliseconds, pattern, null);
    }

    /**
     * A null locale means the default locale, which is how the two-argument overload behaves.
     */
    public static synchronized String getFullDateTimeForDateFormat(long milliseconds, String pattern, Locale locale) {
        SimpleDateFormat simpleDateFormat;
        if (locale == null) {
            simpleDateFormat = new SimpleDateFormat(pattern);
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern, locale);
        }
        Date date = new Date(milliseconds);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns the name of the first account of type "com.google" that AccountManager reports, or
     * null when there is none.
     */
    public static String getGoogleAccount(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");

        if (accounts != null && accounts.length != 0) {
            return accounts[0].name;
        }
        return null;
    }

    public static String getHost(String url) {
        String host = null;
        try {
            URL srcURL = new URL(url);
            host = srcURL.getHost();
        } catch (MalformedURLException e) {
            LogUtils.d(TAG, "getHost Exception : %s", e.getMessage());
        }

        return host;
    }

    /**
     * A connected Wi-Fi network takes precedence, and its int address is formatted as dotted IPv4.
     * Otherwise an available mobile network falls through to the interface scan. Any exception,
     * including a null NetworkInfo on a device without that radio, yields null.
     */
    public static String getIpAddress(Context context) {
        if (context == null) {
            return null;
        }

        String ipAddress = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfoWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoCellular = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (networkInfoWiFi.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                ipAddress = Formatter.formatIpAddress(ip);
            } else if (networkInfoCellular.isAvailable()) {
                ipAddress = Utils.getLocalIpAddress();
            }
        } catch (Exception e) {
            ipAddress = null;
            LogUtils.e(TAG, "getIpAddress Exception : ", e);
        }

        return ipAddress;
    }

    /**
     * Maps, lists, JSONObject, JSONArray and Bundle values are serialized as JSON text before the
     * quote replacement; any other object becomes String.valueOf(object), and null stays null.
     */
    public static String getJsonEscapedString(Object object) {
        if (object == null) {
            return null;
        }

        if (object instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) object;
            JSONObject json = new JSONObject(map);
            return json.toString().replaceAll("\"", "\\\"");
        } else if (object instanceof List) {
            List<?> list = (List<?>) object;
            JSONArray json = new JSONArray(list);
            return json.toString().replaceAll("\"", "\\\"");
        } else if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            return json.toString().replaceAll("\"", "\\\"");
        } else if (object instanceof JSONArray) {
            JSONArray json = (JSONArray) object;
            return json.toString().replaceAll("\"", "\\\"");
        } else if (object instanceof Bundle) {
            JSONObject json = new JSONObject();
            Bundle bundle = (Bundle) object;
            // Bundle entries are copied one by one, and an entry JSONObject.put rejects is left
            // out instead of failing the whole conversion.
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    /* don't care */
                }
            }
            return json.toString().replaceAll("\"", "\\\"");
        } else {
            return String.valueOf(object);
        }
    }

    /**
     * Returns the first non-loopback IPv4 address, in enumeration order, across all interfaces;
     * IPv6 addresses are skipped. It gives null when none is found or enumeration throws
     * SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String ipAddress = inetAddress.getHostAddress();
                            LogUtils.i(TAG, "ipv4 = " + ipAddress);
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.i(TAG, "SocketException : ", e);
        }
        return null;
    }

    public static String getMacAddress(Context context, boolean shouldIncludeColon) {
        String macAddress = null;
        // Before Android M the address comes from WifiInfo; from M on it is read from the wlan0 or
        // eth0 interface's hardware address. The pattern is case-insensitive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiMan == null) {
                    return null;
                }
                WifiInfo wifiData = wifiMan.getConnectionInfo();
                if (wifiData == null) {
                    return null;
                }
                macAddress = wifiData.getMacAddress().toLowerCase();
            } catch (Exception e) {
                LogUtils.e(TAG, "getMacAddress WifiManager Exception : ", e);
            }
        } else {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                // The loop does not stop at a match, so when both interfaces exist the last one
                // listed wins. A matching interface with no hardware address makes the whole
                // method return null at once.
                for (NetworkInterface intf : interfaces) {
                    if (intf.getName().matches("(?i)wlan0|eth0")) {
                        byte[] macBytes = intf.getHardwareAddress();
                        if (macBytes == null) {
                            return null;
                        }
                        StringBuilder macAddr = new StringBuilder();
                        for (int idx = 0; idx < macBytes.length; idx++) {
                            // %02X prints each byte as two unsigned hex digits. Bytes AA BB CC 01
                            // 02 03 build "AA:BB:CC:01:02:03:"; the trailing colon is removed, and
                            // the result is lower-cased.
                            macAddr.append(String.format("%02X:", macBytes[idx]));
                        }
                        if (macAddr.length() > 0) {
                            macAddr.deleteCharAt(macAddr.length() - 1);
                        }
                        macAddress = macAddr.toString().toLowerCase();
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getMacAddress Exception : ", e);
            }
        }

        // Without colons, every non-alphanumeric character is stripped, so "aa:bb:cc:01:02:03"
        // becomes "aabbcc010203".
        if (!shouldIncludeColon && macAddress != null) {
            macAddress = macAddress.replaceAll("[^a-zA-Z0-9]", "");
        }

        LogUtils.d(TAG, "getMacAddress result : %s", macAddress);
        return macAddress;
    }

    /**
     * Reads a <meta-data> value from this app's manifest. Any type is turned into text with
     * String.valueOf, so an integer value 5 returns "5"; a missing key or a missing metaData
     * bundle returns null.
     */
    public static String getMetaDataFromManifest(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData == null) {
                return null;
            }

            Object obj = ai.metaData.get(key);

            if (obj != null) {
                return String.valueOf(obj);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return null;
    }

    /**
     * A URL with no extension is typed "application/octet-stream". An extension MimeTypeMap does
     * not know yields null, not the default.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            type = "application/octet-stream";
        }
        return type;
    }

    public static String getNetworkOperatorName(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "Context cannot not be null.");
            return null;
        }

        String operatorName = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            operatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e(TAG, "getNetworkOperatorName Exception : ", e);
        }

        // The operator name is trimmed of surrounding whitespace; null from the context check or
        // an exception stays null.
        if (operatorName != null) {
            operatorName = operatorName.trim();
        }
        return operatorName;
    }

    /**
     * Each nextInt adds one to eight hex digits, because toHexString drops leading zeros, until
     * there are at least numchars; the excess is cut off. A count of 0 gives "", and a negative
     * count makes substring throw.
     */
    public static String getRandomHexString(int numchars) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();

        while (sb.length() < numchars) {
            sb.append(Integer.toHexString(r.nextInt()));
        }
        return sb.toString().substring(0, numchars).toLowerCase();
    }

    /**
     * loadInBackground runs the query on the calling thread. The DATA column of the first row is
     * returned. An empty cursor or a missing column throws inside the try and gives null, and the
     * cursor is closed in every case.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        CursorLoader cursorLoader = new CursorLoader(context, uri, null, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            } catch (Exception e) {
                LogUtils.e(TAG, "Cursor Exception: ", e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Starts from true, so an exception or no match reports the app as in the background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // On API levels above 20, the app is foreground when any process marked
            // IMPORTANCE_FOREGROUND lists this package. Older levels compare the top activity of
            // the most recent task.
            if (Build.VERSION.SDK_INT > 20) {
                for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : appProcess.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isAppIsInBackground Exception", e);
        }

        return isInBackground;
    }

    /**
     * Null or empty input is rejected before the platform email pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Puts delimiter between elements only, so {"a","b"} with "," gives "a,b". An empty array
     * gives "", and null elements appear as "null".
     */
    public static String joinStringArray(String[] array, String delimiter) {
        String result = null;
        if (array == null) {
            return null;
        }

        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0, j = array.length; i < j; i++) {
                builder.append(array[i]);
                if (i < j - 1) {
                    builder.append(delimiter);
                }
            }
            result = builder.toString();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * A null list gives an empty array rather than null, so callers can serialize the result
     * directly.
     */
    public static JSONArray listToJson(List<String> list) {
        JSONArray jsonArray = new JSONArray();

        if (list == null) {
            return jsonArray;
        }

        for (String item : list) {
            jsonArray.put(item);
        }

        return jsonArray;
    }

    /**
     * Keys are read as Strings, so the map's keys must be Strings. A value that JSONObject.put
     * rejects is printed and skipped, and a null map gives an empty object.
     */
    public static JSONObject mapToJson(Map map) {
        JSONObject jsonObject = new JSONObject();

        if (map == null) {
            return jsonObject;
        }

        Set<String> key = map.keySet();
        for (String str : key) {
            try {
                jsonObject.put(str, map.get(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Replaces middle characters with '*' based on length: "ab" gives "a*", "abc" gives "a*c",
     * "abcd" gives "a**d", "abcde" gives "a***e", "abcdef" gives "a***ef", and "abcdefg" gives
     * "ab***fg". Strings of length 0 or 1 come back unchanged, and null throws when the
     * StringBuilder is built.
     */
    public static String masking(String text) {
        StringBuilder maskedString = new StringBuilder(text);
        int length = text.length();
        if (length > 1) {
            switch (length) {
                case 2:
                case 3:
                    maskedString.setCharAt(1, '*');
                    break;
                case 4:
                    maskedString.setCharAt(length - 2, '*');
                    maskedString.setCharAt(length - 3, '*');
                    break;
                case 5:
                    maskedString.setCharAt(length - 2, '*');
                    maskedString.setCharAt(length - 3, '*');
                    maskedString.setCharAt(length - 4, '*');
                    break;
                default:
                    maskedString.setCharAt(length - 3, '*');
                    maskedString.setCharAt(length - 4, '*');
                    maskedString.setCharAt(length - 5, '*');
                    break;
            }
        }

        return maskedString.toString();
    }

    public static String maskingEmail(String input) {
        int strPos = input.indexOf('@');
        String ID = input.substring(0, strPos);
        String maskedEmail = input.substring(strPos);
        return masking(ID) + maskedEmail;
    }

    /**
     * Logs in chunks of 300 characters by recursing on the remainder, so a 700-character message
     * is logged as 300, 300 and 100. A null message is logged as the text "null".
     */
    public static void printLongMessage(String longMessage) {
        if (longMessage == null) {
            longMessage = "null";
        }

        final int MAX_LIMIT = 300;
        if (longMessage.length() > MAX_LIMIT) {
            LogUtils.d(TAG, longMessage.substring(0, MAX_LIMIT));
            printLongMessage(longMessage.substring(MAX_LIMIT, longMessage.length()));
        } else {
            LogUtils.d(TAG, longMessage);
        }
    }

    public static void removeAllCookies() {
        try {
            CookieSyncManager.createInstance(NcPlatformSdk.getApplicationContext()).sync();
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * Uses the calling activity's own package as the store listing to open.
     */
    public static void showAppStore(Activity activity) {
        showAppStore(activity, activity.getPackageName());
    }

    public static void showAppStore(Activity activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        String appStoreUrl = "market://details?id=" + packageName;
        String webPageUrl = "https://play.google.com/store/apps/details?id=" + packageName;

        showAppStoreInternal(activity, appStoreUrl, webPageUrl);
    }

    /**
     * When both URLs are empty, this falls back to the activity's own store page instead of doing
     * nothing.
     */
    public static void showAppStore(Activity activity, String appStoreUrl, String webPageUrl) {
        if (TextUtils.isEmpty(appStoreUrl) && TextUtils.isEmpty(webPageUrl)) {
            showAppStore(activity);
        } else {
            showAppStoreInternal(activity, appStoreUrl, webPageUrl);
        }
    }

    private static void showAppStoreInternal(Activity activity, String appStoreUrl, String webPageUrl) {
        if (TextUtils.isEmpty(appStoreUrl) && TextUtils.isEmpty(webPageUrl)) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK starts the store or browser in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The market URL is tried first. If startActivity throws, for example when no app
            // handles it, the catch retries with the web URL; failures there are only logged.
            if (!TextUtils.isEmpty(appStoreUrl)) {
                intent.setData(Uri.parse(appStoreUrl));
                activity.startActivity(intent);
            } else {
                intent.setData(Uri.parse(webPageUrl));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                intent.setData(Uri.parse(webPageUrl));
                activity.startActivity(intent);
            } catch (Exception e2) {
                LogUtils.e(TAG, "Exception ", e2);
            }
        }
    }

    public static <T extends Fragment> void startNcActivity(Activity activity, Class<T> cls) {
        startNcActivity(activity, cls, null);
    }

    /**
     * Launches NcActivity carrying the fragment's class name and, when supplied, a data bundle as
     * extras.
     */
    public static <T extends Fragment> void startNcActivity(Activity activity, Class<T> cls, Bundle bundle) {
        Intent intent = new Intent(activity, NcActivity.class);
        intent.putExtra("extra_fragment_name", cls.getName());

        if (bundle != null) {
            intent.putExtra("extra_fragment_data", bundle);
        }

        activity.startActivity(intent);
        // Passing 0 for both transition animations makes the activity switch without animation.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Signs data, encoded as ASCII, with an HMAC-SHA256 key made from secretKey's UTF-8 bytes, and
     * returns the 32-byte MAC as 64 lowercase hex characters. It gives null when encoding, key or
     * algorithm setup fails.
     */
    public static String toHmacSHA256(String data, String secretKey) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256");
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(signingKey);

            byte[] signedBytes = instance.doFinal(data.getBytes("ASCII"));
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < signedBytes.length; i++) {
                // Masking with 0xFF treats each byte as unsigned, and a single hex digit gets a
                // leading '0', so byte 0x0a is written "0a".
                String hex = Integer.toHexString(0xFF & signedBytes[i]);
                if (hex.length() == 1) {
                    buf.append('0');
                }
                buf.append(hex);
            }

            return buf.toString().toLowerCase();

        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException", e);
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "InvalidKeyException", e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "NoSuchAlgorithmException", e);
        }
        return null;
    }

    /**
     * Hashes the string's default-charset bytes and returns the 16-byte digest as 32 lowercase hex
     * characters. A null input throws NullPointerException, which is caught, so null is returned.
     */
    public static String toMD5(String string) {
        String md5 = null;

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 256 to the unsigned byte forces three hex digits (0x100 to 0x1ff), and
                // dropping the first keeps a two-digit value: 0x0a becomes 266, "10a", then "0a".
                String shaHex = Integer.toString((messageDigest[i] & 0xff) + 256, 16);
                hexString.append(shaHex.substring(1));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Same hex encoding as toMD5, over a SHA-256 digest, giving 64 lowercase hex characters; null
     * input also returns null.
     */
    public static String toSHA256(String string) {
        String SHA256 = null;

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String shaHex = Integer.toString((messageDigest[i] & 0xff) + 256, 16);
                hexString.append(shaHex.substring(1));
            }
            SHA256 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return SHA256;
    }
}
