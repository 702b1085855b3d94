/*
 * Keeps process-wide SDK state in static fields: context, app identity, version, and a config
 * string loaded once by initialize. The other static methods read this state. getConfig logs and
 * returns null when the config is empty, and getEnvironment turns that string into either a
 * requested class or a JSONObject. Calls made before a successful initialize see null fields.
 * Locale reads and writes go through a shared observable, normalised to a supported locale.
 */
package com.sybenex.sdk.community;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.LocaleUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 모든 모듈에서 Global 하게 사용되는 정보 및 기능의 Wrapper 클래스
 */
public class CommunityCore {
    private static final String TAG = CommunityCore.class.getSimpleName();

    private static final String STRING_FORMAT_SDK_VERSION_NAME = "CommunitySDK %s";
    private static final String STRING_FORMAT_CORE_VERSION = "Core Ver %s";

    /**
     * Set to true only when initialize loads a non-empty config. A failed load leaves it false, so
     * a later initialize call runs again.
     */
    private static boolean isInitialized;

    private static Context context;

    private static String appId;
    private static String appSecret;

    private static String appVersion;

    private static String config;

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getConfig() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers get null in either case,
        // with an error log.
        if (TextUtils.isEmpty(config)) {
            CLog.e(TAG, "LocalConfig is empty!!!");
            return null;
        }

        return config;
    }

    public static <T> T getEnvironment(Class<T> classOfT) {
        // getConfig may return null here when nothing was loaded.
        return _LocalConfigLoader.fromJson(classOfT, getConfig());
    }

    @SuppressWarnings("UnusedDeclaration")
    public static JSONObject getEnvironment() {
        JSONObject o = null;

        try {
            // Any exception in parsing leaves o as null, so callers must handle a null result.
            o = new JSONObject(getConfig());
        } catch (JSONException e) {
            CLog.e(TAG, "JSONException : ", e);
        } catch (NullPointerException npe) {
            /* getConfig() 에서 이미 에러로그가 찍혔으므로 나타내지 않는다. */
        } catch (Exception e) {
            CLog.e(TAG, e);
        }

        return o;
    }

    /**
     * 현재 Locale 을 리턴한다.
     *
     * @return Locale 정보
     */
    public static String getLocale() {
        return _CommunitySdkLocaleObservable.get().getLocale();
    }

    public static Locale getLocaleObject() {
        // Maps the stored locale string to a supported Locale object.
        return LocaleUtils.getSupportedLocaleObject(getLocale());
    }

    public static String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDisplayVersion() {
        return String.format(STRING_FORMAT_CORE_VERSION, BuildConfig.SDK_VERSION_NAME);
    }

    public static String getSdkVersionName() {
        // With VERSION_NAME "1.3.20" this yields "CommunitySDK 1.3.20".
        return String.format(STRING_FORMAT_SDK_VERSION_NAME, CommunityCore.getSdkVersion());
    }

    public static void initialize(Context context, String configFilename) {
        // Runs before the bridge getters below are read for the app identity values.
        _NcMobileSdkBridge.assertHasNcMobileSdk();

        String appId = _NcMobileSdkBridge.getAppId();
        String appSecret = _NcMobileSdkBridge.getAppSignature();
        String appVersion = _NcMobileSdkBridge.getAppVersion();

        initialize(context, appId, appSecret, appVersion, configFilename);
    }

    /**
     * CommunitySDK 를 초기화한다. 이미 초기화된 경우에는 아무 것도 하지 않는다.</br>
     *
     * 초기화 성공 여부는 {@link CommunityCore#isInitialized()} 함수를 통해 확인할 수 있으며,
     * 실패 시 toast 로 개발자가 쉽게 인식할 수 있도록 한다.
     *
     * @param context           Context 객체
     * @param appId             Application ID
     * @param appSecret         Application Signature
     * @param appVersion        Application Version
     * @param configFilename    Config 파일의 이름
     */
    public static void initialize(Context context, String appId, String appSecret, String appVersion, String configFilename) {
        // After a successful initialize, a repeat call changes nothing, including the context and
        // config.
        if (isInitialized) {
            CLog.w(TAG, "CommunitySDK is already initialized.");
            return;
        }

        // These fields are assigned before the config load, so they stay set even if the load
        // fails and isInitialized stays false.
        CommunityCore.context = context;

        CommunityCore.appId = appId;
        CommunityCore.appSecret = appSecret;

        CommunityCore.appVersion = appVersion;

        CLog.i(TAG, "CommunitySDK initialized. (appId=%s, appVersion=%s, sdkVersion=%s)", appId,  appVersion, getDisplayVersion());

        // config is assigned before the check below, so getConfig logs its error there when the
        // load yields null or "".
        config = _LocalConfigLoader.load(context, configFilename);

        if (!TextUtils.isEmpty(CommunityCore.getConfig())) {
            isInitialized = true;
            CLog.i(TAG, "LocalConfig is loaded. (path=%s)", configFilename);

        } else {
            isInitialized = false;

            // The toast uses the context just stored.
            CLog.showToast(CommunityCore.getContext(),
                           "LocalConfig does not exist. Can't be used to CommunitySDK");
        }
    }

    /**
     * CLog 의 로그 출력 여부를 설정한다.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void setEnableLog(boolean isEnabled) {
        CLog.setEnabled(isEnabled);
        CLog.i(TAG, "initialize - setEnableLog : " + isEnabled);
    }

    public static boolean isEnabledLog() {
        return CLog.isEnabled();
    }

    /**
     * SDK 내 Locale 값을 셋팅한다.
     *
     * @param locale 설정할 locale 문자열
     */
    public static void setLocale(String locale) {
        // The argument is normalised through getSupportedLocaleObject and stored as that Locale's
        // toString. The stored value may therefore differ from the string that was passed in.
        _CommunitySdkLocaleObservable.get().setLocale(LocaleUtils
                .getSupportedLocaleObject(locale).toString());

    }

}
