/*
 * Static entry point for the SDK. Most public operations come as a short overload that passes null
 * MetaData to a full overload. The full overload tags the metadata with the method name and an
 * NcDomain id, sometimes wraps the callback with ApiLogHelper, and runs Validate. It then reads or
 * writes shared static state, or hands off to PlatformSdkManager, AgreementManager, NcEnvironment
 * or the web-view activity. App id, signature, context and the initialized flag live in static
 * fields filled by initialize; context-dependent getters return null until initialize or
 * setApplicationContext has stored a context. App version, country, language and emulator name
 * persist through NcPreference, and the *Internal methods skip validation and API logging for
 * callers inside the SDK.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sybenex.android.mop.internal.EmulatorDetector;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LanguageUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so state is shared across the process; only initialize and isInitialized
 * synchronize on the class, and the other setters write the fields unsynchronized.
 */
public class NcPlatformSdk {
    private static final String TAG = NcPlatformSdk.class.getSimpleName();

    /**
     * Written only by initialize and returned unchanged by getAppIdInternal, so it stays null
     * until initialize succeeds.
     */
    private static String mAppId;

    private static String mAppSignature;

    /**
     * In-memory app version, set only by updateAppVersion. When non-empty it takes priority over
     * the stored preference and the package version name in getAppVersionInternal; initialize
     * writes the preference but leaves this field untouched.
     */
    private static String mAppVersion;

    /**
     * Holds the application context, because both setters call getApplicationContext() on the
     * argument. It is null until initialize or setApplicationContext runs, and every hasContext
     * check depends on it.
     */
    private static Context mContext;

    /**
     * Boxed Boolean that starts at false and becomes true only near the end of an initialize call
     * that passed all its checks; isForceErrorPayComplete compares it with true, which unboxes it.
     */
    private static Boolean mInitialized = false;

    /**
     * Defaults to google until setStoreInfo replaces it; getStore returns it with no validation or
     * logging.
     */
    private static String mStore = "google";
    private static Map<String, Object> mStoreExtraData;

    /**
     * Switch stored by setForceErrorPayComplete; isForceErrorPayComplete reports it only when
     * NcDeviceUtils says the app is in debug mode.
     */
    private static boolean FORCE_ERROR_PAY_COMPLETE = false;

    public static void callApi(String httpMethod, String path, JSONObject jsonBody, NcCallback ncCallback) {
        callApi(httpMethod, path, jsonBody, ncCallback, null);
    }

