/*
 * Stores app settings in a single private SharedPreferences file through static getters and
 * setters, so init must run before any other call. Flags, counters and timestamps are stored as
 * plain values. Account data and app config are stored as JSON objects, and lists of strings as
 * JSON arrays, which are read, changed and written back whole. Keys for per-store and per-tag
 * values are built by appending the id to a fixed prefix. Every write uses commit, so it finishes
 * on the calling thread and returns whether it succeeded.
 */
package com.sybenex.android.mop.cligate.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sybenex.android.mop.cligate.model.AccountData;
import com.sybenex.android.mop.cligate.model.AppConfigData;
import com.sybenex.android.mop.cligate.model.CoordinateData;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정값 관리 클래스
 */
public class PreferenceUtil {

	private static final String TAG = PreferenceUtil.class.getSimpleName();
	
	private static final String PREFERENCE_NAME 				= "mplayer.preferences";

	private static final String KEY_ACCOUNT_DATA 				= "mplayer.account_data";
	/**
	 * Prefix keys such as this and the coachmark and timestamp keys are completed with a caller
	 * id, so "mplayer.action_button_coordinate_" plus store id "A" gives one key per store.
	 */
	private static final String KEY_ACTION_BUTTON_COORDINATE 	= "mplayer.action_button_coordinate_";
	private static final String KEY_AGREE_DIALOG_SHOWN 			= "mplayer.agree_dialog_shown";
	private static final String KEY_APIGATE_WEBSOCKET_SESSION 	= "mplayer.apigate_websocket_session";
	private static final String KEY_APP_CONFIG 					= "mplayer.app_config";
	private static final String KEY_BADGE_COUNT 				= "mplayer.badge";
	private static final String KEY_COACHMARK 					= "mplayer.coachmark_";
	private static final String KEY_DEVICE_ALIAS 				= "mplayer.device_alias";
	private static final String KEY_FCM_MESSAGES 				= "ncmop.fcm_messages";
	private static final String KEY_LAST_GAME_INDEX 			= "mplayer.last_game_index";
	private static final String KEY_LAST_PLAY_APP_ID 			= "mplayer.last_play_app_id";
	private static final String KEY_LAST_TIMESTAMP 				= "mplayer.last_timestamp_";
	private static final String KEY_PERMISSION_DIALOG_SHOWN 	= "mplayer.permission_dialog_shown";
	private static final String KEY_NIGHT_PUSH_ENABLE 			= "mplayer.night_push_enable";
	private static final String KEY_AD_PUSH_ENABLE 				= "mplayer.ad_push_enable";
	private static final String KEY_PLAY_APP_ID 				= "mplayer.play_app_id";
	private static final String KEY_SEND_INSTALL_LOG 			= "mplayer.send_install_log";
	private static final String KEY_SEND_LOGIN_LOG 				= "mplayer.send_login_log";
	
	/**
	 * Null until init runs, so get() throws NullPointerException before then; holding the
	 * application context keeps no activity alive.
	 */
	private static Context mAppContext;

	/**
	 * Appends only if the value is absent; the list is never null, and the key is rewritten even
	 * when nothing changed.
	 */
	private static boolean addStringToArrayList(String key, String value) {
		ArrayList<String> list = getStringArrayList(key);

		if (list != null && !list.contains(value)) {
			list.add(value);
		}

		return putStringArrayList(key, list);
	}

	/**
	 * Inserts at the given position; an index beyond the list size throws
	 * IndexOutOfBoundsException from ArrayList.add.
	 */
	private static boolean addStringToArrayList(String key, String value, int index) {
		ArrayList<String> list = getStringArrayList(key);

		if (list != null && !list.contains(value)) {
			list.add(index, value);
		}

		return putStringArrayList(key, list);
	}

