/*
 * Holds the SDK's process-wide settings in one lazily created singleton. Settings arrive in two
 * ways. The individual setters store a value directly, and some of them check it first (minimum
 * timeout, non-empty text, one trailing slash removed). setEnvironment takes a string map, checks
 * every key against getKeys and every value against a per-key rule, and then applies the whole
 * map. getEnvironment turns the current state back into a string map under the same Key names.
 * Some getters combine flags rather than return one field, so callers should read logging state
 * through them.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.cligate.common.Environment;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NcEnvironment {

    public static final boolean DEFAULT_IS_PERSISTENT = true;
    /**
     * Lower bound in milliseconds: setApiGateTimeout and setApiGateMapLogTimeout ignore any
     * smaller value, and setEnvironment checks the same bound with the literal 1000.
     */
    public static final int DEFAULT_MIN_TIMEOUT = 1000;
    /**
     * 30 * 1000 gives 30000 ms for API gate calls, and the map log variant below gives 5000 ms.
     */
    public static final int DEFAULT_API_GATE_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_API_GATE_MAP_LOG_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_MAP_LOG_MAX_COUNT = 100;
    public static final boolean DEFAULT_ENABLE_LOG = false;
    public static final boolean DEFAULT_ENABLE_ACTION_LOG = true;
    public static final boolean DEFAULT_ENABLE_SDK_MAP_CUSTOM_LOG = true;
    public static final boolean DEFAULT_ENABLE_MAP_LOG = true;
    public static final boolean DEFAULT_IMMERSIVE_MODE = true;
    public static final boolean DEFAULT_NOTCH_SCREEN = false;

    private static final String TAG = NcEnvironment.class.getSimpleName();
    /**
     * Initial value of mPlayncAppId. It stays until setPlayncAppId gets a non-empty argument or
     * setEnvironment supplies plaync_app_id.
     */
    private static final String PLAYNC_APP_ID = "YOUR_PLAYNC_APP_ID";
    /**
     * volatile so that a thread passing the unlocked null check in get() sees a fully constructed
     * instance created by another thread.
     */
    private static volatile NcEnvironment mInstance = null;

    private String mConfigurationServerUrl;
    private String mApiUrl;
    private String mLoginWebUrl;
    private String mThirdpartyAuthWebUrl;
    private String mPlayncAppId = PLAYNC_APP_ID;
    /**
     * Two separate switches. mEnableLog comes from setEnableLog or the enable_log key, and
     * mInternalEnableLog only from setInternalEnableLog. getCurrentEnableLog treats logging as on
     * when either is true.
     */
    private boolean mEnableLog = DEFAULT_ENABLE_LOG;
    private boolean mInternalEnableLog = DEFAULT_ENABLE_LOG;
    private boolean mEnableActionLog = DEFAULT_ENABLE_ACTION_LOG;
    private boolean mEnableSdkMapCustomLog = DEFAULT_ENABLE_SDK_MAP_CUSTOM_LOG;
    private boolean mEnableMapLog = DEFAULT_ENABLE_MAP_LOG;
    private int mApiGateTimeout = DEFAULT_API_GATE_TIMEOUT;
    private int mApiGateMapLogTimeout = DEFAULT_API_GATE_MAP_LOG_TIMEOUT;
    /**
     * Holds one of the IdType strings, and isBasedOnUserId compares it exactly with user_id.
     */
    private String mIdType = IdType.DEFAULT;
    private boolean mIsPersistent = DEFAULT_IS_PERSISTENT;

    private String mRefundContactUrl;
    private boolean mRefundContactUrlSsoEnabled = true;

    /**
     * setEnvironment accepts only 1, 3, 4, 5 or 6 here, while setPgId takes any int.
     */
    private int mPgId = 1;

    private String mOneStoreAID;
    private String mOneStoreLicenseKey;
    private boolean mOneStoreTestPayment = false;
    /**
     * Compared exactly with the StoreType constants by isUsingStoreTypeOnestore and
     * isUsingStoreTypeSamsung.
     */
    private String mStoreType = StoreType.PLAYSTORE;

    private boolean mSamsungTestPayment = false;

    private String mConfigurationBucketName;

    private String mStoreAppUrl;
    private String mStoreWebUrl;

    private int mMapLogMaxCount = DEFAULT_MAP_LOG_MAX_COUNT;

    private String mLatencyServerUrl;
    private boolean mImmersiveModeEnabled = DEFAULT_IMMERSIVE_MODE;
    private boolean mNotchScreen = DEFAULT_NOTCH_SCREEN;

    private String mSignUpPolicyUrl;

    /**
     * Map keys accepted by setEnvironment and produced by getEnvironment. Because they are
     * compile-time string constants, setEnvironment can use them as switch case labels.
     */
    public class Key {
        public static final String CONFIGURATION_SERVER_URL = "configuration_server_url";
        public static final String API_URL = "api_url";
        public static final String LOGIN_WEB_URL = "login_web_url";
        public static final String PLAYNC_APP_ID = "plaync_app_id";
        public static final String PLAYNC_AUTH_PROVIDER_ICON_TYPE = "plaync_auth_provider_icon_type";
        public static final String API_GATE_TIMEOUT = "api_gate_timeout";
        public static final String API_GATE_MAP_LOG_TIMEOUT = "api_gate_map_log_timeout";

        public static final String REFUND_CONTACT_URL = "refund_contact_url";
        public static final String REFUND_CONTACT_URL_SSO_ENABLED = "refund_contact_url_sso_enabled";

        public static final String PG_ID = "pg_id";

        public static final String ONESTORE_AID = "one_store_aid";
        public static final String ONE_STORE_LICENSE_KEY = "one_store_license_key";
        public static final String ONESTORE_TEST_PAYMENT = "one_store_test_payment";
        public static final String SAMSUNG_TEST_PAYMENT = "samsung_test_payment";
        public static final String STORE_TYPE = "store_type";

        public static final String STORE_APP_URL = "store_app_url";
        public static final String STORE_WEB_URL = "store_web_url";

        public static final String THIRDPARTY_AUTH_WEB_URL = "thirdparty_auth_web_url";
        public static final String ENABLE_LOG = "enable_log";
        public static final String ENABLE_SDK_MAP_CUSTOM_LOG = "enable_sdk_map_custom_log";
        public static final String ENABLE_MAP_LOG = "enable_map_log";
        public static final String ID_TYPE = "id_type";
        public static final String IS_PERSISTENT = "is_persistent";
        public static final String LATENCY_SERVER_URL = "latency_server_url";

        public static final String MAP_LOG_MAX_COUNT = "map_log_max_count";

        public static final String CLI_GATE_URL = "cli_gate_url";
        public static final String IMMERSIVE_MODE_ENABLED = "immersive_mode_enabled";
        public static final String NOTCH_SCREEN = "notch_screen";

        public static final String SIGN_UP_POLICY_URL = "sign_up_policy_url";
    }

    /**
     * The two values the id_type key may take. DEFAULT resolves to the game account id.
     */
    public class IdType {
        public static final String GAME_ACCOUNT_ID = "game_account_id";
        public static final String USER_ID = "user_id";
        public static final String DEFAULT = GAME_ACCOUNT_ID;
    }

    /**
     * Values the store_type key may take, all lowercase to match what setEnvironment stores after
     * lowercasing.
     */
    public class StoreType {
        public static final String PLAYSTORE = "playstore";
        public static final String ONESTORE = "onestore";
        public static final String SAMSUNG = "samsung";
    }

    /**
     * Private so that get() is the only way to obtain an instance.
     */
    private NcEnvironment() {
    }

    /**
     * Double-checked locking. The first check skips the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static NcEnvironment get() {
        if (mInstance == null) {
            synchronized (NcEnvironment.class) {
                if (mInstance == null) {
                    mInstance = new NcEnvironment();
                }
            }
        }

        return mInstance;
    }

    /**
     * Formats the key, its trimmed value and the expectation text. For example, key pg_id with
     * value 2 logs "invalid value for pg_id : 2 (pg_id can be integer 1 or 3 or 4 or 5 or 6)".
     */
    private static void logInvalidValue(String expectMessage, String key, String value) {
        LogUtils.force(TAG, "setEnvironment invalid value for %s : %s (%s %s)", key, value, key, expectMessage);
    }

    public int getApiGateMapLogTimeout() {
        return mApiGateMapLogTimeout;
    }

    public int getApiGateTimeout() {
        return mApiGateTimeout;
    }

    public String getApiUrl() {
        return mApiUrl;
    }

    public String getConfigurationBucketName() {
        return mConfigurationBucketName;
    }

    public String getConfigurationServerUrl() {
        return mConfigurationServerUrl;
    }

    /**
     * True when either flag is set, so setInternalEnableLog(true) turns logging on even after the
     * host passed enable_log=false.
     */
    public boolean getCurrentEnableLog() {
        return mEnableLog || mInternalEnableLog;
    }

    public boolean getEnableActionLog() {
        return mEnableActionLog;
    }

    public boolean getEnableLog() {
        return mEnableLog;
    }

    public boolean getEnableMapLog() {
        return mEnableMapLog;
    }

    public boolean getEnableSdkMapCustomLog() {
        // The SDK custom map log needs both flags. With enable_map_log false this returns false
        // whatever enable_sdk_map_custom_log holds. getEnvironment reports the raw custom flag,
        // not this combination.
        return mEnableSdkMapCustomLog && mEnableMapLog;
    }

    /**
     * Builds a new HashMap on each call. Numbers and booleans pass through String.valueOf, so the
     * default timeout appears as "30000". String fields that were never set appear as null values.
     * The internal log flag and the map log hashing flag are not reported.
     */
    Map<String, String> getEnvironment() {
        Map<String, String> value = new HashMap<>();

        value.put( Key.CONFIGURATION_SERVER_URL, mConfigurationServerUrl );
        value.put( Key.API_URL, mApiUrl );
        value.put( Key.LOGIN_WEB_URL, mLoginWebUrl );
        value.put( Key.PLAYNC_APP_ID, mPlayncAppId );
        value.put( Key.API_GATE_TIMEOUT, String.valueOf(mApiGateTimeout) );
        value.put( Key.API_GATE_MAP_LOG_TIMEOUT, String.valueOf(mApiGateMapLogTimeout) );
        value.put( Key.REFUND_CONTACT_URL, getRefundContactUrl() );
        value.put( Key.REFUND_CONTACT_URL_SSO_ENABLED, String.valueOf(mRefundContactUrlSsoEnabled) );
        value.put( Key.PG_ID, String.valueOf(mPgId) );
        value.put( Key.ONESTORE_AID, mOneStoreAID );
        value.put( Key.ONESTORE_TEST_PAYMENT, String.valueOf(mOneStoreTestPayment) );
        value.put( Key.SAMSUNG_TEST_PAYMENT, String.valueOf(mSamsungTestPayment) );
        value.put( Key.STORE_APP_URL, mStoreAppUrl );
        value.put( Key.STORE_WEB_URL, mStoreWebUrl );
        value.put( Key.THIRDPARTY_AUTH_WEB_URL, mThirdpartyAuthWebUrl );
        value.put( Key.ENABLE_LOG, String.valueOf(mEnableLog) );
        value.put( Key.ENABLE_SDK_MAP_CUSTOM_LOG, String.valueOf(mEnableSdkMapCustomLog) );
        value.put( Key.ENABLE_MAP_LOG, String.valueOf(mEnableMapLog) );
        value.put( Key.ID_TYPE, mIdType );
        value.put( Key.IS_PERSISTENT, String.valueOf( mIsPersistent ) );
        value.put( Key.STORE_TYPE, mStoreType );
        value.put( Key.ONE_STORE_LICENSE_KEY, mOneStoreLicenseKey );
        value.put( Key.MAP_LOG_MAX_COUNT, String.valueOf(mMapLogMaxCount) );
        value.put( Key.LATENCY_SERVER_URL, mLatencyServerUrl );
        value.put( Key.IMMERSIVE_MODE_ENABLED, String.valueOf(mImmersiveModeEnabled) );
        value.put( Key.NOTCH_SCREEN, String.valueOf(mNotchScreen) );
        value.put( Key.SIGN_UP_POLICY_URL, mSignUpPolicyUrl );
        value.put( Key.PLAYNC_AUTH_PROVIDER_ICON_TYPE, mPlayAuthProviderIconType );

        return value;
    }

    String getIdType() {
        return mIdType;
    }

    public boolean getInternalEnableLog() {
        return mInternalEnableLog;
    }

    /**
     * Lists every key setEnvironment accepts, and any map key outside this list makes
     * setEnvironment return false. Each call returns a new ArrayList, so callers may modify it
     * without affecting later calls.
     */
    public List<String> getKeys() {
        String[] keys = {
                Key.CONFIGURATION_SERVER_URL,
                Key.LOGIN_WEB_URL,
                Key.API_URL,
                Key.ID_TYPE,
                Key.PLAYNC_APP_ID,
                Key.API_GATE_TIMEOUT,
                Key.API_GATE_MAP_LOG_TIMEOUT,
                Key.REFUND_CONTACT_URL,
                Key.REFUND_CONTACT_URL_SSO_ENABLED,
                Key.PG_ID,
                Key.ONESTORE_AID,
                Key.ONESTORE_TEST_PAYMENT,
                Key.SAMSUNG_TEST_PAYMENT,
                Key.STORE_APP_URL,
                Key.STORE_WEB_URL,
                Key.THIRDPARTY_AUTH_WEB_URL,
                Key.ENABLE_LOG,
                Key.ENABLE_SDK_MAP_CUSTOM_LOG,
                Key.ENABLE_MAP_LOG,
                Key.IS_PERSISTENT,
                Key.STORE_TYPE,
                Key.ONE_STORE_LICENSE_KEY,
                Key.MAP_LOG_MAX_COUNT,
                Key.LATENCY_SERVER_URL,
                Key.CLI_GATE_URL,
                Key.IMMERSIVE_MODE_ENABLED,
                Key.NOTCH_SCREEN,
                Key.SIGN_UP_POLICY_URL,
                Key.PLAYNC_AUTH_PROVIDER_ICON_TYPE
        };

        return new ArrayList<>(Arrays.asList(keys));
    }

    public String getLatencyServerUrl() {
        return mLatencyServerUrl;
    }

    public String getLoginWebUrl() {
        return mLoginWebUrl;
    }

    public int getMapLogMaxCount() {
        return mMapLogMaxCount;
    }

    public String getOneStoreAID() {
        return mOneStoreAID;
    }

    String getOneStoreLicenseKey() {
        return mOneStoreLicenseKey;
    }

    public int getPgId() {
        return mPgId;
    }

    public String getPlayAuthProviderIconType() {
        return mPlayAuthProviderIconType;
    }

    public String getPlayncAppId() {
        return mPlayncAppId;
    }

    public String getRefundContactUrl() {
        return mRefundContactUrl;
    }

    public String getSignUpPolicyUrl() {
        return mSignUpPolicyUrl;
    }

    public String getStoreAppUrl() {
        return mStoreAppUrl;
    }

    String getStoreType() {
        return mStoreType;
    }

    public String getStoreWebUrl() {
        return mStoreWebUrl;
    }

    public String getThirdpartyAuthWebUrl() {
        return mThirdpartyAuthWebUrl;
    }

    /**
     * TextUtils.equals gives false for a null id type instead of throwing, and the comparison is
     * case-sensitive.
     */
    boolean isBasedOnUserId() {
        return TextUtils.equals(mIdType, IdType.USER_ID);
    }

    public boolean isEnableHashingMapLogAdid() {
        return mEnableHashingMapLogAdid;
    }

    public boolean isImmersiveModeEnabled() {
        return mImmersiveModeEnabled;
    }

    public boolean isNotchScreen() {
        return mNotchScreen;
    }

    public boolean isOneStoreTestPayment() {
        return mOneStoreTestPayment;
    }

    public boolean isPersistent() {
        return mIsPersistent;
    }

    public boolean isRefundContactUrlSsoEnabled() {
        return mRefundContactUrlSsoEnabled;
    }

    public boolean isSamsungTestPayment() {
        return mSamsungTestPayment;
    }

    /**
     * Case-sensitive and null-tolerant, like isBasedOnUserId. A null store type gives false for
     * both store checks.
     */
    boolean isUsingStoreTypeOnestore() {
        return TextUtils.equals(mStoreType, StoreType.ONESTORE);
    }

    boolean isUsingStoreTypeSamsung() {
        return TextUtils.equals(mStoreType, StoreType.SAMSUNG);
    }

    public void setApiGateMapLogTimeout(int apiGateMapLogTimeout) {
        LogUtils.d(TAG, "setApiGateMapLogTimeout[apiGateMapLogTimeout=%d]", apiGateMapLogTimeout);

        // Values below the minimum are dropped, and only the debug line above records them. 500
        // keeps the current timeout, while 1000 is stored.
        if (apiGateMapLogTimeout < DEFAULT_MIN_TIMEOUT) {
            return;
        }

        mApiGateMapLogTimeout = apiGateMapLogTimeout;
    }

    public void setApiGateTimeout(int apiGateTimeout) {
        LogUtils.d(TAG, "setApiGateTimeout[apiGateTimeout=%d]", apiGateTimeout);

        // Same rule as the map log timeout: setApiGateTimeout(999) leaves 30000 in place, and 1000
        // replaces it.
        if (apiGateTimeout < DEFAULT_MIN_TIMEOUT) {
            return;
        }

        mApiGateTimeout = apiGateTimeout;
    }

    public void setApiUrl(String apiUrl) {
        LogUtils.d(TAG, "setApiUrl[apiUrl=%s]", apiUrl);

        // Null or empty input leaves the current URL unchanged.
        if (TextUtils.isEmpty(apiUrl)) {
            return;
        }

        try {
            // Removes at most one trailing slash: "a/b/" becomes "a/b", and "a/b//" becomes
            // "a/b/".
            mApiUrl = apiUrl.substring(0, apiUrl.length() - (apiUrl.endsWith("/") ? 1 : 0));
        } catch (Exception e) {
            LogUtils.e(TAG, "setApiUrl Exception : ", e);
        }
    }

    public void setConfigurationServerUrl(String configurationServerUrl) {
        LogUtils.d(TAG, "setConfigurationServerUrl[configurationServerUrl=%s]", configurationServerUrl);

        // There is no emptiness check here, so an empty string is stored as empty. A null argument
        // makes the substring call throw inside the try, which logs the exception and keeps the
        // previous value.
        try {
            mConfigurationServerUrl = configurationServerUrl.substring(0, configurationServerUrl.length() - (configurationServerUrl.endsWith("/") ? 1 : 0));
        } catch (Exception e) {
            LogUtils.e(TAG, "setConfigurationServerUrl Exception : ", e);
        }
    }

    public void setEnableActionLog(boolean enableActionLog) {
        LogUtils.d(TAG, "setEnableActionLog[enableActionLog=%b]", enableActionLog);
        mEnableActionLog = enableActionLog;
    }

    public void setEnableHashingMapLogAdid(boolean enableHashingMapLogAdid) {
        mEnableHashingMapLogAdid = enableHashingMapLogAdid;
    }

    public void setEnableLog(boolean enableLog) {
        LogUtils.d(TAG, "setEnableLog[enableLog=%b]", enableLog);
        mEnableLog = enableLog;
    }

    public void setEnableMapLog(boolean enableMapLog) {
        LogUtils.d(TAG, "setEnableMapLog[enableMapLog=%b]", enableMapLog);
        mEnableMapLog = enableMapLog;
    }

    public void setEnableSdkMapCustomLog(boolean enableSdkMapCustomLog) {
        LogUtils.d(TAG, "setEnableSdkMapCustomLog[enableSdkMapCustomLog=%b]", enableSdkMapCustomLog);
        mEnableSdkMapCustomLog = enableSdkMapCustomLog;
    }

    /**
     * Returns true at once for a null map, with no change. Returns false when any key is unknown
     * or any value fails its rule. Returns true after applying every key present. Keys absent from
     * the map leave their fields untouched, except the icon type handled at the end.
     */
    boolean setEnvironment(Map<String, String> environment) {
        boolean wrongValue = false;

        if (environment == null) {
            return true;
        }

        LogUtils.d(TAG, "setEnvironment : %s", environment.toString());

        List<String> keys = getKeys();

        // Every entry is validated first; nothing is applied if any key or value is invalid.
        for (String key : environment.keySet()) {
            // An unknown key marks the call as failed, but the loop goes on, so one call logs
            // every bad key and value rather than only the first.
            if (keys.contains(key) == false) {
                wrongValue = true;
                LogUtils.force(TAG, "setEnvironment invalid key : %s", key);
                continue;
            }

            // The trimmed copy is used only for validation. The apply step below reads the map
            // again and trims the numeric, store type and boolean keys, not the test payment ones.
            String value = environment.get(key).trim();

            String expectMessage = null;
            boolean isValid = false;
            int integerValue = 0;

            switch (key) {
                case Key.PG_ID:
                    // String.matches needs the whole string to match, so "1" and "6" pass while
                    // "2" and "13" fail.
                    isValid = value.matches("(1|3|4|5|6)");
                    expectMessage = "can be integer 1 or 3 or 4 or 5 or 6";
                    break;
                case Key.API_GATE_TIMEOUT:
                case Key.API_GATE_MAP_LOG_TIMEOUT:
                    // Digits only, so "-5" and "1e3" fail. A digit string then must reach 1000:
                    // "999" fails and "1000" passes.
                    isValid = value.matches("\\d+");
                    expectMessage = "can be 1000 or more integer number";
                    if (isValid) {
                        integerValue = Integer.parseInt(value);
                        isValid = integerValue >= 1000;
                    }
                    break;
                case Key.ENABLE_LOG:
                case Key.ONESTORE_TEST_PAYMENT:
                case Key.SAMSUNG_TEST_PAYMENT:
                case Key.REFUND_CONTACT_URL_SSO_ENABLED:
                case Key.ENABLE_SDK_MAP_CUSTOM_LOG:
                case Key.ENABLE_MAP_LOG:
                case Key.IS_PERSISTENT:
                case Key.IMMERSIVE_MODE_ENABLED:
                case Key.NOTCH_SCREEN:
                    // Case-insensitive, so "TRUE" and "False" pass. The apply step uses
                    // Boolean.parseBoolean or Boolean.valueOf, which also ignore case, so "TRUE"
                    // becomes true.
                    isValid = TextUtils.equals(value.toLowerCase(), "true") || TextUtils.equals(value.toLowerCase(), "false");
                    expectMessage = "can be 'true' or 'false'";
                    break;
                case Key.ID_TYPE:
                    isValid = TextUtils.equals(value.toLowerCase(), IdType.GAME_ACCOUNT_ID) || TextUtils.equals(value.toLowerCase(), IdType.USER_ID);
                    expectMessage = "can be 'game_account_id' or 'user_id'";
                    break;
                case Key.STORE_TYPE:
                    isValid = TextUtils.equals(value.toLowerCase(), StoreType.PLAYSTORE) || TextUtils.equals(value.toLowerCase(), StoreType.ONESTORE) 
                            || TextUtils.equals(value.toLowerCase(), StoreType.SAMSUNG);
                    expectMessage = "can be 'playstore', 'onestore' or 'samsung'";
                    break;
                case Key.MAP_LOG_MAX_COUNT:
                    // Any digit string passes, including "0". No minimum applies, unlike the
                    // timeouts.
                    isValid = value.matches("\\d+");
                    expectMessage = "can be integer number";
                    break;
                default:
                    // URLs, the app id, the store ids, the license key and cli_gate_url land here.
                    // They only need to be non-empty after trimming, so a value made only of
                    // spaces is rejected.
                    isValid = (TextUtils.isEmpty(value) == false);
                    expectMessage = "can not be null or empty";
            }

            if (isValid == false) {
                wrongValue = true;
                logInvalidValue(expectMessage, key, value);
            }
        }

        if (wrongValue) {
            return false;
        }

        // String settings are stored exactly as given. They are not trimmed, and they skip the
        // trailing-slash removal done by setApiUrl, setLoginWebUrl, setThirdpartyAuthWebUrl and
        // setConfigurationServerUrl.
        if (environment.containsKey(Key.CONFIGURATION_SERVER_URL)) {
            mConfigurationServerUrl = environment.get(Key.CONFIGURATION_SERVER_URL);
        }

        if (environment.containsKey(Key.API_URL)) {
            mApiUrl = environment.get(Key.API_URL);
        }

        if (environment.containsKey(Key.LOGIN_WEB_URL)) {
            mLoginWebUrl = environment.get(Key.LOGIN_WEB_URL);
        }

        if (environment.containsKey(Key.PLAYNC_APP_ID)) {
            mPlayncAppId = environment.get(Key.PLAYNC_APP_ID);
        }

        if (environment.containsKey(Key.API_GATE_TIMEOUT)) {
            // Validation has already confirmed a digit string of at least 1000, so the stored
            // timeout respects the same minimum as setApiGateTimeout.
            mApiGateTimeout = Integer.parseInt(environment.get(Key.API_GATE_TIMEOUT).trim());
        }

        if (environment.containsKey(Key.API_GATE_MAP_LOG_TIMEOUT)) {
            mApiGateMapLogTimeout = Integer.parseInt(environment.get(Key.API_GATE_MAP_LOG_TIMEOUT).trim());
        }

        if (environment.containsKey(Key.REFUND_CONTACT_URL)) {
            mRefundContactUrl = environment.get(Key.REFUND_CONTACT_URL);
        }

        if (environment.containsKey(Key.REFUND_CONTACT_URL_SSO_ENABLED)) {
            mRefundContactUrlSsoEnabled = Boolean.valueOf(environment.get(Key.REFUND_CONTACT_URL_SSO_ENABLED).trim());
        }

        if (environment.containsKey(Key.PG_ID)) {
            // Trimming here matches the trimmed string that passed the 1, 3, 4, 5 or 6 check, so "
            // 4 " is stored as 4.
            mPgId = Integer.parseInt(environment.get(Key.PG_ID).trim());
        }

        if (environment.containsKey(Key.ONESTORE_AID)) {
            mOneStoreAID = environment.get(Key.ONESTORE_AID);
        }

        if (environment.containsKey(Key.ONESTORE_TEST_PAYMENT)) {
            mOneStoreTestPayment = Boolean.parseBoolean(environment.get(Key.ONESTORE_TEST_PAYMENT));
        }

        if (environment.containsKey(Key.SAMSUNG_TEST_PAYMENT)) {
            mSamsungTestPayment = Boolean.parseBoolean(environment.get(Key.SAMSUNG_TEST_PAYMENT));
        }

        if (environment.containsKey(Key.STORE_APP_URL)) {
            mStoreAppUrl = environment.get(Key.STORE_APP_URL);
        }

        if (environment.containsKey(Key.STORE_WEB_URL)) {
            mStoreWebUrl = environment.get(Key.STORE_WEB_URL);
        }

        if (environment.containsKey(Key.THIRDPARTY_AUTH_WEB_URL)) {
            mThirdpartyAuthWebUrl = environment.get(Key.THIRDPARTY_AUTH_WEB_URL);
        }

        if (environment.containsKey(Key.ENABLE_LOG)) {
            mEnableLog = Boolean.parseBoolean(environment.get(Key.ENABLE_LOG).trim());
        }

        if (environment.containsKey(Key.ENABLE_MAP_LOG)) {
            mEnableMapLog = Boolean.parseBoolean(environment.get(Key.ENABLE_MAP_LOG).trim());
        }

        if (environment.containsKey(Key.ENABLE_SDK_MAP_CUSTOM_LOG)) {
            mEnableSdkMapCustomLog = Boolean.parseBoolean(environment.get(Key.ENABLE_SDK_MAP_CUSTOM_LOG).trim());
        }

        if (environment.containsKey(Key.ID_TYPE)) {
            mIdType = environment.get(Key.ID_TYPE);
        }

        if (environment.containsKey(Key.STORE_TYPE)) {
            // Trimmed and lowercased, so " OneStore " becomes "onestore" and then matches
            // StoreType.ONESTORE in isUsingStoreTypeOnestore.
            mStoreType = environment.get(Key.STORE_TYPE).trim().toLowerCase();
        }

        if (environment.containsKey(Key.ONE_STORE_LICENSE_KEY)) {
            mOneStoreLicenseKey = environment.get(Key.ONE_STORE_LICENSE_KEY);
        }

        if (environment.containsKey(Key.IS_PERSISTENT)) {
            mIsPersistent = Boolean.parseBoolean(environment.get(Key.IS_PERSISTENT).trim());
        }

        if (environment.containsKey(Key.MAP_LOG_MAX_COUNT)) {
            // Any digit string passed validation, so 0 is stored as 0 here.
            mMapLogMaxCount = Integer.parseInt(environment.get(Key.MAP_LOG_MAX_COUNT).trim());
        }

        if (environment.containsKey(Key.LATENCY_SERVER_URL)) {
            mLatencyServerUrl = environment.get(Key.LATENCY_SERVER_URL);
        }

        if (environment.containsKey(Key.CLI_GATE_URL)) {
            // Not kept in this class. The value goes to the separate Environment singleton, which
            // is why getEnvironment has no cli_gate_url entry.
            Environment.get().setCliGateUrl(environment.get(Key.CLI_GATE_URL));
        }

        if (environment.containsKey(Key.IMMERSIVE_MODE_ENABLED)) {
            mImmersiveModeEnabled = Boolean.valueOf(environment.get(Key.IMMERSIVE_MODE_ENABLED).trim());
        }

        if (environment.containsKey(Key.NOTCH_SCREEN)) {
            mNotchScreen = Boolean.valueOf(environment.get(Key.NOTCH_SCREEN).trim());
        }

        if (environment.containsKey(Key.SIGN_UP_POLICY_URL)) {
            mSignUpPolicyUrl = environment.get(Key.SIGN_UP_POLICY_URL);
        }

        // Unlike the other keys, this field is set on every successful call. Only the exact,
        // case-sensitive value "nc" is kept. An absent key or any other value, such as "NC", sets
        // the icon type back to null.
        if (environment.containsKey(Key.PLAYNC_AUTH_PROVIDER_ICON_TYPE)
                && TextUtils.equals(environment.get(Key.PLAYNC_AUTH_PROVIDER_ICON_TYPE), "nc")) {
            mPlayAuthProviderIconType = environment.get(Key.PLAYNC_AUTH_PROVIDER_ICON_TYPE);
        } else {
            mPlayAuthProviderIconType = null;
        }

        // Logs the input map again, not the stored values that getEnvironment would report.
        LogUtils.d(TAG, "getEnvironment : %s", environment.toString());

        return true;
    }

    void setIdType(String idType) {
        // Stored without the check setEnvironment applies, and isBasedOnUserId compares against it
        // as is.
        mIdType = idType;
    }

    public void setImmersiveModeEnabled(boolean immersiveModeEnabled) {
        LogUtils.d(TAG, "setImmersiveModeEnabled[immersiveModeEnabled=%b]", immersiveModeEnabled);
        mImmersiveModeEnabled = immersiveModeEnabled;
    }

    public void setInternalEnableLog(boolean internalEnableLog) {
        LogUtils.d(TAG, "setInternalEnableLog[internalEnableLog=%b]", internalEnableLog);
        // Affects only getCurrentEnableLog and getInternalEnableLog. setEnvironment never touches
        // this flag.
        mInternalEnableLog = internalEnableLog;
    }

    public void setLatencyServerUrl(String latencyServerUrl) {
        mLatencyServerUrl = latencyServerUrl;
    }

    public void setLoginWebUrl(String loginWebUrl) {
        LogUtils.d(TAG, "setLoginWebUrl[loginWebUrl=%s]", loginWebUrl);

        // Same empty check and single trailing-slash removal as setApiUrl.
        if (TextUtils.isEmpty(loginWebUrl)) {
            return;
        }

        try {
            mLoginWebUrl = loginWebUrl.substring(0, loginWebUrl.length() - (loginWebUrl.endsWith("/") ? 1 : 0));
        } catch (Exception e) {
            LogUtils.e(TAG, "setLoginWebUrl Exception : ", e);
        }
    }

    public void setMapLogMaxCount(int mapLogMaxCount) {
        // No range check, unlike the digits-only rule setEnvironment applies to map_log_max_count.
        mMapLogMaxCount = mapLogMaxCount;
    }

    public void setNotchScreen(boolean notchScreen) {
        LogUtils.d(TAG, "setNotchScreen[notchScreen=%b", notchScreen);
        mNotchScreen = notchScreen;
    }

    public void setOneStoreAID(String oneStoreAID) {
        mOneStoreAID = oneStoreAID;
    }

    void setOneStoreLicenseKey(String oneStoreLicenseKey) {
        mOneStoreLicenseKey = oneStoreLicenseKey;
    }

    public void setOneStoreTestPayment(boolean oneStoreTestPayment) {
        mOneStoreTestPayment = oneStoreTestPayment;
    }

    public void setPgId(int pgId) {
        // Stored without the check against 1, 3, 4, 5 and 6 that setEnvironment applies.
        mPgId = pgId;
    }

    public void setPlayAuthProviderIconType(String play_auth_provider_icon_type) {
        // Stored without the "nc" filter. The next successful setEnvironment call overwrites it,
        // with null if the key is missing.
        mPlayAuthProviderIconType = play_auth_provider_icon_type;
    }

    public void setPlayncAppId(String playncAppId) {
        LogUtils.d(TAG, "setPlayncAppId[playncAppId=%s]", playncAppId);

        // Null or empty input keeps the current id, so PLAYNC_APP_ID stays until a non-empty id
        // arrives.
        if (TextUtils.isEmpty(playncAppId)) {
            return;
        }

        mPlayncAppId = playncAppId;
    }

    public void setRefundContactUrl(String refundContactUrl) {
        mRefundContactUrl = refundContactUrl;
    }

    public void setRefundContactUrlSsoEnabled(boolean refundContactUrlSsoEnabled) {
        mRefundContactUrlSsoEnabled = refundContactUrlSsoEnabled;
    }

    public void setSamsungTestPayment(boolean samsungTestPayment) {
        mSamsungTestPayment = samsungTestPayment;
    }

    public void setSignUpPolicyUrl(String signUpPolicyUrl) {
        mSignUpPolicyUrl = signUpPolicyUrl;
    }

    public void setStoreAppUrl(String storeAppUrl) {
        mStoreAppUrl = storeAppUrl;
    }

    void setStoreType(String storeType) {
        // Stored as given, without the trimming and lowercasing done by setEnvironment. The
        // isUsingStoreType checks then compare against it case-sensitively.
        mStoreType = storeType;
    }

    public void setStoreWebUrl(String storeWebUrl) {
        mStoreWebUrl = storeWebUrl;
    }

    public void setThirdpartyAuthWebUrl(String thirdpartyAuthWebUrl) {
        LogUtils.d(TAG, "setThirdpartyAuthWebUrl[thirdpartyAuthWebUrl=%s]", thirdpartyAuthWebUrl);

        if (TextUtils.isEmpty(thirdpartyAuthWebUrl)) {
            return;
        }

        try {
            // Same single trailing-slash removal as setApiUrl. For example, "auth/" is stored as
            // "auth".
            mThirdpartyAuthWebUrl = thirdpartyAuthWebUrl.substring(0, thirdpartyAuthWebUrl.length() - (thirdpartyAuthWebUrl.endsWith("/") ? 1 : 0));
        } catch (Exception e) {
            LogUtils.e(TAG, "setThirdpartyAuthWebUrl Exception: ", e);
        }
    }

    /**
     * Null until setEnvironment receives exactly "nc" or setPlayAuthProviderIconType is called.
     * getEnvironment reports it under plaync_auth_provider_icon_type.
     */
    private String mPlayAuthProviderIconType = null;

    /**
     * Changed only through setEnableHashingMapLogAdid. It has no map key, so neither
     * setEnvironment nor getEnvironment touches it.
     */
    private boolean mEnableHashingMapLogAdid = false;
}