    /**
     * Rejects an empty httpMethod or path before any request is made. Both Validate and
     * PlatformSdkManager receive the wrapped callback, so the validation path and the request path
     * report through the same logged callback.
     */
    public static void callApi(String httpMethod, String path, JSONObject jsonBody, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "callApi", NcDomain.NcPlatformSdk_CallApi);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(ncCallback, metaData);
        validate.setLog("httpMethod=%s, path=%s, body=%s", httpMethod, path, jsonBody);
        validate.addValidator(new NotEmptyValidator("httpMethod", httpMethod));
        validate.addValidator(new NotEmptyValidator("path", path));

        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().callApi(httpMethod, path, jsonBody, ncCallback, metaData);
    }

    public static void checkRuntimePermission(Activity activity, String permission,
                                             NcCallback ncCallback) {
        checkRuntimePermission(activity, permission, ncCallback, null);
    }

    public static void checkRuntimePermission(Activity activity, String permission,
                                             NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkRuntimePermissions", NcDomain.NcPlatformSdk_CheckRuntimePermission);
        // Wraps the single permission in a one-element array so the plural overload does the work;
        // that overload calls setApiInfo again on the metadata it receives.
        String[] permissions = new String[]{permission};
        checkRuntimePermissions(activity, permissions, ncCallback, metaData);
    }

    public static void checkRuntimePermissions(Activity activity, String[] permissions,
                                               NcCallback ncCallback) {
        checkRuntimePermissions(activity, permissions, ncCallback, null);
    }

    public static void checkRuntimePermissions(Activity activity, String[] permissions,
                                               NcCallback ncCallback, MetaData metaData) {
        MetaData apiMetaData = MetaData.get(metaData).setApiInfo(TAG, "checkRuntimePermissions", NcDomain.NcPlatformSdk_CheckRuntimePermissions);
        NcCallback wrappedCallback = ApiLogHelper.wrap(ncCallback, apiMetaData);

        // Only activity is validated. A null permissions array still reaches
        // PlatformSdkManager.checkPermissions, and the null branch of the log keeps the log step
        // from dereferencing it.
        Validate validate = new Validate(wrappedCallback, apiMetaData, false);
        if (permissions != null) {
            validate.setLog("permissions=%s", permissions.toString());
        } else {
            validate.setLog("permissions=null");
        }
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().checkPermissions(activity, permissions, wrappedCallback, apiMetaData);
    }

    public static String getAppId() {
        return getAppId(null);
    }

    /**
     * Pattern shared by the validated getters below: tag the metadata, return null when Validate
     * rejects the call, otherwise read the internal value, log it, and close the API log by
     * passing the result to ApiLogManager.end.
     */
    public static String getAppId(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAppId", NcDomain.NcPlatformSdk_GetAppId);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        String appId = getAppIdInternal();

        LogUtils.d(TAG, "getAppId[appVersion=%s]", appId);

        ApiLogManager.get().end(appId, metaData);

        return appId;
    }

    /**
     * Unvalidated read for SDK code; returns null before initialize has stored an id.
     */
    public static String getAppIdInternal() {
        return mAppId;
    }

    public static String getAppSignature() {
        return getAppSignature(null);
    }

    public static String getAppSignature(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAppSignature", NcDomain.NcPlatformSdk_GetAppSignature);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        String appSignature = getAppSignatureInternal();

        LogUtils.d(TAG, "getAppSignature[appSignature=%s]", appSignature);

        ApiLogManager.get().end(appSignature, metaData);

        return appSignature;
    }

    public static String getAppSignatureInternal() {
        return mAppSignature;
    }

    public static String getAppVersion() {
        return getAppVersion(null);
    }

    public static String getAppVersion(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAppVersion", NcDomain.NcPlatformSdk_GetAppVersion);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        String appVersion = getAppVersionInternal();

        LogUtils.d(TAG, "getAppVersion[appVersion=%s]", appVersion);

        ApiLogManager.get().end(appVersion, metaData);

        return appVersion;
    }

    /**
     * Resolves the version in three steps: mAppVersion, then the stored preference, then the
     * package version name. For example, after initialize(..., "1.0") the preference holds 1.0 and
     * mAppVersion is null, so 1.0 is returned. A later updateAppVersion("1.1") sets both, and 1.1
     * wins. With no context the method returns null before any step.
     */
    public static String getAppVersionInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getAppVersion Error : Context is not initialized");
            return null;
        } else if (!TextUtils.isEmpty(mAppVersion)) {
            return mAppVersion;
        } else {
            String appVersion = NcPreference.getAppVersion();
            if (!TextUtils.isEmpty(appVersion)) {
                return appVersion;
            } else {
                appVersion = NcDeviceUtils.getAppVersionName(mContext);
                return appVersion;
            }
        }
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static String getCountryCode() {
        return getCountryCode(null);
    }

    public static String getCountryCode(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getCountryCode", NcDomain.NcPlatformSdk_GetCountryCode);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        } else if (!hasContext()) {
            LogUtils.w(TAG, "getCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = getCountryCodeInternal();

        LogUtils.d(TAG, "getCountryCode[countryCode=%s]", countryCode);

        ApiLogManager.get().end(countryCode, metaData);

        return countryCode;
    }

    /**
     * Cache-first lookup. A non-empty stored code is returned directly; otherwise
     * refreshCountryCodeInternal looks the code up again and stores it only if it is non-empty. A
     * null or empty lookup is therefore never cached, and the next call repeats the lookup.
     */
    public static String getCountryCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = NcPreference.getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = refreshCountryCodeInternal();
        }

        LogUtils.d(TAG, "getCountryCode{countryCode=%s}", countryCode);

        return countryCode;
    }

    public static Map<String, String> getEnvironment() {
        return getEnvironment(null);
    }

    public static Map<String, String> getEnvironment(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getEnvironment", NcDomain.NcPlatformSdk_GetEnvironment);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        Map<String, String> environment = NcEnvironment.get().getEnvironment();

        LogUtils.d(TAG, "getEnvironment[environment=%s]", environment);

        ApiLogManager.get().end(environment, metaData);

        return environment;
    }

    public static String getLanguageCode() {
        return getLanguageCode(null);
    }

    public static String getLanguageCode(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getLanguageCode", NcDomain.NcPlatformSdk_GetLanguageCode);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        } else if (!hasContext()) {
            LogUtils.w(TAG, "getLanguageCode Error : Context is not initialized");
            return null;
        }

        String languageCode = getLanguageCodeInternal();

        LogUtils.d(TAG, "getLanguageCode[languageCode=%s]", languageCode);

        ApiLogManager.get().end(languageCode, metaData);

        return languageCode;
    }

    public static String getLanguageCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getLanguageCode Error : Context is not initialized");
            return null;
        }

        String languageCode = NcPreference.getLanguageCode();
        // An empty or missing preference falls back to en_US. That default is what initialize
        // applies on a first run, when nothing is stored yet.
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en_US";
        }

        LogUtils.d(TAG, "getLanguageCode{languageCode=%s}", languageCode);

        return languageCode;
    }

    public static String getSdkVersion() {
        return getSdkVersion(null);
    }

    public static String getSdkVersion(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getSdkVersion", NcDomain.NcPlatformSdk_GetSdkVersion);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        String sdkVersion = getSdkVersionInternal();

        LogUtils.d(TAG, "getSdkVersion[sdkVersion=%s]", sdkVersion);

        ApiLogManager.get().end(sdkVersion, metaData);

        return sdkVersion;
    }

    /**
     * Fixed string with no context or validation needed; initialize logs it alongside the app
     * version.
     */
    public static String getSdkVersionInternal() {
        return "2.8.2";
    }

    public static String getStore() {
        return mStore;
    }

    public static int getTheme() {
        return getTheme(null);
    }

    public static int getTheme(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getTheme", NcDomain.NcPlatformSdk_GetTheme);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            // Returns -1 on rejection, which lies outside the 0 to 1 bounds setTheme accepts, so
            // callers can tell it apart from a theme value.
            return -1;
        }

        int theme = PlatformSdkManager.get().getTheme();

        LogUtils.d(TAG, "getTheme[theme=%d]", theme);

        ApiLogManager.get().end(Integer.valueOf(theme), metaData);

        return theme;
    }

    private static boolean hasContext() {
        return mContext != null;
    }

    /**
     * Synchronized with isInitialized, so a concurrent isInitialized call waits until initialize
     * has finished updating the flag.
     */
    public static synchronized void initialize(Context context, String appId, String appSignature, String appVersion) {
        initialize(context, appId, appSignature, appVersion, null);
    }

    public static synchronized void initialize(Context context, String appId, String appSignature, String appVersion,
                                               MetaData metaData) {
        // The context is stored before validation so that getAppVersionInternal, used in the log
        // arguments just below, can already reach it.
        mContext = context.getApplicationContext();

        metaData = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcPlatformSdk_Initialize);

        Validate validate = new Validate(metaData, false);
        validate.setLog("appId=%s, appVersion=%s, sdkVersion=%s", appId, getAppVersionInternal(), getSdkVersionInternal());

        if (!validate.isValid()) {
            return;
        }

        // These helpers throw NullPointerException or IllegalArgumentException instead of
        // reporting through a callback. An empty appId, appSignature or appVersion therefore
        // aborts initialize after mContext is set but before any other field changes, and
        // mInitialized keeps its previous value.
        notNull(context, "context");
        notNullOrEmpty(appId, "appId");
        notNullOrEmpty(appSignature, "appSignature");
        notNullOrEmpty(appVersion, "appVersion");

        // Normalizes the signature below. For example, "-----BEGIN PRIVATE
        // KEY-----\nABC\nDEF\n-----END PRIVATE KEY-----\n" becomes "ABCDEF"; a value without the
        // header and footer only loses its line breaks.
        mAppId = appId;
        // Strip PEM header/footer lines and line breaks from the signature
        mAppSignature = appSignature.replaceAll("(-+BEGIN PRIVATE KEY-+\\r?\\n|-+END PRIVATE KEY-+\\r?\\n?|\\r?\\n)", "");
        // Only the preference is written here. Unless updateAppVersion set mAppVersion earlier in
        // this process, the version logged below is the one just stored, whereas the log line
        // above read the previous preference or the package version.
        updateAppVersionInternal(appVersion);

        // Emulator detection uses mContext, so it must run after the context is stored; a detected
        // emulator's name is saved to NcPreference.
        updateAndroidCheckEmulator();

        LogUtils.force(TAG, "initialize[appId=%s, appVersion=%s, sdkVersion=%s]",
                mAppId, getAppVersionInternal(), getSdkVersionInternal());

        // Set before the language step. setLanguageCodeInternal catches and logs its own
        // exceptions, so a failure there cannot leave this flag false.
        mInitialized = true;

        // Reapplies the stored language, or en_US on a first run, to the application resources and
        // writes it back to the preference.
        setLanguageCodeInternal(getLanguageCodeInternal());

        ApiLogManager.get().end(metaData);
    }

    static boolean isForceErrorPayComplete() {
        // Returns false until initialize has set the flag and a context exists, because the
        // debug-mode check below needs mContext.
        if (true != mInitialized || null == mContext) {
            return false;
        }
        if (NcDeviceUtils.isDebugMode(mContext)) {
            return FORCE_ERROR_PAY_COMPLETE;// 직접 설정한 값 반환
        } else {
            return false;// 릴리즈에서는 무조건 false
        }
    }

    public static synchronized boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Throws instead of reporting through a callback; initialize uses it for the context argument.
     */
    public static void notNull(Object object, String argumentName) {
        if (object == null) {
            throw new NullPointerException("Parameter '" + argumentName + "' cannot be null.");
        }
    }

    /**
     * TextUtils.isEmpty treats null and the zero-length string alike, so both cases throw
     * IllegalArgumentException naming the argument.
     */
    public static void notNullOrEmpty(String text, String argumentName) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Parameter '" + argumentName + "' cannot be null or empty.");
        }
    }

    @Deprecated
    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, false);
    }

    @Deprecated
    public static void openWebView(Activity activity, String url, boolean isAuthRequired) {
        openWebView(activity, url, isAuthRequired, null);
    }

    public static void openWebView(Activity activity, String url, boolean isAuthRequired, NcCallback ncCallback) {
        openWebView(activity, url, isAuthRequired, ncCallback, null);
    }

    /**
     * Only activity is validated; url may be null or empty and is forwarded unchanged. The wrapped
     * callback is final so the anonymous InternalCallback below can capture it.
     */
    public static void openWebView(Activity activity, String url, boolean isAuthRequired, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "openWebView", NcDomain.NcPlatformSdk_OpenWebView);

        final NcCallback callback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("url=%s, authRequired=%b", url, isAuthRequired);
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) {
            return;
        }

        // The OPEN_WEB_VIEW callback is registered before the activity starts, so whatever later
        // fires that id reports success to the caller. The arguments it receives are ignored, and
        // a null caller callback is skipped.
        InternalCallbackHelper.get().registerCallback(
                InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... objs) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }
                        return null;
                    }
                }
        );

        // The bundle carries the url, auth flag and metadata to NcWebViewFragment; putSerializable
        // requires MetaData to be Serializable.
        Bundle args = new Bundle();
        args.putInt("extra_action", 50);
        args.putString("extra_key_custom_url", url);
        args.putBoolean("extra_key_custom_auth_required", isAuthRequired);
        args.putSerializable("extra_key_custom_metadata", metaData);

        Utils.startNcActivity(activity, NcWebViewFragment.class, args);
    }

    public static String refreshCountryCode() {
        return refreshCountryCode(null);
    }

    /**
     * Unlike getCountryCode, always performs a fresh lookup instead of reading the stored value,
     * and returns that lookup's result even when it is null.
     */
    public static String refreshCountryCode(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "refreshCountryCode", NcDomain.NcPlatformSdk_RefreshCountryCode);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        } else if (!hasContext()) {
            LogUtils.w(TAG, "refreshCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = refreshCountryCodeInternal();

        LogUtils.d(TAG, "refreshCountryCode[refreshCountryCode=%s]", countryCode);

        ApiLogManager.get().end(countryCode, metaData);

        return countryCode;
    }

    /**
     * Any exception from Utils.getCountryCode is caught and logged, and the method returns null.
     * The preference is overwritten only by a non-empty result, so a failed lookup leaves the last
     * stored code in place.
     */
    public static String refreshCountryCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "refreshCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = null;

        try {
            countryCode = Utils.getCountryCode(getApplicationContext());
            if (!TextUtils.isEmpty(countryCode)) {
                NcPreference.putCountryCode(countryCode);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "refreshCountryCode Exception : ", e);
        }

        LogUtils.d(TAG, "refreshCountryCode{countryCode=%s}", countryCode);

        return countryCode;
    }

    public static void setApplicationContext(Context context) {
        setApplicationContext(context, null);
    }

    /**
     * A null context fails the NotNullValidator, so setApplicationContextInternal is never reached
     * with null through this path.
     */
    public static void setApplicationContext(Context context, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setApplicationContext", NcDomain.NcPlatformSdk_SetApplicationContext);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("context", context));

        if (!validate.isValid()) {
            return;
        }

        setApplicationContextInternal(context);

        ApiLogManager.get().end(metaData);
    }

    /**
     * No validation here, so a null context throws NullPointerException when
     * getApplicationContext() is called on it.
     */
    public static void setApplicationContextInternal(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void setEnableLog(boolean isShow) {
        setEnableLog(isShow, null);
    }

    /**
     * Delegates the flag to NcEnvironment; this class keeps no copy of the log setting.
     */
    public static void setEnableLog(boolean isShow, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setEnableLog", NcDomain.NcPlatformSdk_SetEnableLog);

        Validate validate = new Validate(metaData, false);
        validate.setLog("isShow=%b", isShow);

        if (!validate.isValid()) {
            return;
        }

        NcEnvironment.get().setEnableLog(isShow);

        ApiLogManager.get().end(metaData);
    }

    public static void setEnableMapLog(boolean isShow) {
        setEnableMapLog(isShow, null);
    }

    public static void setEnableMapLog(boolean isShow, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setEnableMapLog", NcDomain.NcPlatformSdk_SetEnableMapLog);

        Validate validate = new Validate(metaData, false);
        validate.setLog("setEnableMapLog=%b", isShow);

        if (!validate.isValid()) {
            return;
        }

        NcEnvironment.get().setEnableMapLog(isShow);

        ApiLogManager.get().end(metaData);
    }

    public static boolean setEnvironment(Map<String, String> environment) {
        return setEnvironment(environment, null);
    }

    /**
     * A null map is not rejected and reaches NcEnvironment.setEnvironment. The method returns
     * false when validation fails, and otherwise returns whatever NcEnvironment reports.
     */
    public static boolean setEnvironment(Map<String, String> environment, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setEnvironment", NcDomain.NcPlatformSdk_SetEnvironment);

        Validate validate = new Validate(metaData, false);
        if (environment != null) {
            validate.setLog("environment=%s", environment.toString());
        } else {
            validate.setLog("environment=null");
        }

        if (!validate.isValid()) {
            return false;
        }

        boolean isSuccess = NcEnvironment.get().setEnvironment(environment);

        LogUtils.d(TAG, "setEnvironment[isSuccess=%b]", isSuccess);

        ApiLogManager.get().end(Boolean.valueOf(isSuccess), metaData);

        return isSuccess;
    }

    /**
     * Requires no initialize or validation. The flag is stored before the log call, so an
     * exception from the debug check, for example while mContext is still null, loses only the log
     * line.
     */
    public static void setForceErrorPayComplete(boolean forceErrorPayComplete) {
        FORCE_ERROR_PAY_COMPLETE = forceErrorPayComplete;
        try {
            LogUtils.force(TAG, "setForceErrorPayComplete[forceErrorPayComplete=%s, isDebugMode=%s]",
                    forceErrorPayComplete, NcDeviceUtils.isDebugMode(mContext));
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
        }
    }

    public static void setLanguageCode(String languageCode) {
        setLanguageCode(languageCode, null);
    }

    /**
     * Stores and applies the language through setLanguageCodeInternal; without a context that step
     * only logs a warning, yet ApiLogManager.end still runs.
     */
    public static void setLanguageCode(String languageCode, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setLanguageCode", NcDomain.NcPlatformSdk_SetLanguageCode);

        Validate validate = new Validate(metaData, false);
        validate.setLog("languageCode=%s", languageCode);

        if (!validate.isValid()) {
            return;
        }

        setLanguageCodeInternal(languageCode);

        ApiLogManager.get().end(metaData);
    }

    /**
     * Package-private worker used by both public paths. A null context logs a warning and stores
     * nothing.
     */
    static void setLanguageCodeInternal(Context context, String languageCode) {
        if (context == null) {
            LogUtils.w(TAG, "setLanguageCodeInternal Error : Context is not initialized");
            return;
        }

        try {
            // The supported-language mapping runs first, so if it throws, nothing is stored. The
            // preference keeps the code exactly as given, while the locale comes from the mapped
            // value, so the two can differ.
            String supportedLanguage = LanguageUtils.getSupportedLanguage(languageCode);

            NcPreference.putLanguageCode(languageCode);

            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = LanguageUtils.getLocaleFromSupportedLanguage(supportedLanguage);
            // Applies the new locale to this Resources object's configuration, using its current
            // display metrics.
            res.updateConfiguration(conf, dm);

            LogUtils.d(TAG, "setLanguageCodeInternal locale : " + conf.locale);
        } catch (Exception e) {
            LogUtils.e(TAG, "setLanguageCodeInternal Exception : " + e.toString());
        }
    }

    /**
     * Uses the stored application context; before one is set, the call logs a warning and stores
     * nothing.
     */
    public static void setLanguageCodeInternal(String languageCode) {
        Context context = getApplicationContext();
        setLanguageCodeInternal(context, languageCode);
    }

    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener) {
        setOnWebViewEventListener(onWebViewEventListener, null);
    }

    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setOnWebViewEventListener", NcDomain.NcPlatformSdk_SetOnWebViewEventListener);

        Validate validate = new Validate(metaData, false);
        // A null listener fails validation, so this method cannot clear a listener that was
        // already set.
        validate.addValidator(new NotNullValidator("onWebViewEventListener", onWebViewEventListener));

        if (!validate.isValid()) {
            return;
        }

        WebViewReceiverHandler.setWebViewEventListener(onWebViewEventListener);
    }

    /**
     * Replaces the store name and extra data with no validation or logging; passing null makes
     * getStore return null.
     */
    public static void setStoreInfo(String store, Map<String,Object> extraDATA)
    {
        mStore = store;
        mStoreExtraData = extraDATA;

        TextUtils.equals(mStore, "one");
    }

    public static void setTheme(int themeType) {
        setTheme(themeType, null);
    }

    public static void setTheme(int themeType, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setTheme", NcDomain.NcPlatformSdk_SetTheme);

        Validate validate = new Validate(metaData, false);
        validate.setLog("themeType=%s", themeType);
        // Sets the accepted range's bounds to 0 and 1. A value such as 2 or -1 fails validation,
        // and PlatformSdkManager.setTheme is not called.
        validate.addValidator(new RangeValidator("themeType", themeType).setMin(0).setMax(1));

        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().setTheme(themeType);

        ApiLogManager.get().end(metaData);
    }

    public static void showAgreement(Activity activity, int serviceType, Map<String, String> urls,
                                     NcCallback ncCallback) {
        showAgreement(activity, serviceType, urls, ncCallback, null);
    }

    public static void showAgreement(Activity activity, int serviceType, Map<String, String> urls,
                                     NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showAgreement", NcDomain.NcPlatformSdk_ShowAgreement);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        // Only activity is validated; urls may be null and is passed to AgreementManager as is,
        // with serviceType logged under the name displayType.
        Validate validate = new Validate(ncCallback, metaData, false);
        validate.setLog("displayType=%d, urls=%s", serviceType, urls);
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) {
            return;
        }

        AgreementManager.get().showAgreement(activity, serviceType, urls, ncCallback, metaData);
    }

    private static void updateAndroidCheckEmulator() {
        LogUtils.d(TAG, "updateAndroidCheckEmulator");

        // detect returns null when no emulator is recognized; in that case no name is written and
        // any previously stored name stays.
        EmulatorDetector.EmulatorType type = EmulatorDetector.get(mContext).detect();
        if (type != null) {
            LogUtils.d(TAG, "device emulator name : %s", type.getEmulatorName());
            NcPreference.putAndroidEmulatorName(type.getEmulatorName());
        }
    }

    public static void updateAppVersion(String appVersion) {
        updateAppVersion(appVersion, null);
    }

    /**
     * Needs a context. When one exists, the version is written both in memory and to the
     * preference, and the in-memory value takes priority in getAppVersionInternal for the rest of
     * the process.
     */
    public static void updateAppVersion(String appVersion, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "updateAppVersion", NcDomain.NcPlatformSdk_UpdateAppVersion);

        Validate validate = new Validate(metaData, false);
        validate.setLog("appVersion=%s", appVersion);

        if (!validate.isValid()) {
            return;
        } else if (!hasContext()) {
            LogUtils.w(TAG, "updateAppVersion Error : Context is not initialized");
            return;
        }

        mAppVersion = appVersion;

        updateAppVersionInternal(appVersion);

        ApiLogManager.get().end(metaData);
    }

    /**
     * Writes only the preference. getAppVersionInternal still returns mAppVersion first when that
     * field is non-empty.
     */
    public static void updateAppVersionInternal(String appVersion) {
        NcPreference.putAppVersion(appVersion);
    }

}
