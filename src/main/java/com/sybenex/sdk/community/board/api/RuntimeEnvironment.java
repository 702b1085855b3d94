/*
 * Holds the board SDK's runtime configuration as public static fields that other code reads
 * directly. set copies values out of a BEnvironment into those fields and keeps that object in
 * env. overwrite loads a local BEnvironment, merges it into env and runs set again.
 * setServerConfig applies a server-supplied map in two parts. First, when emergency_config is
 * true, it writes matching keys by reflection into env's sub-objects and re-runs set. Then it
 * overrides the web contents host and a few flags. Both overwrite and setServerConfig dereference
 * env, so set must first have been given a non-null environment.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.CommunityCoreEnvironment;
import com.sybenex.sdk.community.board.BEnvironment;
import com.sybenex.sdk.community.utils.CLog;

import java.lang.reflect.Field;
import java.util.Map;

public class RuntimeEnvironment {
    private static final String TAG = RuntimeEnvironment.class.getSimpleName();
    public static String PLATFORM = "Android";
    public static String VERSION = "v1.0/";
    public static String APIGATE_URL;
    public static String CONFIG_URL;
    public static String LOGIN_URL;
    public static String SEARCH_ENGINE_HOST_URL;
    public static String PROMOTION_URL;
    public static String PROFILE_IMAGE_HOST_URL;
    public static String BUCKET_HOST_URL;
    public static String CS_INQUIRY_URL;
    public static String ACCOUNT_REPORT_URL;
    public static String GUIDE_BOOK_URL;
    public static String WEB_CONTENTS_HOST;
    public static String NEMO_URL;
    public static String LIME_URL;
    public static String EMBLEM_THUMBNAIL_URL;
    public static String APP_GROUP_CODE;
    public static String GAME_NAME;
    public static String APP_CONFIG_TYPE = "2";
    public static String BUILD_AGE;
    public static String NOTIFICATION_FILTER_NAME;
    public static String SEARCH_SERVICE_ALIAS;
    public static String PROMOTION_KEY;
    public static String GROUP_NAME;
    public static String GAMEDATA_GAME_KEY;
    public static String BUCKET_KEY;
    public static String BOARD_SERVER_ALIAS;
    public static boolean SHOW_SIEGE_RANKING;
    /**
     * Defaults to true until set replaces it with the environment's public clan name flag.
     */
    public static boolean IS_NEED_SHOW_GUILD_NAME = true;
    public static boolean ON_REVIEWING;
    public static boolean BASE_ON_CHARACTER_IDENTITY;
    public static boolean IS_USING_GOOGLE_PLAY_GAME;
    public static boolean IS_ENABLE_CHANGE_PROFILE_IMAGE = true;
    public static boolean LIVE_ENABLE;
    public static boolean CALENDAR_ENABLE;
    /**
     * set keeps this default whenever the environment's app id is empty.
     */
    public static String PLAYNC_APP_ID = "YOUR_PLAYNC_APP_ID";
    public static boolean LIVE_BETA_ENABLE;
    public static String REGION;
    public static String BUCKET_LOCALE = "ko_KR";
    public static String WIDGET_ITEM = "";
    public static String GAMEDATA_SERVER = "";
    public static String GAMEDATA_GROUPINFO = "";
    public static String GAMEDATA_GROUPMEMBER = "";
    public static boolean ALARM_VIEW_ENABLE = true;
    /**
     * The environment last passed to set; overwrite and setServerConfig change this object in
     * place and then derive the static fields from it again.
     */
    public static BEnvironment env;

    /**
     * 전역변수에 저장되어 있는 {@link #GAME_NAME}을 반환한다.<br>
     * 만약 값이 비어있다면 빈 문자열을 반환한다.
     *
     * @return 전역변수 {@link #GAME_NAME}
     */
    public static String getGameName() {
        // Null and empty both map to "", so callers never receive null.
        return TextUtils.isEmpty(GAME_NAME) ? "" : GAME_NAME;
    }

    /**
     * {@link #PROFILE_IMAGE_HOST_URL}에 전달받은 계정 ID를 더해 프로필 이미지 URL을 반환한다.
     *
     * @param accountId 계정 ID
     * @return account_id가 합쳐진 {@link #PROFILE_IMAGE_HOST_URL}
     */
    public static String getProfileUrl(String accountId) {
        StringBuilder urlBuilder = new StringBuilder(PROFILE_IMAGE_HOST_URL);

        urlBuilder.append("account_profile_images/");
        urlBuilder.append(accountId);

        return urlBuilder.toString();
    }

    /**
     * API 사용 여부를 반환한다.
     *
     * @return api 사용 여부
     */
    public static boolean isEnableApi() {
        // True once set has stored a non-empty API gateway URL, false before set runs.
        return !TextUtils.isEmpty(APIGATE_URL);
    }

    /**
     * Full Screen 사용 여부를 반환한다.
     *
     * @return full screen 사용 여부
     */
    public static boolean isFullScreen() {
        if (null != env) {
            Map<String, Object> extras = env.extras;
            if (null != extras && extras.containsKey("fullScreen")) {
                // The value is stringified and then parsed, so Boolean true or the string "TRUE"
                // both give true, while "yes" gives false.
                return Boolean.parseBoolean(String.valueOf(env.extras.get("fullScreen")));
            }
        }

        // With no env, no extras or no "fullScreen" key, full screen is assumed.
        return true;
    }

    static BEnvironment overwrite() {
        // Returns env after the merge, not the loaded object, so callers get the combined
        // configuration.
        BEnvironment localConfig = BEnvironment.Companion.load();
        overwrite(localConfig);

        return env;
    }

    private static BEnvironment overwrite(BEnvironment config) {
        // Merges into the existing env, then set derives every static field from it again so the
        // fields reflect the merged values.
        env.overwrite(config);
        set(env);

        CLog.i(TAG, "Overwrite-Config");
        printLog();
        return config;
    }

    public static void printErrorLog(String value, String paramName) {
        // Logs only when the value is null or empty, naming the parameter through the format
        // argument.
        if (TextUtils.isEmpty(value)) {
            CLog.i(TAG, "%s is Empty", paramName);
        }
    }

    public static void printLog() {

        // Null values print as the text "null", which makes unset URLs visible in the log.
        String log = "RuntimeEnvironment{" +
                "VERSION=" + VERSION +
                ", APIGATE_URL=" + APIGATE_URL +
                ", CONFIG_URL=" + CONFIG_URL +
                ", LOGIN_URL=" + LOGIN_URL +
                ", SEARCH_ENGINE_HOST_URL=" + SEARCH_ENGINE_HOST_URL +
                ", PROMOTION_URL=" + PROMOTION_URL +
                ", PROFILE_IMAGE_HOST_URL=" + PROFILE_IMAGE_HOST_URL +
                ", BUCKET_HOST_URL=" + BUCKET_HOST_URL +
                ", CS_INQUIRY_URL=" + CS_INQUIRY_URL +
                ", ACCOUNT_REPORT_URL=" + ACCOUNT_REPORT_URL +
                ", GUIDE_BOOK_URL=" + GUIDE_BOOK_URL +
                ", WEB_CONTENTS_HOST=" + WEB_CONTENTS_HOST +
                ", NEMO_URL=" + NEMO_URL +
                ", LIME_URL=" + LIME_URL +
                ", APP_GROUP_CODE=" + APP_GROUP_CODE +
                ", EMBLEM_THUMBNAIL_URL=" + EMBLEM_THUMBNAIL_URL +
                ", GAME_NAME=" + GAME_NAME +
                ", BUILD_AGE=" + BUILD_AGE +
                ", NOTIFICATION_FILTER_NAME=" + NOTIFICATION_FILTER_NAME +
                ", SEARCH_SERVICE_ALIAS=" + SEARCH_SERVICE_ALIAS +
                ", PROMOTION_KEY=" + PROMOTION_KEY +
                ", GROUP_NAME=" + GROUP_NAME +
                ", GAMEDATA_GAME_KEY=" + GAMEDATA_GAME_KEY +
                ", BUCKET_KEY=" + BUCKET_KEY +
                ", BOARD_SERVER_ALIAS=" + BOARD_SERVER_ALIAS +
                ", SHOW_SIEGE_RANKING=" + SHOW_SIEGE_RANKING +
                ", IS_NEED_SHOW_GUILD_NAME=" + IS_NEED_SHOW_GUILD_NAME +
                ", ON_REVIEWING=" + ON_REVIEWING +
                ", BASE_ON_CHARACTER_IDENTITY=" + BASE_ON_CHARACTER_IDENTITY +
                ", IS_USING_GOOGLE_PLAY_GAME=" + IS_USING_GOOGLE_PLAY_GAME +
                ", IS_ENABLE_CHANGE_PROFILE_IMAGE=" + IS_ENABLE_CHANGE_PROFILE_IMAGE +
                ", LIVE_ENABLE=" + LIVE_ENABLE +
                ", CALENDAR_ENABLE=" + CALENDAR_ENABLE +
                ", PLAYNC_APP_ID=" + PLAYNC_APP_ID +
                ", REGION=" + REGION +
                ", BUCKET_LOCALE=" + BUCKET_LOCALE +
                ", WIDGET_ITEM=" + WIDGET_ITEM +
                ", GAMEDATA_SERVER=" + GAMEDATA_SERVER +
                ", GAMEDATA_GROUPINFO=" + GAMEDATA_GROUPINFO +
                ", GAMEDATA_GROUPMEMBER=" + GAMEDATA_GROUPMEMBER +
                ", ALARM_VIEW_ENABLE=" + ALARM_VIEW_ENABLE +
                '}';

        CLog.i(TAG, log);
    }

    private static void testApiGateUrl(String url) {
        // Changes only the static field; the next set call replaces it with the environment's
        // value.
        APIGATE_URL = url;
    }

    public static BEnvironment set(BEnvironment environment) {

        try {
            // env is assigned before any getter runs, so the catch block can tell a null argument
            // apart from a failure while reading a valid environment. Fields written before an
            // exception keep their new values, later ones keep their old values, and null is
            // returned.
            env = environment;
            // The API, config, search, promotion, profile image and bucket URLs pass through
            // BConfig.urlCheck; the login, web and other host values are stored as returned.
            APIGATE_URL = BConfig.urlCheck(env.network.getApiGateUrl());
            CONFIG_URL = BConfig.urlCheck(env.network.getConfigUrl());
            LOGIN_URL = env.network.getLoginWebUrl();
            SEARCH_ENGINE_HOST_URL = BConfig.urlCheck(env.network.getSearchUrl());
            PROMOTION_URL = BConfig.urlCheck(env.network.getPromotionUrl());
            PROFILE_IMAGE_HOST_URL = BConfig.urlCheck(env.network.getProfileImageUrl());
            BUCKET_HOST_URL = BConfig.urlCheck(env.network.getBucketsUrl());
            CS_INQUIRY_URL = env.web.getInquiryWebUrl();
            ACCOUNT_REPORT_URL = env.web.getAccountReportingWebUrl();
            GUIDE_BOOK_URL = env.web.getGuideBookWebUrl();
            WEB_CONTENTS_HOST = env.network.getWebContentsUrl();
            NEMO_URL = env.network.getNemoUrl();
            LIME_URL = env.network.getLimeUrl();
            EMBLEM_THUMBNAIL_URL =env.network.getEmblemThumbnailUrl();
            GAME_NAME = env.setting.getGameName();
            NOTIFICATION_FILTER_NAME = env.setting.getNotificationKey();
            SEARCH_SERVICE_ALIAS = env.setting.getSearchKey();
            PROMOTION_KEY = env.setting.getPromotionKey();
            GROUP_NAME = env.setting.getClanNameResourceKey();
            GAMEDATA_GAME_KEY = env.setting.getGameDataKey();
            BUCKET_KEY = env.setting.getBucketKey();
            BOARD_SERVER_ALIAS = env.setting.getServerBoardAlias();
            IS_NEED_SHOW_GUILD_NAME = env.setting.isPublicClanNameEnable();
            BASE_ON_CHARACTER_IDENTITY = env.setting.isCharacterIdentityEnable();
            IS_USING_GOOGLE_PLAY_GAME = env.setting.isAndroidAchievementEnable();
            IS_ENABLE_CHANGE_PROFILE_IMAGE = env.setting.isChangeProfileImageEnable();
            LIVE_ENABLE = env.setting.getLiveEnable();
            CALENDAR_ENABLE = env.setting.getCalendarEnable();
            if (!TextUtils.isEmpty(env.setting.getPlayncAppId())) {
                PLAYNC_APP_ID = env.setting.getPlayncAppId();
            }
            REGION = env.locale.getWebRegionKey();
            if (!TextUtils.isEmpty(REGION)) {
                // Only non-empty regions are lowercased, e.g. "KR" becomes "kr".
                REGION = REGION.toLowerCase();
            }

            BUCKET_LOCALE = env.locale.getBucketsLocale();

            WIDGET_ITEM = env.setting.getWidgetItem();

            // gameData is optional; when it is null, the three game data fields keep their
            // previous values ("" at first).
            if (null != env.gameData) {
                GAMEDATA_SERVER = env.gameData.getServer();
                GAMEDATA_GROUPINFO = env.gameData.getGroupInfo();
                GAMEDATA_GROUPMEMBER = env.gameData.getGroupMember();
            }

            ALARM_VIEW_ENABLE = env.setting.isAlarmViewEnable();
            
            CLog.i(TAG, "Loaded-Config: From Local");

            return environment;
        } catch (Exception e) {
            if (null == env) {
                CLog.e(TAG, "Check LocalConfig file");
            } else {
                CLog.e(TAG, e);
            }
        }

        return null;
    }

    static void setServerConfig(Map<String, Object> data) {
        try {

            // The value is cast to String, so a non-String value throws ClassCastException. The
            // outer catch handles it, and the rest of this block, including the set(env) call, is
            // skipped.
            if (data.containsKey("emergency_config")) {
                boolean useEmergencyConfig = Boolean.parseBoolean((String) data.get("emergency_config"));
                if (useEmergencyConfig) {

                    String key;
                    // Each non-empty key is tried against every public field of BEnvironment.
                    for (String s : data.keySet()) {
                        key = s;
                        Object value;

                        // 비어있는 키값을 제외해야함
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }

                        for (Field field : BEnvironment.class.getFields()) {
                            field.setAccessible(true);
                            Class<?> type = field.getType();
                            if (type == Map.class) {
                                // Map-typed fields take only keys with the "extras_" prefix, e.g.
                                // "extras_fullScreen" stores "fullScreen", which isFullScreen
                                // reads. replace removes every occurrence, so "extras_a_extras_b"
                                // stores "a_b". Map fields never take keys without the prefix.
                                if (key.startsWith("extras_")) {
                                    try {
                                        Map map = (Map) field.get(env);
                                        map.put(key.replace("extras_", ""), data.get(key));
                                    } catch (IllegalAccessException ignored) {
                                    }
                                }
                                continue;
                            }

                            // Other fields are treated as sub-objects. The key must match one of
                            // their public field names exactly, and a key that matches fields in
                            // several sub-objects sets all of them.
                            Object obj = field.get(env);
                            if (obj == null) {
                                continue;
                            }

                            Field objField = null;
                            try {
                                objField = obj.getClass().getField(key);
                            } catch (NoSuchFieldException ignored) {
                            }

                            if (objField == null) {
                                continue;
                            }
                            objField.setAccessible(true);
                            value = data.get(key);
                            if (value == null) {
                                continue;
                            }

                            // Values are converted from their text form by the target field's
                            // type, e.g. "30" into an int field becomes 30. A non-numeric string
                            // throws NumberFormatException, which the outer catch handles,
                            // abandoning the remaining keys. Boolean conversion gives false for
                            // anything but "true" in any case.
                            if (objField.getType() == int.class) {

                                value = Integer.valueOf(value.toString());
                            } else if (objField.getType() == long.class) {
                                value = Long.valueOf(value.toString());

                            } else if (objField.getType() == double.class) {
                                value = Double.valueOf(value.toString());

                            } else if (objField.getType() == float.class) {
                                value = Float.valueOf(value.toString());

                            } else if (objField.getType() == boolean.class || objField.getType() == Boolean.class) {
                                value = Boolean.valueOf(value.toString());

                            } else if (objField.getType() == String.class) {
                                value = value.toString();

                            }

                            // Types without a branch here are set as given; Field.set unboxes
                            // wrappers into primitive fields.
                            objField.set(obj, value);

                        }
                    }
                }
                // Runs whenever the key is present, even when it is false, so set re-derives the
                // static fields from env either way. That is why the overrides below come after
                // it.
                CLog.i(TAG, "emergency_config");
                set(env);
            }

            CLog.i(TAG, env.toString());
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        // Each override has its own try, so one bad value does not block the others.
        try {
            if (data.containsKey("webcontents_host")) {
                String FOCustomUrl = ((String) data.get("webcontents_host")).trim();
                if (!TextUtils.isEmpty(FOCustomUrl)) {
                    // Applied only when the trimmed value is non-empty. It is not written into
                    // env, so the next set call restores env's host.
                    WEB_CONTENTS_HOST = FOCustomUrl;
                }
            }
        } catch (Exception ignored) {

        }
        try {
            if (data.containsKey("enable_force_log")) {
                // A null value parses to false without an exception. A non-String value resets
                // force logging to false, whereas live and calendar failures below keep the
                // previous values.
                CommunityCoreEnvironment.IS_ENABLE_FORCE_LOG = Boolean.parseBoolean((String) data.get("enable_force_log"));
            }
        } catch (Exception e) {
            CommunityCoreEnvironment.IS_ENABLE_FORCE_LOG = false;
        }
        try {
            if (data.containsKey("on_reviewing")) {
                // ON_REVIEWING and SHOW_SIEGE_RANKING are assigned only here, never by set.
                ON_REVIEWING = Boolean.parseBoolean((String) data.get("on_reviewing"));
            }
        } catch (Exception e) {
            ON_REVIEWING = false;
        }
        try {
            if (data.containsKey("show_siege_ranking")) {
                SHOW_SIEGE_RANKING = Boolean.parseBoolean((String) data.get("show_siege_ranking"));
            }
        } catch (Exception e) {
            SHOW_SIEGE_RANKING = false;
        }

        try {
            if (data.containsKey("live_enable")) {
                // LIVE_ENABLE and CALENDAR_ENABLE also come from env in set, so these overrides
                // hold only until set runs again.
                LIVE_ENABLE = Boolean.parseBoolean((String) data.get("live_enable"));
            }
        } catch (Exception ignored) {

        }

        try {
            if (data.containsKey("calendar_enable")) {
                CALENDAR_ENABLE = Boolean.parseBoolean((String) data.get("calendar_enable"));
            }
        } catch (Exception ignored) {

        }
        CLog.i(TAG, "Loaded-Config: From Server");
        // Logs the final state after the server values and overrides have been applied.
        printLog();
    }
}