	private static SharedPreferences get() {
		return mAppContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing is stored or the JSON is malformed; optString turns a missing
	 * field into an empty string rather than null.
	 */
	public static AccountData getAccountData() {
		AccountData info = null;
		String strJson = getString(KEY_ACCOUNT_DATA, null);

		if (!TextUtils.isEmpty(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				String userId = json.optString("user_id");
				String name = json.optString("name");
				String provider = json.optString("provider");
				String session = json.optString("session");
				String externalName = json.optString("external_name");

				info = new AccountData(userId, name, provider, session);
				info.setExternalName(externalName);
			} catch (JSONException e) {
				LogUtils.d(TAG, "json excepiton");
			}
		}

		return info;
	}

	public static String getActionButtonCoordinate(String storeId) {
		return getString(KEY_ACTION_BUTTON_COORDINATE + storeId, CoordinateData.getDefaultJsonString());
	}

	public static boolean getAgreeDialogShown(boolean defaultValue) {
		LogUtils.d(TAG, "getAgreeDialogShown defaultValue : " + defaultValue);
		return getBoolean(KEY_AGREE_DIALOG_SHOWN, defaultValue);
	}

	public static String getApiGateWebSocketSession(String defaultValue){
		return getString(KEY_APIGATE_WEBSOCKET_SESSION, defaultValue);
	}

	/**
	 * The stored text is an envelope whose "data" field holds the settings. For example,
	 * {"data":{"resolution":3}} gives resolution 3 and audio 0, because optInt defaults a missing
	 * field to 0. With nothing stored, or with no "data" field (an empty string fails to parse),
	 * the defaults are resolution 2 and audio 1.
	 */
	public static AppConfigData getAppConfig() {
		AppConfigData appConfig = new AppConfigData();
		String strAppConfig = getString(KEY_APP_CONFIG, null);
		JSONObject configDataJson = null;

		if (!TextUtils.isEmpty(strAppConfig)) {
			try {
				JSONObject json = new JSONObject(strAppConfig);
				configDataJson = new JSONObject(json.optString("data"));
			} catch (JSONException e) {
				LogUtils.d(TAG, "json excepiton");
			}
		}

		int audioTrack = 1;
		if (configDataJson != null) {
			appConfig.setResolution(configDataJson.optInt("resolution"));
			audioTrack = configDataJson.optInt("enable_audio_track");
		} else {
			appConfig.setResolution(2);
		}
		appConfig.setEnableAudio(audioTrack);

		return appConfig;
	}

	public static String getAppConfigAll() {
		return getString(KEY_APP_CONFIG, null);
	}

	public static int getBadgeCount() {
		return getInt(KEY_BADGE_COUNT, 0);
	}

	private static boolean getBoolean(String key, boolean defaultValue) {
		return get().getBoolean(key, defaultValue);
	}

	public static boolean getCoachMarkShown(String tag) {
		return getBoolean(KEY_COACHMARK + tag, false);
	}
	
	/**
	 * The day push flag is read from the ad push key, the same key that putDayPushEnable writes.
	 */
	public static boolean getDayPushEnable() {
		return getBoolean(KEY_AD_PUSH_ENABLE, false);
	}

	public static String getDeviceAlias() {
		return getString(KEY_DEVICE_ALIAS, null);
	}

	public static ArrayList<String> getFcmMessages() {
		return getStringArrayList(KEY_FCM_MESSAGES);
	}

	private static int getInt(String key, int defaultValue) {
		LogUtils.d(TAG, "getInt key : " + key + "defaultValue : " + defaultValue);
		return get().getInt(key, defaultValue);
	}

	public static int getLastGameIndex() {
		return getInt(KEY_LAST_GAME_INDEX, 0);
	}

	public static String getLastPlayAppId() {
		return getString(KEY_LAST_PLAY_APP_ID, "");
	}

	/**
	 * Returns 0 when this store has never been stamped by putLastTimestamp.
	 */
	public static long getLastTimestamp(String storeId) {
		return getLong(KEY_LAST_TIMESTAMP + storeId, 0);
	}

	private static long getLong(String key, long defaultValue) {
		LogUtils.d(TAG, "getLong key : " + key + "defaultValue : " + defaultValue);
		return get().getLong(key, defaultValue);
	}

	public static boolean getNightPushEnable() {
		return getBoolean(KEY_NIGHT_PUSH_ENABLE, false);
	}

	public static boolean getPermissionDialogShown(boolean defaultValue) {
		LogUtils.d(TAG, "putPermissionDialogShown defaultValue : " + defaultValue);
		return getBoolean(KEY_PERMISSION_DIALOG_SHOWN, defaultValue);
	}

	public static String getPlayAppId(String defaultValue) {
		return getString(KEY_PLAY_APP_ID, defaultValue);
	}

	public static boolean getSendInstallLog() {
		return getBoolean(KEY_SEND_INSTALL_LOG, false);
	}

	public static boolean getSendLoginLog() {
		return getBoolean(KEY_SEND_LOGIN_LOG, false);
	}

	private static String getString(String key, String defaultValue) {
		return get().getString(key, defaultValue);
	}

	/**
	 * A missing or empty value gives an empty list, and malformed JSON is logged and also gives an
	 * empty list, so callers never get null. optString turns non-string elements into their text.
	 */
	private static ArrayList<String> getStringArrayList(String key) {
		ArrayList<String> list = new ArrayList<String>();

		try {
			String strJson = getString(key, "");	
			JSONArray jsonArray;
			
			if (TextUtils.isEmpty(strJson)) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(strJson);
			}
			
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				list.add(jsonArray.optString(i));
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "JSONException : ", e);
		}
		
