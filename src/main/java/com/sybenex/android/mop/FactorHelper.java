/*
 * Gathers device and environment traits as strings, numbers and booleans for callers in this
 * package, through one lazily created shared instance returned by get(). Many readers use the
 * application context from NcPlatformSdk to query Settings, PackageManager, system services or
 * display metrics. Two of them, getFontList and getStructureOfSystemStorage, run a command through
 * executeShellCommand and tokenize the text it returns. getCanvasInfo draws a fixed scene of a
 * rectangle, text and overlapping circles into a bitmap, then turns it into a PNG base64 data-URI
 * string. The instance holds no state of its own, so the getters are independent and can be called
 * in any order.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class FactorHelper {
    /**
     * volatile makes a fully constructed instance visible to other threads once get() assigns it,
     * which the unlocked first check in get() relies on.
     */
    private static volatile FactorHelper instance = null;
    /**
     * Radius 50 makes each circle bitmap 100x100 px, and it also sets the offsets and ring sizes
     * used in getCustomBitamp.
     */
    private static final int CANVAS_INFO_GRAPHIC_RADIUS = 50;

    private FactorHelper() {}

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static FactorHelper get() {
        if (instance == null) {
            synchronized (FactorHelper.class) {
                if (instance == null) {
                    instance = new FactorHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 캔버스 텍스트에 사용할 알파 값을 리턴.
     */
    private int convertAlphaUnit() {
        // Used as the alpha argument of Paint.setARGB, on a 0 (transparent) to 255 (opaque) scale.
        return 51;
    }

    /**
     * 3자리 hex 색상 코드(#rgb)를 6자리(#rrggbb)로 변환하여 리턴.
     */
    private String convertHexCode3to6(String hexCode) {
        // Doubles each digit of a #rgb code, e.g. "#f60" becomes "#ff6600". The result is needed
        // because Color.parseColor accepts #RRGGBB but not #RGB. A string with no match is
        // returned unchanged.
        return hexCode.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "#$1$1$2$2$3$3");
    }

    /**
     * 파라미터로 받은 pt 단위를 px 단위로 변환하여 리턴.
     */
    private float convertPtToPixel(Context context, int pt) {
        // COMPLEX_UNIT_PT scales by the screen's xdpi / 72, e.g. 11 pt at 320 dpi gives about 48.9
        // px, so the same pt value yields different pixel sizes on different devices.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, context.getResources().getDisplayMetrics());
    }

    /**
     * 쉘 명령을 실행하고 표준 출력 결과를 리턴하는 메소드
     * 
     * @param command
     *            : 실행할 명령
     * @return 표준 출력 결과 (각 줄은 '\n'으로 구분)
     */
    private static String executeShellCommand(String command) {
        // Returns "" when exec fails, and whatever was read so far when waiting is interrupted.
        // Each output line keeps a trailing '\n' so callers can split it again by lines or
        // whitespace.
        String rawString = "";
        StringBuilder temp = new StringBuilder();
        BufferedReader reader = null;
        Process process = null;

        try {
            // Runtime.exec(String) splits the command on whitespace and starts the program
            // directly, with no shell, so pipes or redirects in the string would not work.
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            while ((rawString = reader.readLine()) != null) {
                temp.append(rawString).append('\n');
            }

            reader.close();
            // Output is read to the end before waitFor, so the child cannot block on a full output
            // pipe while this thread waits for it to exit.
            process.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (process != null) {
                // destroy in finally ends the child even when reading failed midway, so no process
                // is left running.
                process.destroy();
            }
        }

        return temp.toString();
    }

    /**
     * 지정한 색상으로 채워진 원을 그린 비트맵을 리턴.
     */
    private Bitmap getCircleBitmap(int colorToPaint) {
        // A 100x100 ARGB bitmap leaves the corners outside the circle transparent, which matters
        // when it is later drawn with DARKEN.
        Bitmap circle = Bitmap.createBitmap(CANVAS_INFO_GRAPHIC_RADIUS * 2, CANVAS_INFO_GRAPHIC_RADIUS * 2, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circle);
        circleCanvas.drawColor(Color.TRANSPARENT);

        //create a new paint with default settings
        Paint paint = new Paint();
        paint.setColor(colorToPaint);

        // First, create a mask (circle).
        Path mask = new Path();
        // Centre (50,50) and radius 50 make the circle touch all four edges of the bitmap.
        mask.addCircle(CANVAS_INFO_GRAPHIC_RADIUS, CANVAS_INFO_GRAPHIC_RADIUS, CANVAS_INFO_GRAPHIC_RADIUS, Path.Direction.CCW);

        // Next, draw the 'masked' area
        circleCanvas.drawPath(mask, paint);

        return circle;
    }

    // 캔버스 fingerprint용 그림(사각형, 텍스트, 겹친 원)을 그린 비트맵을 리턴
    private Bitmap getCustomBitamp() {

        // The canvas is 2000x200 px, but the shapes drawn here stay within about the first 190 px
        // across and 150 px down. Only the text can reach further right.
        Bitmap rawBm = Bitmap.createBitmap(2 * 1000, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rawBm);
        // create a rectangular region for the rectangle to be drawn in
        Paint p = new Paint();
        p.setColor(Color.parseColor(convertHexCode3to6("#f60")));
        float x1 = 1;
        float y1 = 1;
        float x2 = x1 + 62;
        float y2 = y1 + 20;
        // With x1=1, y1=1, x2=63 and y2=21, the rectangle spans x 125 to 186 and y 1 to 20.
        canvas.drawRect(x1 + 124, y1, x2 + 124 - 1, y2 - 1, p);

        // draw the text strings
        p.setColor(Color.parseColor(convertHexCode3to6("#069")));
        // The text size comes from points, so the rendered glyphs, and therefore the PNG bytes,
        // vary with screen density as well as with the font renderer.
        float fontSize = convertPtToPixel(NcPlatformSdk.getApplicationContext(), 11);
        p.setTextSize(fontSize);
        canvas.drawText("Cwm fjordbank glyphs vext quiz, \uD83D\uDE03", 2, 15, p);
        // setARGB replaces the whole colour, alpha included, so the second text line is drawn
        // partly transparent over whatever lies beneath it.
        p.setARGB(convertAlphaUnit(), 0x66, 0xCC, 0); // 알파 값 설정
        fontSize = convertPtToPixel(NcPlatformSdk.getApplicationContext(), 18);
        p.setTextSize(fontSize);
        canvas.drawText("ud83d Cwm fjordbank glyphs vext quiz, \uD83D\uDE03", 4, 45, p);

        // The circles are drawn at (0,0), (50,0) and (25,50), so all three overlap near the
        // top-left.
        Bitmap mask1 = getCircleBitmap(Color.rgb(255, 0, 255));
        Bitmap mask2 = getCircleBitmap(Color.rgb(0, 255, 255));
        Bitmap mask3 = getCircleBitmap(Color.rgb(255, 255, 0));

        Paint maskedPaint = new Paint();
        maskedPaint.setFilterBitmap(false);
        // DARKEN keeps the lower value in each channel where colours overlap. For example, magenta
        // (255,0,255) over cyan (0,255,255) gives blue (0,0,255).
        maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        canvas.drawBitmap(mask1, 0f, 0f, maskedPaint);
        canvas.drawBitmap(mask2, (float) CANVAS_INFO_GRAPHIC_RADIUS, 0f, maskedPaint);
        canvas.drawBitmap(mask3, CANVAS_INFO_GRAPHIC_RADIUS / 2f, CANVAS_INFO_GRAPHIC_RADIUS, maskedPaint);

        maskedPaint.setXfermode(null);
        Path mask = new Path();
        // Two circles share the centre (75,75), with radii 75 and 25. Under EVEN_ODD, points
        // inside both circles count twice and stay unfilled, which leaves a ring.
        mask.addCircle(CANVAS_INFO_GRAPHIC_RADIUS * 1.5f, CANVAS_INFO_GRAPHIC_RADIUS * 1.5f, CANVAS_INFO_GRAPHIC_RADIUS * 1.5f,
                Path.Direction.CCW);
        mask.addCircle(CANVAS_INFO_GRAPHIC_RADIUS * 1.5f, CANVAS_INFO_GRAPHIC_RADIUS * 1.5f, CANVAS_INFO_GRAPHIC_RADIUS * 0.5f,
                Path.Direction.CCW);
        mask.setFillType(Path.FillType.EVEN_ODD);

        maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        Paint maskFillPaint = new Paint();
        int colorToFill = Color.rgb(255, 0, 255);
        maskFillPaint.setColor(colorToFill);
        // maskFillPaint has no transfer mode set, so the opaque magenta ring is painted over the
        // circles and text rather than blended with DARKEN.
        canvas.drawPath(mask, maskFillPaint);

        return rawBm;
    }

    /**
     * 비트맵을 PNG로 압축한 뒤 base64 문자열로 인코딩하여 리턴.
     */
    private String getEncodedStringFromBitmap(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
        // NO_WRAP in the encoding below adds no line breaks, so the string fits inside the
        // one-line data URI built by getCanvasInfo.
        byte[] byteArray = stream.toByteArray();

        // Return base64 encoded byte dump.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    // 디바이스의 arch 값
    private String getKernelArch() {
        return System.getProperty("os.arch");
    }

    // 디바이스의 OS 이름
    private String getKernelName() {
        return System.getProperty("os.name");
    }

    /**
     * 파일명 패턴에 따라 폰트 파일(ttf, otf) 여부 리턴
     * 
     * @param fileName
     *            : 검사할 파일명
     */
    private boolean isFontFile(String fileName) {
        // Lowercasing first lets "Roboto.TTF" match. \S+ requires at least one non-space character
        // before the extension, so ".ttf" and "a.ttf.bak" do not match.
        return Pattern.compile("^\\S+\\.(ttf|otf)$").matcher(fileName.toLowerCase()).matches();
    }

    // 디바이스의 OS 버전 값
    private String getKernelVersion() {
        return System.getProperty("os.version");
    }

    // 디바이스의 Alarm 값
    String getAlarm() {
        // Looks up the sound set as the default alarm and returns its display title.
        // getNotification and getRingtone follow the same three steps for their own types.
        Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(NcPlatformSdk.getApplicationContext(), RingtoneManager.TYPE_ALARM);
        Ringtone ringtone = RingtoneManager.getRingtone(NcPlatformSdk.getApplicationContext(), alarmUri);
        return ringtone.getTitle(NcPlatformSdk.getApplicationContext());
    }

    //  디바이스의 Android ID 값
    String getAndroidId() {
        return Settings.Secure.getString(NcPlatformSdk.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    String getAppId() {
        return NcPlatformSdk.getAppId();
    }

    //get canvas information
    String getCanvasInfo() {
        Bitmap rawBm = getCustomBitamp();
        // The result has the form "canvas winding:yes~canvas fp:data:image/png;base64,<data>",
        // with '~' separating the two fields.
        return rawBm == null ? "" : "canvas winding:yes~canvas fp:data:image/png;base64," + getEncodedStringFromBitmap(rawBm);
    }

    // 디바이스 GUID
    String getDeviceId() {
        return Utils.getDeviceGuid(NcPlatformSdk.getApplicationContext());
    }

    // 디바이스 모델명
    String getDeviceModel() {
        return Utils.getDeviceModel();
    }

    // 디바이스 tag
    String getDeviceTag() {
        String v = NcPreference.getDeviceTag();
        // A null tag is returned as "", so callers always get a string.
        return v == null ? "" : v;
    }

    // get all activated input method list information
    String getEnabledInputMethodList() {

        // If the service is unavailable, the result is "[]". Otherwise it is List.toString of the
        // service names, e.g. "[a, b]".
        InputMethodManager imm = (InputMethodManager) NcPlatformSdk.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<String> inputMethodList = new ArrayList<String>();

        if (imm != null) {
            List<InputMethodInfo> enabledInputMethodList = imm.getEnabledInputMethodList();

            for (InputMethodInfo temp : enabledInputMethodList) {
                inputMethodList.add(temp.getServiceName());
            }
        }

        return inputMethodList.toString();
    }

    // 디바이스의 font list 값
    String getFontList() {
        // -a also lists "." and "..", which isFontFile rejects. -c with -t orders entries by
        // status-change time, and that order decides which 50 fonts are kept.
        String fontList = executeShellCommand("ls -act /system/fonts");
        List<String> listOfFont = new ArrayList<String>();

        StringTokenizer st = new StringTokenizer(fontList);
        // Only names that pass isFontFile count toward the limit of 50, so other tokens are
        // skipped without using up slots.
        while (st.hasMoreTokens() && listOfFont.size() < 50) //50개까지만
        {
            String fileName = st.nextToken();
            if (isFontFile(fileName)) listOfFont.add(fileName);
        }

        return listOfFont.toString();
    }

    // 사용자가 설정한 폰트 크기 배율 정보
    float getFontSize() {
        return NcPlatformSdk.getApplicationContext().getResources().getConfiguration().fontScale;
    }

    // 해당 디바이스의 날짜/시간 format strings like "yyyy-MM-dd"
    String getFormatOfDate() {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(NcPlatformSdk.getApplicationContext());
        // Returns "" when the formatter is not a SimpleDateFormat, because only that class exposes
        // toPattern().
        return dateFormat instanceof SimpleDateFormat ? ((SimpleDateFormat) dateFormat).toPattern() : "";
    }

    // 해당 디바이스의 날짜/시간 format :12/24hr
    String getFormatOfHour() {
        // Returns "24" or "12" as text, not as a number.
        return android.text.format.DateFormat.is24HourFormat(NcPlatformSdk.getApplicationContext()) ? "24" : "12";
    }

    // 디바이스의 instance-id 값
    String getInstanceId() {
        return FirebaseInstanceId.getInstance().getId();
    }

    // 디바이스의 kernel info
    String getKernelInfo() {
        // Joined in the order version, name, arch. A missing property appears as "null" through
        // string concatenation.
        return getKernelVersion() + "_" + getKernelName() + "_" + getKernelArch();
    }

    // 디바이스 제조사명
    String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    // 디바이스의 Notification 값
    String getNotification() {
        Uri notiUri = RingtoneManager.getActualDefaultRingtoneUri(NcPlatformSdk.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(NcPlatformSdk.getApplicationContext(), notiUri);
        return ringtone.getTitle(NcPlatformSdk.getApplicationContext());
    }

    // 디바이스의 OS 버전 정보
    String getOsName() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public String getPlatform() {
        return "AOS";
    }

    // 디바이스의 ringtone 값
    String getRingtone() {
        Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(NcPlatformSdk.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        Ringtone ringtone = RingtoneManager.getRingtone(NcPlatformSdk.getApplicationContext(), soundUri);
        return ringtone.getTitle(NcPlatformSdk.getApplicationContext());
    }

    //screen brightness mode
    int getScreenBrightnessMode() {
        // Returns 0 when the setting does not exist, which is the same value as manual mode.
        int mode = 0;
        try {
            mode = Settings.System.getInt(NcPlatformSdk.getApplicationContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return mode;
    }

    // 해당 디바이스의 screen 해상도 width/height
    String getScreenInfo() {
        // Formatted as "[width, height]" in pixels, e.g. "[1080, 1920]".
        List<Integer> screenSize = new ArrayList<Integer>();

        DisplayMetrics dm = NcPlatformSdk.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        screenSize.add(width);
        screenSize.add(height);

        return screenSize.toString();
    }

    //screen off timeout method
    int getScreenOffTimeout() {
        int timeout = 0;
        try {
            // Milliseconds are divided by 1000 with integer truncation, e.g. 30000 gives 30 and
            // 1500 gives 1. A missing setting gives 0.
            timeout = Settings.System.getInt(NcPlatformSdk.getApplicationContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);

            //msec to sec for convenience
            timeout /= 1000;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return timeout;
    }

    // 시스템 저장장치의 구조 정보 (df 결과의 첫 번째 열)
    String getStructureOfSystemStorage() {
        String systemStorage = executeShellCommand("df");
        List<String> listOfSystemStorage = new ArrayList<String>();

        // The output is split by lines, and the first line is dropped as the header. Each
        // remaining line contributes its text up to the first single space, so a line that begins
        // with a space contributes "".
        StringTokenizer st = new StringTokenizer(systemStorage, "\n");
        // 헤더 줄은 건너뜀
        if (st.hasMoreTokens()) st.nextToken();
        while (st.hasMoreTokens()) {
            String[] columns = st.nextToken().split(" ");
            listOfSystemStorage.add(columns[0]);
        }

        return listOfSystemStorage.toString();
    }

    String getSystemLanguage() {
        String country = Locale.getDefault().getCountry();
        // Produces e.g. "ko-KR". An empty country gives a trailing hyphen, e.g. "en-".
        return Locale.getDefault().getLanguage() + "-" + country;
    }

    // get installed system package list
    String getSystemPackageList() {

        PackageManager pm = NcPlatformSdk.getApplicationContext().getPackageManager();
        // Keeps packages with FLAG_SYSTEM set. getUserPackageList keeps the rest, so together the
        // two lists cover every installed application.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        List<String> systemPackageList = new ArrayList<String>();

        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemPackageList.add(packageInfo.packageName);
            }
        }

        return systemPackageList.toString();
    }

    // 디바이스 설정된 Timezone (UTC 기준 오프셋, 분 단위, 부호 반전)
    int getTimezone() {
        // The raw offset ignores daylight saving and is negated. For example, UTC+9 is 32,400,000
        // ms, which gives 540 minutes and returns -540.
        return TimeZone.getDefault().getRawOffset() / 1000 / 60 * -1;
    }

    //To get the total external storage size (MB)
    int getTotalExternalStorageSize() {
        // Returns 0 unless external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 0;
        }
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18 onward. Older releases fall back to the int versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getBlockCount();
        }

        // The total is block count times block size, converted to MB by integer division. For
        // example, 1,000,000 blocks of 4096 bytes gives 3906.
        return (int) (availableBlocks * blockSize / 1024 / 1024);
    }

    //To get the total internal storage space size (MB)
    int getTotalInternalStorageSize() {
        // Same calculation as the external version, applied to the data partition, with no mount
        // check.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getBlockCount();
        }

        return (int) (availableBlocks * blockSize / 1024 / 1024);
    }

    // 브라우저 user agent 정보
    String getUserAgentStringInHttp() {
        // A throwaway WebView is created only to read its default user agent, then destroyed.
        // Creating a WebView requires the UI thread, so callers must invoke this method there.
        WebView wv = new WebView(NcPlatformSdk.getApplicationContext());
        String userAgent = wv.getSettings().getUserAgentString();
        wv.destroy();
        return userAgent;
    }

    // get installed user package list
    String getUserPackageList() {

        PackageManager pm = NcPlatformSdk.getApplicationContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        List<String> userPackageList = new ArrayList<String>();

        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userPackageList.add(packageInfo.packageName);
            }
        }

        return userPackageList.toString();
    }

    //get wifi sleep policy information
    int getWifiSleepPolicy() {
        // Returns 0 when the setting is missing.
        int policy = 0;
        try {
            policy = Settings.System
                    .getInt(NcPlatformSdk.getApplicationContext().getContentResolver(), Settings.System.WIFI_SLEEP_POLICY);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return policy;
    }

    // 시간 자동 설정 유무
    boolean isAutoTimeSync() {
        int isEnabled = 0;
        try {
            isEnabled = Settings.System.getInt(NcPlatformSdk.getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Any nonzero value counts as enabled, and a missing setting counts as disabled. The same
        // rule applies to the next two checks.
        return (isEnabled == 0) ? false : true;
    }

    // 자동 타임존 설정 유무
    boolean isAutoTimezone() {
        int isEnabled = 0;
        try {
            isEnabled = Settings.System.getInt(NcPlatformSdk.getApplicationContext().getContentResolver(),
                    Settings.System.AUTO_TIME_ZONE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return (isEnabled == 0) ? false : true;
    }

    // 자동 회전 설정 유무
    boolean isAutomaticRotationScreen() {
        int isEnabled = 0;
        try {
            isEnabled = android.provider.Settings.System.getInt(NcPlatformSdk.getApplicationContext().getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return (isEnabled == 0) ? false : true;
    }

    // GPS Provider 설정 유무
    boolean isGpsProviderEnabled() {
        boolean isEnabled = false;

        // Returns false when the location service is unavailable.
        LocationManager service = (LocationManager) NcPlatformSdk.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (service != null) {
            isEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isEnabled;
    }

    /**
     * 현재 기기의 root 여부를 체크한다. test-keys 빌드 태그, Superuser.apk 존재, su 실행 가능 여부,
     * busybox 패키지 설치 여부 순으로 확인하며, 확정적인 판별 방법은 아니다.
     */
    boolean isRootedDevice() {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable e1) {
        }
        try {
            // exec throws IOException when no su binary can be started. If it starts, the process
            // is ended right away and the device counts as rooted.
            Process suProcess = Runtime.getRuntime().exec("su");
            suProcess.destroy();
            return true;
        } catch (IOException e) {
            PackageManager packageManager = NcPlatformSdk.getApplicationContext().getPackageManager();
            try {
                // Reached only when su could not be started. Finding the package decides true, and
                // NameNotFoundException decides false.
                packageManager.getPackageInfo("stericson.busybox", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e1) {
                return false;
            }
        }
    }

    // 사운드 이펙트 설정 유무
    boolean isSoundEffectsEnabled() {
        // Passing a default of 0 to getInt means a missing setting returns false without an
        // exception, unlike the readers above, which catch SettingNotFoundException.
        return Settings.System.getInt(NcPlatformSdk.getApplicationContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 0 ? false : true;
    }
}
