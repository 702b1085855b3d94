/*
 * Persists the SDK's local state in one private SharedPreferences file: session and identity
 * strings, device-auth values kept per auth provider, payment ids kept per receipt, push tokens
 * and messages, stored logs and log limits, and a saved user list. Scalar values go through the
 * private getString/putString, getInt/putInt, getLong/putLong and putBoolean helpers, each of
 * which opens the file through get() and commits synchronously. List values are stored as one JSON
 * array string under a single key, so every list change reads the whole array, edits it in memory
 * and writes it all back. Most scalar getters return null when a key is absent, while list getters
 * return an empty list.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class NcPreference {
    private static final String TAG = "NcPreference";

    /**
     * Single preference file shared by every accessor below; removeAll clears it as a whole, so
     * all of these keys are lost together.
     */
    private static final String PREFERENCE_NAME = "ncmop.preferences";

    private static final String KEY_APP_VERSION = "ncmop.app_version";
    private static final String KEY_AUTH_PROVIDER_CODE = "ncmop.auth_provider_code";
    private static final String KEY_COUNTRY_CODE = "ncmop.country_code";
    /**
     * The next three keys are format patterns whose %s is filled with an auth provider code,
     * giving each provider its own device id, initialization vector and nonce; for example
     * provider "guest" yields "ncmop.device_auth_device_id_guest".
     */
    private static final String KEY_DEVICE_AUTH_DEVICE_ID = "ncmop.device_auth_device_id_%s";
    private static final String KEY_DEVICE_AUTH_INITIALIZATION_VECTOR = "ncmop.device_auth_initialization_vector_%s";
    private static final String KEY_DEVICE_AUTH_NONCE = "ncmop.device_auth_nonce_%s";
    private static final String KEY_FCM_MESSAGES = "ncmop.fcm_messages";
    private static final String KEY_GAME_ACCOUNT_ID = "ncmop.game_account_id";
    private static final String KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS = "ncmop.good_reviews_postponed_reviewers";
    private static final String KEY_GOOGLE_PLAY_ENABLED = "ncmop.google_play_enabled";
    private static final String KEY_GUEST_TOKEN =  "ncmop.guest_token";
    private static final String KEY_LANGUAGE_CODE = "ncmop.language_code";
    private static final String KEY_LOGIN_NAME = "ncmop.login_name";
    private static final String KEY_MAP_DEVICE_ID = "ncmop.device_id";
    private static final String KEY_SESSION = "ncmop.session";
    private static final String KEY_SESSION_SECRET = "ncmop.session_secret";
    private static final String KEY_TEMP_TRANSFER_ACCOUNT_AUTH_PROVIDER_CODE = "ncmop.temp_transfer_account_auth_provider_code";
    private static final String KEY_DEVICE_UUID = "ncmop.device_uuid";
    private static final String KEY_USER_ID = "ncmop.user_id";
    private static final String KEY_USER_NAME = "ncmop.user_name";
    private static final String KEY_DEVICE_AUTH_START_REGISTER_INFO = "ncmop.device_auth_start_register_info";
    private static final String KEY_DEVICE_AUTH_START_AUTH_INFO = "ncmop.device_auth_start_auth_info";
    private static final String KEY_DEVICE_AUTH_START_DELETE_INFO = "ncmop.device_auth_start_delete_info";
    private static final String KEY_FCM_DEVICE_TOKEN = "ncmop.fcm_device_token";
    private static final String KEY_DEVICE_TAG = "ncmop.device_tag";
    private static final String KEY_EXCEPT_CAMPAIGN_DATA = "ncmop.except_campaign_data";
    private static final String KEY_ANDROID_EMULATOR_NAME = "ncmop.android_emulator_name";
    private static final String KEY_INCOMPLETED_PAYMENT_ID = "ncmop.billing.incompleted_payment_id";
    /**
     * Per-receipt keys: the receipt string is substituted for %s, so each receipt keeps its own
     * payment id and parent payment id.
     */
    private static String KEY_PAYMENT_ID = "ncmop.payment_id_%s";
    private static String KEY_PARENT_PAYMENT_ID = "ncmop.parent_payment_id_%s";
    private static final String KEY_SMS_RECEPTION_AGREEMENT_SENT_TO_SERVER = "ncmop.sms_reception_agreement_sent_to_server";
    private static final String KEY_GCM_DEVICE_TOKEN_LEGACY = "ncmop.gcm_device_token";

    /**
     * Holds all stored logs as one JSON array string, read as objects by getLogList or as raw text
     * by getLogs.
     */
    private static String KEY_STORED_LOGS = "ncmop.stored.logs";
    private static final String KEY_LOG_SEQ = "ncmop.log_seq";

    /**
     * Log limits are stored as ints; their getters fall back to 100, 100 and 0 when a value was
     * never written.
     */
    private static String KEY_MAP_LOG_MAX_COUNT = "ncmop.map_log_max_count";
    private static String KEY_MAP_LOG_LIMIT_SIZE = "ncmop.map_log_limit_size";
    private static String KEY_MAP_LOG_OVERFLOW_POLICY = "ncmop.map_log_overflow_policy";

    /**
     * JSON array of user objects; entries are matched by their "user_id" field, and the guest
     * entry by "auth_provider_code" equal to "guest".
     */
    private static String KEY_USER_LIST = "ncmop.user_list";

    private static final String KEY_IS_START_PURCHASE = "ncmop.billing.is_start_purchase";

    private static boolean addJSONObjectToArrayList(String preferencekey, JSONObject jsonObject) {
        ArrayList<JSONObject> listObject = getJSONObjectArrayList(preferencekey);

        if (listObject != null) {
            if (!listObject.contains(jsonObject)) {
                listObject.add(jsonObject);
            }
        }

        return putJSONObjectArrayList(preferencekey, listObject);
    }

    /**
     * Appends itemString unless an equal string is already present, then rewrites the whole array.
     * The result is the commit outcome, so it can be true even when the item was a duplicate and
     * nothing changed.
     */
    private static boolean addStringToArrayList(String preferencekey, String itemString) {
        ArrayList<String> listObject = getStringArrayList(preferencekey);

        if (listObject != null) {
            if (!listObject.contains(itemString)) {
                listObject.add(itemString);
            }
        }

        return putStringArrayList(preferencekey, listObject);
    }

    /**
     * Same as the appending overload but inserts at index; with index 0 the list ["a"] plus "b"
     * becomes ["b","a"]. An index larger than the list size makes ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    private static boolean addStringToArrayList(String preferencekey, String itemString, int index) {
        ArrayList<String> listObject = getStringArrayList(preferencekey);

        if (listObject != null) {
            if (!listObject.contains(itemString)) {
                listObject.add(index, itemString);
            }
        }

        return putStringArrayList(preferencekey, listObject);
    }

    /**
     * Removes every key in the preference file and commits synchronously; reached through
     * removeAll.
     */
    private static boolean clear() {
        SharedPreferences.Editor editor = get().edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Looks the file up again on every call through NcPlatformSdk.getApplicationContext(), so
     * every accessor in this class depends on that call returning a context.
     */
    private static SharedPreferences get() {
        return NcPlatformSdk.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /*package*/ static String getAndroidEmulatorName() {
        return getString(KEY_ANDROID_EMULATOR_NAME, null);
    }

    /*package*/ static String getAppVersion() {
        return getString(KEY_APP_VERSION, null);
    }

    /*package*/ static String getAuthProviderCode() {
        return getString(KEY_AUTH_PROVIDER_CODE, null);
    }

    private static boolean getBoolean(String preferenceKey, boolean defaultValue) {
        return get().getBoolean(preferenceKey, defaultValue);

    }

    /*package*/ static String getCountryCode() {
        return getString(KEY_COUNTRY_CODE, null);
    }

    /*package*/ static String getDeviceAuthDeviceId(String authProviderCode) {
        // Reads the provider-specific key, so values for different auth providers never overwrite
        // each other; a null code formats as the literal text "null".
        return getString(String.format(KEY_DEVICE_AUTH_DEVICE_ID, authProviderCode), null);
    }

    /*package*/ static String getDeviceAuthInitializationVector(String authProviderCode) {
        return getString(String.format(KEY_DEVICE_AUTH_INITIALIZATION_VECTOR, authProviderCode), null);
    }

    /*package*/ static String getDeviceAuthNonce(String authProviderCode) {
        return getString(String.format(KEY_DEVICE_AUTH_NONCE, authProviderCode), null);
    }

    /*package*/ static String getDeviceAuthStartAuthInfo() {
        return getString(KEY_DEVICE_AUTH_START_AUTH_INFO, null);
    }

    /*package*/ static String getDeviceAuthStartDeleteInfo() {
        return getString(KEY_DEVICE_AUTH_START_DELETE_INFO, null);
    }

    /*package*/ static String getDeviceAuthStartRegisterInfo() {
        return getString(KEY_DEVICE_AUTH_START_REGISTER_INFO, null);
    }

    /*package*/ static String getDeviceId() {
        return getString(KEY_DEVICE_UUID, null);
    }

    /**
     * 장치 태그 토큰.
     * @return 토큰
     */
    /*package*/ static synchronized String getDeviceTag() {
        // The device tag, session and session-secret accessors are synchronized on the class, so
        // their reads, writes and removals do not interleave with each other; the other accessors
        // take no lock.
        return getString(KEY_DEVICE_TAG, null);
    }

    /*package*/ static Map<String, Object> getExceptCampaignData() {
        // Starts as an empty map, so a missing, empty or unparsable stored value yields an empty
        // map rather than null.
        Map<String, Object> exceptCampaignData = new HashMap<>();

        try {
            String exceptCampaign = getString(KEY_EXCEPT_CAMPAIGN_DATA, "");

            if (!TextUtils.isEmpty(exceptCampaign)) {
                JSONObject jsonObject = new JSONObject(exceptCampaign);
                // Values were written by putExceptCampaignData as "status;date" strings keyed by
                // product id.
                exceptCampaignData = JsonUtils.jsonToMap(jsonObject);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }

        return exceptCampaignData;
    }

    /*package*/ static String getFcmDeviceToken() {
        // 레거시 GCM 토큰이 남아 있으면 FCM 토큰으로 옮기고 삭제한다.
        String gcmDeviceToken = getString(KEY_GCM_DEVICE_TOKEN_LEGACY, null);
        // A legacy token found here overwrites any FCM token already stored, and removing the
        // legacy key afterwards makes this migration run only once.
        if (!TextUtils.isEmpty(gcmDeviceToken)) {
            putFcmDeviceToken(gcmDeviceToken);
            remove(KEY_GCM_DEVICE_TOKEN_LEGACY);
        }

        return getString(KEY_FCM_DEVICE_TOKEN, null);
    }

    /*package*/ static ArrayList<String> getFcmMessages() {
        return getStringArrayList(KEY_FCM_MESSAGES);
    }

    /*package*/ static String getGameAccountId() {
        return getString(KEY_GAME_ACCOUNT_ID, null);
    }

    /*package*/ static List<String> getGoodReviewsPostponedReviewerList() {
        return getStringArrayList(KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS);
    }

    /*package*/ static Boolean getGooglePlayEnabled() {
        String googlePlayEnabled = getString(KEY_GOOGLE_PLAY_ENABLED, null);
        // Only the stored string "1" counts as enabled; an absent key, "0" or any other text
        // yields FALSE, so the result is never null.
        return (googlePlayEnabled == null || !"1".equals(googlePlayEnabled)) ? Boolean.FALSE : Boolean.TRUE;
    }

    /*package*/ static String getGuestToken() {
        return getString(KEY_GUEST_TOKEN, null);
    }

    /*package*/ static String getIdByIdType() {
        String id = null;
        // Returns the user id only when the environment's id type is exactly "user_id"; any other
        // type, including null, selects the game account id.
        if (TextUtils.equals("user_id", NcEnvironment.get().getIdType())) {
            id = getUserId();
        } else {
            id = getGameAccountId();
        }
        return id;
    }

    /*package*/ static ArrayList<String> getIncompletedPaymentIdList() {
        return getStringArrayList(KEY_INCOMPLETED_PAYMENT_ID);
    }

    private static int getInt(String preferenceKey, int defaultValue) {
        return get().getInt(preferenceKey, defaultValue);
    }

    /**
     * Parses the JSON array stored under the key into a list. An absent or empty value gives an
     * empty list, and a parse error is logged and also gives an empty list, so callers never
     * receive null.
     */
    private static ArrayList<JSONObject> getJSONObjectArrayList(String preferenceKey) {
        ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
        try {
            String jsonObjectListString = getString(preferenceKey, "");

            JSONArray jsonArray;
            if (TextUtils.isEmpty(jsonObjectListString)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(jsonObjectListString);
            }

            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {
                // optJSONObject returns null for an element that is not a JSON object, so such
                // elements show up as null entries in the list.
                jsonObjectList.add(jsonArray.optJSONObject(i));
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }

        return jsonObjectList;
    }

    /*package*/ static String getLanguageCode() {
        return getString(KEY_LANGUAGE_CODE, null);
    }

    /*package*/ static ArrayList<JSONObject> getLogList() {
        return getJSONObjectArrayList(KEY_STORED_LOGS);
    }

    /*package*/ static long getLogSeq() {
        // Defaults to 1 when no sequence has been saved yet.
        return getLong(KEY_LOG_SEQ, 1L);
    }

    /*package*/ static String getLoginName() {
        return getString(KEY_LOGIN_NAME, null);
    }

    /*package*/ static String getLogs() {
        return getString(KEY_STORED_LOGS, "");
    }

    private static long getLong(String preferenceKey, long defaultValue) {
        return get().getLong(preferenceKey, defaultValue);
    }

    /*package*/ static String getMapDeviceId() {
        return getString(KEY_MAP_DEVICE_ID, null);
    }

    /*package*/ static int getMapLogLimitSize() {
        // Default of 100 applies until putMapLogLimitSize stores a value.
        return getInt(KEY_MAP_LOG_LIMIT_SIZE, 100);
    }

    /*package*/ static int getMapLogMaxCount() {
        // Default of 100 applies until putMapLogMaxCount stores a value.
        return getInt(KEY_MAP_LOG_MAX_COUNT, 100);
    }

    /*package*/ static int getMapLogOverflowPolicy() {
        // Default of 0 applies until putMapLogOverflowPolicy stores a value.
        return getInt(KEY_MAP_LOG_OVERFLOW_POLICY, 0);
    }

    /*package*/ static String getParentPaymentId(String receipt) {
        // Reads the receipt-specific key; returns null when no parent payment id was saved for
        // that receipt.
        return getString(String.format(KEY_PARENT_PAYMENT_ID, receipt), null);
    }

    /*package*/ static String getPaymentId(String receipt) {
        // Returns null when no payment id was saved for this receipt.
        return getString(String.format(KEY_PAYMENT_ID, receipt), null);
    }

    /**
     * 세션.
     * @return 세션
     */
    /*package*/ static synchronized String getSession() {
        return getString(KEY_SESSION, null);
    }

    /**
     * 세션 시크릿.
     * @return 세션시크릿
     */
    /*package*/ static synchronized String getSessionSecret() {
        return getString(KEY_SESSION_SECRET, null);
    }

    private static String getString(String preferenceKey, String defaultValue) {
        return get().getString(preferenceKey, defaultValue);
    }

    /**
     * String counterpart of getJSONObjectArrayList: each element is read with optString, so
     * non-string elements come back in their string form. The list is never null and is empty when
     * the key is missing, empty or unparsable.
     */
    private static ArrayList<String> getStringArrayList(String preferenceKey) {
        ArrayList<String> stringList = new ArrayList<>();
        try {
            String stringListString = getString(preferenceKey, "");

            JSONArray jsonArray;
            if (TextUtils.isEmpty(stringListString)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(stringListString);
            }

            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {
                stringList.add(jsonArray.optString(i));
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }

        return stringList;
    }

    /*package*/ static String getTempTransferAccountAuthProviderCode() {
        return getString(KEY_TEMP_TRANSFER_ACCOUNT_AUTH_PROVIDER_CODE, null);
    }

    /*package*/ static JSONObject getUser(String userId) {
        // Linear search of the stored user list for the first entry whose "user_id" equals userId;
        // returns null when none matches. The objects are freshly parsed on each call, so editing
        // the returned object changes nothing in storage until a list is written back with
        // putUserList.
        JSONObject userObject = null;

        List<JSONObject> userList = getUserList();

        if (userList != null && userList.size() >= 1) {
            for (JSONObject user : userList) {
                if (TextUtils.equals(userId, user.optString("user_id"))) {
                    userObject = user;
                    break;
                }
            }
        }

        return userObject;
    }

    /*package*/ static String getUserId() {
        return getString(KEY_USER_ID, null);
    }

    /*package*/ static ArrayList<JSONObject> getUserList() {
        return getJSONObjectArrayList(KEY_USER_LIST);
    }

    /*package*/ static String getUserName() {
        return getString(KEY_USER_NAME, null);
    }

    /**
     * 기존 예외 ProdID Map 에 넣어 놓은 데이터를 새로 갱신.
     */
    /*package*/ static void putAllExceptCampaignData(Map<String, Object> exceptCampaignData) {
        // Serializes the whole map and replaces the stored object, so any product id absent from
        // the map is dropped from storage.
        JSONObject jsonObject = JsonUtils.mapToJson(exceptCampaignData);
        putString(KEY_EXCEPT_CAMPAIGN_DATA, jsonObject.toString());
    }

    /*package*/ static void putAndroidEmulatorName(String androidEmulatorName) {
        putString(KEY_ANDROID_EMULATOR_NAME, androidEmulatorName);
    }

    /*package*/ static void putAppVersion(String appVersion) {
        putString(KEY_APP_VERSION, appVersion);
    }

    /*package*/ static void putAuthProviderCode(String authProviderCode) {
        putString(KEY_AUTH_PROVIDER_CODE, authProviderCode);
    }

    /**
     * Writes one boolean and returns the synchronous commit result; the second parameter is the
     * value written, not a default.
     */
    private static boolean putBoolean(String preferenceKey, boolean defaultValue) {
        SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(preferenceKey, defaultValue);

        return editor.commit();
    }

    /**
     * Preference에 저장. (countryCode)
     * @param countryCode 국가 코드
     */
    /*package*/ static void putCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    /*package*/ static void putDeviceAuthDeviceId(String authProviderCode, String deviceId) {
        // Writes under the provider-specific key, so each auth provider keeps its own device id.
        putString(String.format(KEY_DEVICE_AUTH_DEVICE_ID, authProviderCode), deviceId);
    }

    /*package*/ static void putDeviceAuthInitializationVector(String authProviderCode, String initializationVector) {
        putString(String.format(KEY_DEVICE_AUTH_INITIALIZATION_VECTOR, authProviderCode), initializationVector);
    }

    /*package*/ static void putDeviceAuthNonce(String authProviderCode, String nonce) {
        putString(String.format(KEY_DEVICE_AUTH_NONCE, authProviderCode), nonce);
    }

    /*package*/ static void putDeviceAuthStartAuthInfo(String deviceAuthStartAuthInfo) {
        putString(KEY_DEVICE_AUTH_START_AUTH_INFO, deviceAuthStartAuthInfo);
    }

    /*package*/ static void putDeviceAuthStartDeleteInfo(String deviceAuthStartDeleteInfo) {
        putString(KEY_DEVICE_AUTH_START_DELETE_INFO, deviceAuthStartDeleteInfo);
    }

    /*package*/ static void putDeviceAuthStartRegisterInfo(String deviceAuthStartRegisterInfo) {
        putString(KEY_DEVICE_AUTH_START_REGISTER_INFO, deviceAuthStartRegisterInfo);
    }

    /*package*/ static void putDeviceId(String deviceId) {
        putString(KEY_DEVICE_UUID, deviceId);
    }

    /**
     * 장치 태그 토큰.
     * @param tag 토큰
     */
    /*package*/ static synchronized void putDeviceTag(String tag) {
        putString(KEY_DEVICE_TAG, tag);
    }

    /**
     * 예외 ProdId데이터를 Map에 넣고 이를 다시 preference 에 넣는다.
     * @param prodId 상품아이디
     * @param status 상태
     * @param date 시간
     */
    /*package*/ static void putExceptCampaignData(String prodId, int status, long date) {
        // A null or empty product id returns without touching storage.
        if (TextUtils.isEmpty(prodId)) {
            return;
        }

        Map<String, Object> exceptCampaignData = getExceptCampaignData();
        // Joins status and date with a semicolon, e.g. status 2 and date 1500 become "2;1500";
        // this replaces any earlier entry for the same product id.
        String data = status + ";" + date;
        exceptCampaignData.put(prodId, String.valueOf(data));

        putAllExceptCampaignData(exceptCampaignData);
    }

    /*package*/ static void putFcmDeviceToken(String token) {
        putString(KEY_FCM_DEVICE_TOKEN, token);
    }

    /*package*/ static void putFcmMessage(String messageData) {
        // Inserted at the front, so stored messages are newest first; a message equal to one
        // already stored is not added again.
        addStringToArrayList(KEY_FCM_MESSAGES, messageData, 0);
    }

    /**
     * Preference에 저장. (gameAccountId)
     * @param gameAccountId 게임 어카운트 아이디 값
     */
    /*package*/ static void putGameAccountId(String gameAccountId) {
        putString(KEY_GAME_ACCOUNT_ID, gameAccountId);
    }

    /*package*/ static void putGoodReviewsPostponedReviewers(String reviewerId) {
        // Adds the reviewer only if it is not already listed.
        addStringToArrayList(KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS, reviewerId);
    }

    /*package*/ static void putGooglePlayEnabled(boolean enabled) {
        // Stored as the string "1" or "0" rather than as a boolean, because getGooglePlayEnabled
        // reads it back as a string.
        String intEnabled = enabled ? "1" : "0";
        putString(KEY_GOOGLE_PLAY_ENABLED, intEnabled);
    }

    /*package*/ static void putGuestToken(String tokenData) {
        putString(KEY_GUEST_TOKEN, tokenData);
    }

    /*package*/ static boolean putIncompletedPaymentId(String incompletedPaymentId) {
        // Returns the commit result; an id already in the list is not duplicated, but the list is
        // still rewritten.
        return addStringToArrayList(KEY_INCOMPLETED_PAYMENT_ID, incompletedPaymentId);
    }

    private static boolean putInt(String preferenceKey, int value) {
        SharedPreferences.Editor editor = get().edit();
        editor.putInt(preferenceKey, value);

        return editor.commit();
    }

    /**
     * Writes the whole list as one JSON array string, replacing everything previously stored under
     * the key.
     */
    private static boolean putJSONObjectArrayList(String preferenceKey, List<JSONObject> jsonObjectList) {
        JSONArray jsonArray = new JSONArray(jsonObjectList);
        return putString(preferenceKey, jsonArray.toString());
    }

    /**
     * Preference에 저장. (languageCode)
     * @param languageCode 언어 코드
     */
    /*package*/ static void putLanguageCode(String languageCode) {
        putString(KEY_LANGUAGE_CODE, languageCode);
    }

    /*package*/ static void putLogList(List<JSONObject> logList) {
        // Replaces all stored logs with the given list; removeAllLogs deletes the key instead.
        putJSONObjectArrayList(KEY_STORED_LOGS, logList);
    }

    /*package*/ static void putLogSeq(long logSeq) {
        putLong(KEY_LOG_SEQ, logSeq);
    }

    /*package*/ static void putLoginName(String loginName) {
        putString(KEY_LOGIN_NAME, loginName);
    }

    private static boolean putLong(String preferenceKey, long value) {
        SharedPreferences.Editor editor = get().edit();
        editor.putLong(preferenceKey, value);
        return editor.commit();
    }

    /*package*/ static void putMapDeviceId(String deviceId) {
        putString(KEY_MAP_DEVICE_ID, deviceId);
    }

    /*package*/ static void putMapLogLimitSize(int limitSize) {
        putInt(KEY_MAP_LOG_LIMIT_SIZE, limitSize);
    }

    /*package*/ static void putMapLogMaxCount(int maxCount) {
        putInt(KEY_MAP_LOG_MAX_COUNT, maxCount);
    }

    /*package*/ static void putMapLogOverflowPolicy(int overflowPolicy) {
        putInt(KEY_MAP_LOG_OVERFLOW_POLICY, overflowPolicy);
    }

    /*package*/ static void putParentPaymentId(String receipt, String parentPaymentId) {
        putString(String.format(KEY_PARENT_PAYMENT_ID, receipt), parentPaymentId);
    }

    /*package*/ static void putPaymentId(String receipt, final String paymentId) {
        putString(String.format(KEY_PAYMENT_ID, receipt), paymentId);
    }

    /**
     * 세션.
     * @param session 세션
     */
    /*package*/ static synchronized void putSession(String session) {
        putString(KEY_SESSION, session);
    }

    /**
     * 세션시크릿.
     * @param secret 세션시크릿
     */
    /*package*/ static synchronized void putSessionSecret(String secret) {
        putString(KEY_SESSION_SECRET, secret);
    }

    /**
     * sms 수신 동의가 정상처리 되었을 경우 저장
     */
    /*package*/ static void putSmsAgreementSentToServer(boolean sent) {
        putBoolean(KEY_SMS_RECEPTION_AGREEMENT_SENT_TO_SERVER, sent);
    }

    /**
     * Central writer behind every string setter: it commits synchronously and returns whether the
     * write reached storage. The second parameter is the value stored, and passing null removes
     * the key, as SharedPreferences.Editor does.
     */
    private static boolean putString(String preferenceKey, String defaultValue) {
        SharedPreferences.Editor editor = get().edit();
        editor.putString(preferenceKey, defaultValue);

        return editor.commit();
    }

    /**
     * Serializes the strings as a JSON array; getStringArrayList reverses this.
     */
    private static boolean putStringArrayList(String preferenceKey, ArrayList<String> stringList) {
        JSONArray jsonArray = new JSONArray(stringList);
        return putString(preferenceKey, jsonArray.toString());
    }

    /*package*/ static void putTempTransferAccountAuthProviderCode(String authProviderCode) {
        putString(KEY_TEMP_TRANSFER_ACCOUNT_AUTH_PROVIDER_CODE, authProviderCode);
    }

    /*package*/ static void putUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    /*package*/ static void putUserList(List<JSONObject> userList) {
        // Replaces the stored user list; getUser, removeUser, removeGuestUser and updateUserMemo
        // all read this list and write their changes back through here.
        putJSONObjectArrayList(KEY_USER_LIST, userList);
    }

    /*package*/ static void putUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    /**
     * Deletes a single key and commits; later getters then return their defaults.
     */
    private static boolean remove(String preferenceKey) {
        SharedPreferences.Editor editor = get().edit();
        editor.remove(preferenceKey);

        return editor.commit();
    }

    /*package*/ static boolean removeAll() {
        // Clears the entire preference file, including sessions, device ids, payment ids, stored
        // logs and the user list.
        return clear();
    }

    /*package*/ static boolean removeAllIncompletedPaymentIds() {
        // Drops the whole incomplete-payment list at once, whereas removeIncompletedPaymentId
        // removes a single entry.
        return remove(KEY_INCOMPLETED_PAYMENT_ID);
    }

    /*package*/ static void removeAllLogs() {
        remove(KEY_STORED_LOGS);
    }

    /*package*/ static void removeAuthProviderCode() {
        remove(KEY_AUTH_PROVIDER_CODE);
    }

    /*package*/ static void removeDeviceAuthDeviceId(String authProviderCode) {
        // Removes only the given provider's value; keys belonging to other providers remain.
        remove(String.format(KEY_DEVICE_AUTH_DEVICE_ID, authProviderCode));
    }

    /*package*/ static void removeDeviceAuthInitializationVector(String authProviderCode) {
        remove(String.format(KEY_DEVICE_AUTH_INITIALIZATION_VECTOR, authProviderCode));
    }

    /*package*/ static void removeDeviceAuthNonce(String authProviderCode) {
        remove(String.format(KEY_DEVICE_AUTH_NONCE, authProviderCode));
    }

    /*package*/ static void removeDeviceAuthStartAuthInfo() {
        remove(KEY_DEVICE_AUTH_START_AUTH_INFO);
    }

    /*package*/ static void removeDeviceAuthStartDeleteInfo() {
        remove(KEY_DEVICE_AUTH_START_DELETE_INFO);
    }

    /*package*/ static void removeDeviceAuthStartRegisterInfo() {
        remove(KEY_DEVICE_AUTH_START_REGISTER_INFO);
    }

    /**
     * 장치 태그 토큰.
     */
    /*package*/ static synchronized void removeDeviceTag() {
        remove(KEY_DEVICE_TAG);
    }

    /*package*/ static void removeFcmDeviceToken() {
        remove(KEY_FCM_DEVICE_TOKEN);
    }

    /*package*/ static void removeFcmMessages() {
        remove(KEY_FCM_MESSAGES);
    }

    private static boolean removeFromArrayList(String preferenceKey, int index) {
        ArrayList<String> listObject = getStringArrayList(preferenceKey);

        if (listObject != null && listObject.size() > index) {
            listObject.remove(index);
        }

        return putStringArrayList(preferenceKey, listObject);
    }

    /*package*/ static void removeGameAccountId() {
        remove(KEY_GAME_ACCOUNT_ID);
    }

    /*package*/ static void removeGoodReviewsPostponedReviewers(String reviewerId) {
        removeStringFromArrayList(KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS, reviewerId);
    }

    /*package*/ static boolean removeGuestToken() {
        return remove(KEY_GUEST_TOKEN);
    }

    /**
     * 기존 userMap 에 게스트 아이디가 있으면 삭제하고 새로 저장.
     */
    /*package*/ static void removeGuestUser() {
        // Only the first entry whose auth_provider_code is "guest" is removed, and the list is
        // rewritten even when no guest entry exists.
        List<JSONObject> userList = getUserList();

        if (userList == null) {
            return;
        }

        for (int i = 0 ; i < userList.size(); i++) {
            String authProviderCode = userList.get(i).optString("auth_provider_code");

            if (TextUtils.equals("guest", authProviderCode)) {
                // Breaking right after the removal keeps the loop from continuing over indexes
                // that have just shifted.
                userList.remove(i);
                break;
            }
        }

        putUserList(userList);
    }

    /*package*/ static boolean removeIncompletedPaymentId(String incompletedPaymentId) {
        return removeStringFromArrayList(KEY_INCOMPLETED_PAYMENT_ID, incompletedPaymentId);
    }

    /*package*/ static void removeLoginName() {
        remove(KEY_LOGIN_NAME);
    }

    /*package*/ static void removeParentPaymentId(String receipt) {
        remove(String.format(KEY_PARENT_PAYMENT_ID, receipt));
    }

    /*package*/ static void removePaymentId(final String receipt) {
        remove(String.format(KEY_PAYMENT_ID, receipt));
    }

    /**
     * 세션.
     */
    /*package*/ static synchronized void removeSession() {
        remove(KEY_SESSION);
    }

    /**
     * 세션시크릿.
     */
    /*package*/ static synchronized void removeSessionSecret() {
        remove(KEY_SESSION_SECRET);
    }

    /**
     * Removes the first occurrence of itemString, if any, and rewrites the list; the result is the
     * commit outcome.
     */
    private static boolean removeStringFromArrayList(String preferenceKey, String itemString) {
        ArrayList<String> listObject = getStringArrayList(preferenceKey);

        if (listObject != null) {
            if (listObject.contains(itemString)) {
                listObject.remove(itemString);
            }
        }

        return putStringArrayList(preferenceKey, listObject);
    }

    /*package*/ static void removeUser(String userId) {
        List<JSONObject> userList = getUserList();
        // A null or empty userId returns without writing; otherwise only the first entry with a
        // matching "user_id" is removed.
        if (userList == null || TextUtils.isEmpty(userId)) {
            return;
        }

        for (int i = 0 ; i < userList.size(); i++) {
            String listedUserId = userList.get(i).optString("user_id");

            if (TextUtils.equals(userId, listedUserId)) {
                userList.remove(i);
                break;
            }
        }
        putUserList(userList);
    }

    /*package*/ static void removeUserId() {
        remove(KEY_USER_ID);
    }

    /*package*/ static void removeUserName() {
        remove(KEY_USER_NAME);
    }

    /*package*/static void updateUserMemo(String userId, String memo) {
        // Sets "memo" on every entry whose user_id matches, because the loop does not stop at the
        // first hit, and then writes the whole list back. A null memo makes putOpt leave the entry
        // unchanged.
        List<JSONObject> userList = getUserList();

        if (userList == null) {
            return;
        }

        for (int i = 0 ; i < userList.size(); i++) {
            String listedUserId = userList.get(i).optString("user_id");

            if (TextUtils.equals(userId, listedUserId)) {

                try {
                    userList.get(i).putOpt("memo", memo);

                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSON Exception : user memo");
                }
            }
        }
        putUserList(userList);
    }
}