		return list;
	}

	public static void init(Context context) {
		LogUtils.d(TAG, "PreferenceUtil init");
		mAppContext = context.getApplicationContext();
	}

	/**
	 * Clears the account, zeroes the badge and deletes the FCM list; dialog, push and config
	 * settings survive logout.
	 */
	public static void logout() {
		putAccountData(null);
		putBadgeCount(0);
		removeFcmMessages();
	}

	public static void putAccountData(AccountData accountData) {
		// A null account clears the stored value.
		String strJson = accountData != null ? accountData.toJson().toString() : null;
		// On SharedPreferences, putString with a null value removes the key, so a later
		// getAccountData returns null.
		putString(KEY_ACCOUNT_DATA, strJson);
	}

	public static void putActionButtonCoordinate(String storeId, String strCoordinate) {
		putString(KEY_ACTION_BUTTON_COORDINATE + storeId, strCoordinate);
	}

	public static void putAgreeDialogShown(boolean value) {
		putBoolean(KEY_AGREE_DIALOG_SHOWN, value);
	}
	
	public static void putApiGateWebSocketSession(String session){
		putString(KEY_APIGATE_WEBSOCKET_SESSION, session);
	}

	public static void putAppConfigAll(String mopJsonString) {
		putString(KEY_APP_CONFIG, mopJsonString);
	}

	public static void putBadgeCount(int value) {
		putInt(KEY_BADGE_COUNT, value);
	}

	private static boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor pref = get().edit();
		pref.putBoolean(key, value);
		return pref.commit();
	}

	public static void putCoachMarkShown(String tag, boolean value) {
		putBoolean(KEY_COACHMARK + tag, value);
	}

	public static void putDayPushEnable(boolean value) {
		putBoolean(KEY_AD_PUSH_ENABLE, value);
	}

	public static void putDeviceAlias(String value) {
		putString(KEY_DEVICE_ALIAS, value);
	}

	public static void putFcmMessage(String message) {
		// Index 0 keeps the newest message first; a duplicate is ignored rather than moved to the
		// front.
		addStringToArrayList(KEY_FCM_MESSAGES, message, 0);
	}

	private static boolean putInt(String key, int value) {
		SharedPreferences.Editor pref = get().edit();
		pref.putInt(key, value);
		return pref.commit();
	}

	public static void putLastGameIndex(int value) {
		putInt(KEY_LAST_GAME_INDEX, value);
	}

	public static void putLastPlayAppId(String value) {
		putString(KEY_LAST_PLAY_APP_ID, value);
	}

	public static void putLastTimestamp(String storeId) {
		// Stamps the current wall-clock time in milliseconds instead of taking a value from the
		// caller.
		putLong(KEY_LAST_TIMESTAMP + storeId, System.currentTimeMillis());
	}

	private static boolean putLong(String key, long value) {
		SharedPreferences.Editor pref = get().edit();
		pref.putLong(key, value);
		return pref.commit();
	}

	public static void putNightPushEnable(boolean value) {
		putBoolean(KEY_NIGHT_PUSH_ENABLE, value);
	}

	public static void putPermissionDialogShown(boolean value) {
		putBoolean(KEY_PERMISSION_DIALOG_SHOWN, value);
	}

	public static void putPlayAppId(String value) {
		putString(KEY_PLAY_APP_ID, value);
	}

	public static void putSendInstallLog(boolean value) {
		putBoolean(KEY_SEND_INSTALL_LOG, value);
	}

	public static void putSendLoginLog(boolean value) {
		putBoolean(KEY_SEND_LOGIN_LOG, value);
	}

	private static boolean putString(String key, String value) {
		SharedPreferences.Editor pref = get().edit();
		pref.putString(key, value);
		// commit writes synchronously and returns false if the write fails.
		return pref.commit();
	}

	private static boolean putStringArrayList(String key, ArrayList<String> list) {
		// Each element is stored as a JSON string, and getStringArrayList reads the array back in
		// the same order.
		JSONArray jsonArray = new JSONArray(list);
		String strJson = jsonArray.toString();
		return putString(key, strJson);
	}

	private static boolean remove(String key) {
		SharedPreferences.Editor pref = get().edit();
		pref.remove(key);
		return pref.commit();
	}

	public static void removeFcmMessages() {
		remove(KEY_FCM_MESSAGES);
	}

	/**
	 * Removes only the first match, since ArrayList.remove(Object) stops there. The list is always
	 * written back, so a missing key becomes "[]" even when there was nothing to remove.
	 */
	public static boolean removeStringFromArrayList(String key, String value) {
		ArrayList<String> list = getStringArrayList(key);

		if (list != null && list.contains(value)) {
			list.remove(value);
		}
		
		return putStringArrayList(key, list);
	}

}
