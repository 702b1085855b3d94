/*
 * Builds analytics log records of several kinds (install, session start and end, purchase, custom,
 * A/B, latency, push and SDK custom), stores them through LogSaveHandler and uploads the stored
 * files to the logs API. Each sender assembles a JSON record from getDefaultRequestParams plus a
 * block of its own and hands it to sendLog. sendLog runs on a fresh thread, waits on mLock and
 * mLockerCondition while mNetworkFlag marks an upload in progress, writes the record and, for
 * landmark records, starts sendLogByFile. sendLogByFile and sendNetworkLog then loop one file at a
 * time until no saved file remains or an error stops the chain, and the chain's end calls
 * signalNetwork to clear the flag and wake waiting writers. The latency path first resolves
 * geolocation, fetches a server list, pings one server chosen at random and then enters the same
 * sendLog path.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.LatencyInfo;
import com.sybenex.android.mop.internal.LogSaveHandler;
import com.sybenex.android.mop.internal.PingRequest;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.NetworkUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the per-user context copied into every record and coordinates writer
 * threads and the uploader through one lock and one flag.
 */
class MapManager extends BaseManager {

    private static final String TAG = MapManager.class.getSimpleName();
    /**
     * Values written to the "logid" field; each sender passes its own id both to
     * getDefaultRequestParams and to sendLog.
     */
    private static final int LOG_ID_INSTALL = 1001;
    private static final int LOG_ID_SESSION_START = 1003;
    private static final int LOG_ID_SESSION_END = 1004;
    private static final int LOG_ID_PURCHASE = 1005;
    private static final int LOG_ID_CUSTOM = 1006;
    private static final int LOG_ID_AB = 1007;
    private static final int LOG_ID_LATENCY = 3000;
    private static final int LOG_ID_ACTION = 20001;
    private static final int LOG_ID_SDK_CUSTOM = 20002;

    /**
     * Set when a latency run starts; sendLatencyLog refuses a second run with DUPLICATED_EXECUTION
     * while it is true. It is static, and the constructor resets it to false.
     */
    private static boolean sendLatency;

    /**
     * Maps an A/B test type to the id sent as "tid"; replaced as a whole by setAbInfo and read by
     * sendAbLog.
     */
    private Map<String, String> mAbInfo;
    /**
     * User context set by the setters below and copied into the "info" block of each record by
     * getDefaultRequestParams; an empty store is written as an empty string, while the other empty
     * or null values are left out.
     */
    private String mStore;
    private String mReferrer;
    private String mUserId;
    private Integer mUserLevel;
    private String mUserGroup1;
    private String mUserGroup2;
    /**
     * Cached advertising id; filled by the first successful NcUtil lookup, so later calls take the
     * fast path and skip the lookup.
     */
    private String mAdid;

    private final int MAX_LOG_COUNT = 30;
    /**
     * Created when the class loads, so get() normally returns this instance without entering its
     * synchronized block.
     */
    private static volatile MapManager instance = MapManager.get();

    /**
     * Guards mNetworkFlag; writer threads in sendLog wait on mLockerCondition while an upload
     * runs, and signalNetwork wakes them.
     */
    private Lock mLock = new ReentrantLock();
    private Condition mLockerCondition = mLock.newCondition();
    /**
     * True from the moment sendLogByFile starts an upload until signalNetwork clears it at the end
     * of the upload chain.
     */
    private boolean mNetworkFlag = false;
    /**
     * True until the first session start record is built; gates the "adid" in the start block and
     * the "ref" field in the info block.
     */
    private boolean first = true;

    /**
     * Double-checked lazy creation; the volatile field makes the published instance visible to
     * other threads.
     */
    public static MapManager get() {
        if (instance == null) {
            synchronized (MapManager.class) {
                if (instance == null) {
                    instance = new MapManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts with an empty A/B map and clears the static latency flag.
     */
    private MapManager() {
        mAbInfo = new HashMap<>();
        sendLatency = false;
    }

    /**
     * Returns the raw cached id, without the hashing that the listener variant applies.
     */
    private String getAdvertisingId() {
        return mAdid;
    }

    /**
     * Used when sending an install log or start log.
     *
     * 1. If the advertising ID is already known, return it.
     * 2. Otherwise get it with the NcUtil class using the application context from NcPlatformSdk.
     * 3. The ID is hashed with SHA-256 when hashing of the map log adid is enabled.
     */
    private void getAdvertisingId(final RequestAdvertisingIdListener listener) {
        // Fast path: a cached id is handed to the listener synchronously, on the calling thread.
        if (!TextUtils.isEmpty(mAdid)) {
            String adId = mAdid;
            if (NcEnvironment.get().isEnableHashingMapLogAdid()) {
                adId = Utils.toSHA256(mAdid);
            }
            listener.onComplete(adId);
            return;
        }

        // Lookup path: the listener is called from the NcUtil callback; on failure mAdid keeps its
        // earlier empty or null value, and that value is passed on, hashed when hashing is
        // enabled.
        NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    // optString yields an empty string when the key is absent, so a success
                    // without an id still leaves mAdid empty and the next call repeats the lookup.
                    mAdid = result.getData().optString("adid");
                }
                String adId = mAdid;
                if (NcEnvironment.get().isEnableHashingMapLogAdid()) {
                    adId = Utils.toSHA256(mAdid);
                }
                listener.onComplete(adId);
            }
        });
    }

    /**
     * 1. Returns a request parameter with a predefined value shared by the log
     * 2. Refer to the oauth information for each auth provider stored in preferences
     * 3. Return the generated Json object
     */
    private NcJSONObject getDefaultRequestParams(int logId, Map<String, String> sMap, Map<String, Long> nMap) {
        // Top-level fields shared by all log ids are time, timezone, logid and seq, plus the
        // optional user_s and user_n maps.
        NcJSONObject params = new NcJSONObject();
        params.put("time", Utils.getFullDateTime(System.currentTimeMillis()));

        String timezone = Utils.getTimeZone();
        params.put("timezone", TextUtils.isEmpty(timezone) ? "" : timezone);
        params.put("logid", logId);
        // The number is consumed when the record is built, so numbers follow build order, which
        // need not match the order records are saved or sent.
        params.put("seq", getAndIncrementSeq());

        // Null or empty maps are left out rather than sent as empty objects.
        if (sMap != null && sMap.size() > 0) {
            params.put("user_s", Utils.mapToJson(sMap));
        }
        if (nMap != null && nMap.size() > 0) {
            params.put("user_n", Utils.mapToJson(nMap));
        }

        // Read here and used at the end: a non-empty emulator name sets emul to "true" and adds
        // emulnm, otherwise emul is "false".
        String emulatorNm = NcPreference.getAndroidEmulatorName();
        // buildRequestParams strips most of these device fields from every record after the first
        // in a batch, so only the first record of an upload carries them.
        NcJSONObject info = new NcJSONObject();
        info.put("os", "Android");
        info.put("osver", NcDeviceUtils.getAndroidVersion());
        String did = getMapDeviceId();
        info.put("did", TextUtils.isEmpty(did) ? "" : did);
        String modelVersion = String.format("%s %s", NcDeviceUtils.getManufacturer(), NcDeviceUtils.getModel());
        info.put("md", modelVersion);

        String ctVer;
        // A failure to read the app version is logged and replaced by "-" so the record is still
        // built.
        try {
            ctVer = NcPlatformSdk.getAppVersionInternal();
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
            ctVer = "-";
        }
        info.put("ctver", ctVer);

        String country = NcPlatformSdk.getCountryCodeInternal();
        info.put("country", country);
        info.put("store", TextUtils.isEmpty(mStore) ? "" : mStore);

        // The referrer is attached only while first is true, so it appears only on records built
        // before sendStartLog clears that flag.
        if (!TextUtils.isEmpty(mReferrer) && first) {
            info.put("ref", mReferrer);
        }
        if (!TextUtils.isEmpty(mUserId)) {
            info.put("uid", mUserId);
        }
        LogUtils.d(TAG, "oauth is %s", NcPreference.getAuthProviderCode());
        info.put("oauth", NcPreference.getAuthProviderCode());

        // Null means no level was set; 0 is a real level and is sent.
        if (mUserLevel != null) {
            info.put("ulv", mUserLevel);
        }
        if (!TextUtils.isEmpty(mUserGroup1)) {
            info.put("ug1", mUserGroup1);
        }
        if (!TextUtils.isEmpty(mUserGroup2)) {
            info.put("ug2", mUserGroup2);
        }

        if (TextUtils.isEmpty(emulatorNm)) {
            info.put("emul", "false");
        } else {
            info.put("emul", "true");
            info.put("emulnm", emulatorNm);
        }

        params.put("info", info);

        return params;
    }

    /**
     * 1. Get the country and city needed for the latency map log by calling the GeoLocation API
     * 2. Then request the latency server list
     *
     * Uses the session when there is one, otherwise the request is made without a session.
     */
    private void getGeoLocation(final NcCallback callback, final MetaData metaData) {
        // The session is read once here and decides which geolocation request variant is used
        // below.
        final String session = NcPreference.getSession();
        BaseHttpRequest.Listener listener = new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // On success a country is required; a missing city becomes "unknown" so the
                // latency record always has a city value.
                if (!response.hasError()) {
                    String country = response.getData().optString("country");
                    String city = response.getData().optString("city");

                    // Without a country the latency chain stops here with NOT_FOUND_LOCATION and
                    // no ping is made.
                    if (TextUtils.isEmpty(country)) {
                        sendErrorCallback(metaData.getApiDomain(), NcError.Error.NOT_FOUND_LOCATION, null, callback);
                        return;
                    }

                    String checkCity = TextUtils.isEmpty(city) ? "unknown" : city;

                    LatencyInfo latencyInfo = new LatencyInfo();
                    latencyInfo.setCountry(country);
                    latencyInfo.setCity(checkCity);

                    getLatencyServerList(latencyInfo, callback, metaData);
                } else {
                    LogUtils.d(TAG, "getGeolocations has error : %s", response.getError());
                    sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_ERROR, null, callback);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Error responses pass through checkSessionError first; its callback then reports
                // NETWORK_ERROR whatever the response holds.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        LogUtils.d(TAG, "getGeolocations has error : %s", response.toString());
                        sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_ERROR, null, callback);
                    }
                }, metaData);
            }
        };

        // Only the variant without a session also receives the caller's callback; with a session,
        // the listener alone reports results.
        if (TextUtils.isEmpty(session)) {
            ExtraManager.get().getGeoLocationWithoutSession(NcDomain.NcLogger_SendLatencyLog, listener, callback, metaData);
        } else {
            ExtraManager.get().getGeoLocationWithSession(session, listener, metaData);
        }
    }

    /**
     * 1. Get ping server list from the latency server URL
     * 2. Generate random index within the number of servers in ping server list.
     * 3. Generate Latency Ping request with the obtained ping server information.
     */
    private void getLatencyServerList(final LatencyInfo latencyInfo, final NcCallback callback, final MetaData metaData) {
        // An unset URL ends the latency run before any network call is made.
        String latencyServerUrl = NcEnvironment.get().getLatencyServerUrl();

        if (TextUtils.isEmpty(latencyServerUrl)) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.NOT_SET_LATENCY_SERVER_URL, null, callback);
            return;
        }

        // method 0 is GET
        Volley.newRequestQueue(NcPlatformSdk.getApplicationContext()).add(new JsonObjectRequest(0, latencyServerUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws when the key is missing or not an array, which
                            // lands in the catch as INVALID_JSON_DATA; an empty array reports
                            // NO_DATA instead.
                            JSONArray jArray = response.getJSONArray("target_server_list");
                            if (jArray != null && jArray.length() > 0) {
                                // One server is chosen uniformly; for example, with 3 servers the
                                // index is 0, 1 or 2.
                                int random = getRandom(jArray.length());
                                // sendPing throws JSONException for missing or mistyped server
                                // fields, and that is also caught below as INVALID_JSON_DATA.
                                sendPing(latencyInfo, jArray.getJSONObject(random), callback, metaData);
                            } else {
                                LogUtils.e(TAG, "Json No Data");
                                sendErrorCallback(metaData.getApiDomain(), NcError.Error.NO_DATA, null, callback);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG, "Json Exception : %s", e.getMessage());
                            sendErrorCallback(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA, null, callback);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e(TAG, "VolleyError : %s", error.getMessage());
                sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_ERROR, error.getMessage(), callback);
            }
        }));
    }

    /**
     * Returns a value from 0 to max-1; max must be positive, which the caller ensures by checking
     * that the array length is above 0.
     */
    private int getRandom(int max) {
        Random r = new Random();
        return r.nextInt(max);
    }

    /**
     * Device id written as "did" in the info block; the caller writes an empty string when it is
     * empty.
     */
    String getMapDeviceId() {
        return NcUtil.getUniqueIdInternal();
    }

    /**
     * Returns the current log sequence and stores the next one
     */
    private synchronized long getAndIncrementSeq() {
        // synchronized makes the read and the write one step for this instance, so two records
        // built at the same time cannot share a number. Example: stored 41 gives 41 to this record
        // and stores 42.
        long seq = NcPreference.getLogSeq();
        NcPreference.putLogSeq(seq + 1);
        return seq;
    }

    /**
     * get configuration value for requested key
     * key = log_limit_size
     * key = log_overflow_policy
     */
    private Integer getConfigurationValue(Map<String, Object> params, String key) {
        // Accepts any value type by converting it with String.valueOf; for example Integer 500 and
        // String "500" both give 500, while "5.0" or "abc" fail the pattern and give null.
        Object value = params.get(key);
        Integer configurationValue = null;
        if (value != null) {
            String val = String.valueOf(value);
            // The pattern allows an optional leading minus followed by digits only; a value that
            // passes but is out of int range throws NumberFormatException, which is logged and
            // yields null.
            if (val.matches("^(|-)[0-9]*$")) {
                try {
                    configurationValue = Integer.parseInt(val);
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "configuration value parse error : %s", val);
                }
            }
        }
        return configurationValue;
    }

    /**
     * delete policy in normal
     * the file is deleted when both the date check and the error count check pass,
     * otherwise its error count is increased
     */
    public void processDeletePolicyNormal(String fileName) {
        // Both checks run before deciding; unlike the special-error variant, the name returned by
        // increaseFileErrorCount is discarded here.
        boolean dateCheck = LogSaveHandler.get().checkDeleteFileByDate(fileName);
        boolean errorCountCheck = LogSaveHandler.get().checkDeleteFileByErrorCount(fileName);
        if (dateCheck && errorCountCheck) {
            LogSaveHandler.get().deleteSavedFile(fileName);
        } else {
            LogSaveHandler.get().increaseFileErrorCount(fileName);
        }
    }

    /*
     * delete policy in special error
     * the file is deleted when the error count check passes,
     * otherwise its error count is increased and the new file name is returned
     */
    public String processDeletePolicySpecialError(String fileName) {
        // Returns null when the file was deleted, otherwise the name returned by
        // increaseFileErrorCount; sendNetworkLog passes this value back into getSavedFileName to
        // pick the file to continue from.
        String ret = null;
        boolean errorCountCheck = LogSaveHandler.get().checkDeleteFileByErrorCount(fileName);
        if (errorCountCheck) {
            LogSaveHandler.get().deleteSavedFile(fileName);
        } else {
            ret = LogSaveHandler.get().increaseFileErrorCount(fileName);
            LogUtils.d(TAG, "increaseFileErrorCount fileName : %s", ret);
        }

        return ret;
    }

    /**
     * Central error reporter: a null callback makes the error silent, and an empty msg selects the
     * builder overload without a message.
     */
    private void sendErrorCallback(final int domain, final NcError.Error cause, String msg, final NcCallback callback) {
        if (callback == null) {
            return;
        }

        NcResult result;
        if (TextUtils.isEmpty(msg)) {
            result = NcResultBuilder.buildError(domain, cause);
        } else {
            result = NcResultBuilder.buildError(domain, cause, msg);
        }
        callback.onCompleted(result);
    }

    /**
     * 1. Waits on a new thread until no network transfer is running
     * 2. Saves the log to a file and, if requested, starts sendLogByFile
     */
    private void sendLog(final NcJSONObject json, final boolean isLandMarkLog, final NcCallback callback, final MetaData metaData) {
        // A new thread per record keeps file work and lock waits off the caller's thread; records
        // therefore reach the file in the order threads win the lock, which is not necessarily
        // call order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mLock.lock();
                try {
                    // A loop rather than an if: the wait can wake spuriously, or another writer
                    // that woke first may already have started a new upload, so the flag is
                    // checked again.
                    while (mNetworkFlag == true) {
                        mLockerCondition.await();
                    }

                    // When checkInstance is false, the handler is configured from the stored
                    // limit, overflow policy and max count before first use; setConfiguration
                    // updates a handler that already exists directly.
                    if (!LogSaveHandler.checkInstance()) {
                        LogSaveHandler.get().setLogLimitSize(NcPreference.getMapLogLimitSize());
                        LogSaveHandler.get().setLogOverflowPolicy(NcPreference.getMapLogOverflowPolicy());
                        LogSaveHandler.get().setLogMaxCount(NcPreference.getMapLogMaxCount());
                    }

                    // Records held in preferences are moved into the file store before the new
                    // one; the finally clears the preference list whether or not every entry was
                    // moved.
                    ArrayList<JSONObject> inputLog = NcPreference.getLogList();
                    if (inputLog != null && inputLog.size() > 0) {
                        try {
                            for (JSONObject log : inputLog) {
                                LogSaveHandler.get().inputLog(NcJSONObject.toNcJsonObject(log));
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "perference map log Json exception");
                        } finally {
                            NcPreference.removeAllLogs();
                        }
                    }
                    // write current log in the file
                    boolean check = LogSaveHandler.get().checkPolicy(json.length());
                    if (check) {
                        if (!LogSaveHandler.get().inputLog(json)) {
                            LogUtils.e(TAG, "inputLog error");
                            sendErrorCallback(metaData.getApiDomain(), NcError.Error.UNKNOWN, "inputLog error", callback);
                            return;
                        }
                    }
                    // send the saved logs now if requested
                    if (isLandMarkLog) {
                        sendLogByFile(null, callback, metaData);
                        return;
                    } else {
                        if (callback != null) {
                            NcResult result = NcResultBuilder.buildSuccess();
                            callback.onCompleted(result);
                        }
                    }
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "sendLog InterruptedException : %s", e.getMessage());
                    sendErrorCallback(metaData.getApiDomain(), NcError.Error.UNKNOWN, "sendLog InterruptedException", callback);
                } finally {
                    // Released in finally so that waiting writers and signalNetwork can proceed
                    // even after the early returns above.
                    mLock.unlock();
                }
            }
        }).start();
    }

    /**
     * Logs the id only; the record itself already carries logid, which is why the id is not passed
     * on.
     */
    private void sendLog(final int logId, final NcJSONObject logInfo, final boolean isLandMarkLog, final NcCallback callback, final MetaData metaData) {
        LogUtils.d(TAG, "logid=%s", logId);
        sendLog(logInfo, isLandMarkLog, callback, metaData);
    }

    /**
     *  Log transfer structure (multiple log)
     *  If there is no saved log file left, the callback gets success and waiting threads are woken up.
     *  If the network is not connected, the error callback is called.
     *  Otherwise, the network flag is set and the contents of the log file are sent.
     */
    private void sendLogByFile(String errorFileName, final NcCallback callback, final MetaData metaData) {

        // errorFileName is null on the first pass and after a successful send; after a listed
        // server error it is the renamed file from processDeletePolicySpecialError.
        String fileName = LogSaveHandler.get().getSavedFileName(errorFileName);
        // The file is read before the emptiness check, so readLog is called even when no file name
        // came back.
        final NcJSONObject[] contents = LogSaveHandler.get().readLog(fileName);
        final String lastFileName = fileName;

        // This is where a full upload loop normally ends, after the success path deleted the last
        // file; it also runs when a landmark record finds nothing to send.
        if (TextUtils.isEmpty(fileName)) {
            if (callback != null) {
                NcResult result = NcResultBuilder.buildSuccess();
                callback.onCompleted(result);
            }
            signalNetwork();
        } else {

            LogUtils.d(TAG, "snedLogByFile fileName : %s", fileName);

            int state = NetworkUtils.getConnectivityState(NcPlatformSdk.getApplicationContext());
            LogUtils.d(TAG, "Network state is %s", (state == NetworkUtils.TYPE_NOT_CONNECTED) ? "off" : "on");

            // Files stay on disk for a later landmark record; the flag was never set on this path,
            // yet signalNetwork still runs to wake writers.
            if (state == NetworkUtils.TYPE_NOT_CONNECTED) {
                LogUtils.e(TAG, "network error");
                sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_NO_CONNECTION, "network status off", callback);
                signalNetwork();
            } else {
                // Set while the sendLog thread holds the lock and cleared only through
                // signalNetwork, so writers stay blocked for the whole file-by-file loop.
                mNetworkFlag = true;
                sendNetworkLog(contents, lastFileName, callback, metaData);
            }
        }
    }

    private void sendNetworkLog(final NcJSONObject[] contents, final String fileName, final NcCallback callback, final MetaData metaData) {

        try {
            // The completion handler drives the loop: success deletes the sent file and calls
            // sendLogByFile for the next one, while errors either continue through the special
            // policy or end the chain.
            OnCompleteListener listener = new OnCompleteListener() {
                @Override
                public void onComplete(HttpResponse response) {
                    // Stays null on success, so the final sendLogByFile call picks the next saved
                    // file after the sent one is deleted.
                    String errorFileName = null;

                    if (response.hasError()) {
                        LogUtils.w(TAG, "sendNetworkLog error : %s", response.getError());
                        // The server error text is parsed as JSON for its code; if parsing fails,
                        // the code stays 0.
                        int errorCode = 0;
                        try {
                            errorCode = new JSONObject(response.getError().getString("text")).optInt("code");
                            LogUtils.d(TAG, "map errorCode : %s", errorCode);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "map exception : %s", e.getMessage());
                        }

                        // Only codes in NCLOGGER_MAP_LOG_ERROR_LIST go through the special delete
                        // policy; any other error ends the chain with NETWORK_ERROR and leaves the
                        // file in place.
                        boolean errorCodeChecked = NcError.NP.NCLOGGER_MAP_LOG_ERROR_LIST.contains(errorCode);

                        if (errorCodeChecked) {
                            // error code handled by the special delete policy
                            errorFileName = processDeletePolicySpecialError(fileName);
                            // If a saved file can still be found after the policy step, the loop
                            // continues from it; otherwise the server code is reported, for
                            // example "Map server error:500", and writers are released.
                            if (!TextUtils.isEmpty(LogSaveHandler.get().getSavedFileName(errorFileName))) {
                                sendLogByFile(errorFileName, callback, metaData);
                                return;
                            } else {
                                //server error
                                String serError = String.format("%s", "Map server error:" + errorCode);
                                sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_ERROR, serError, callback);
                                signalNetwork();
                                return;
                            }
                        } else {
                            sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_ERROR, "Map log network error", callback);
                            signalNetwork();
                            return;
                        }
                    } else {
                        //success
                        LogSaveHandler.get().deleteSavedFile(fileName);
                    }

                    //case Http Request Success
                    sendLogByFile(errorFileName, callback, metaData);
                }
            };

            // All records of one file go out in a single request; an exception thrown while
            // building or starting it ends the chain with UNKNOWN and releases writers.
            sendLogInternal(listener, metaData, contents);

        } catch (Exception e) {
            LogUtils.w(TAG, "sendNetworkLog Exception : %s", e);
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.UNKNOWN, "sendNetworkLog Exception", callback);
            signalNetwork();
        }
    }

    /**
     * 1. The logic that performs the actual transfer method of the log
     * 2. Generate request URI with session token or App Token
     * 3. Generate NcHttpRequest with request URI and token.
     * 4. Execute MAP log with MetaData object through executeMapRequest method of NcHttpRequest object.
     */
    private void sendLogInternal(final OnCompleteListener onCompleteListener, final MetaData md, final NcJSONObject... jLogs) {

        // The session is read at send time, so a login or logout between saving and sending
        // changes which path is taken.
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            sendLogInternalWithoutSession(onCompleteListener, md, jLogs);
        } else {
            sendLogInternalWithSession(session, onCompleteListener, md, jLogs);
        }
    }

    /**
     * The logic that performs the actual transfer method of the log
     */
    private void sendLogInternalWithSession(String session, final OnCompleteListener onCompleteListener, final MetaData md, final NcJSONObject... jLogs) {
        // The body is one object whose "log" array holds every record of the file, built by
        // buildRequestParams.
        final NcJSONObject params = buildRequestParams(jLogs);
        // The path embeds the app id; the session and app-token paths post to the same endpoint.
        String apiMethod = String.format("/logs/v1.0/%s/logs", NcPlatformSdk.getAppIdInternal());
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        // method 1 is POST
        NcHttpRequest requestMap = new NcHttpRequest(1, apiMethod, params, accessToken,
                Integer.valueOf(33), null, NcEnvironment.get().getApiGateMapLogTimeout(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(response);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Errors pass through checkSessionError before reaching the same completion
                // handler, so sendNetworkLog handles success and failure in one place.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(response);
                        }
                    }
                }, md);
            }
        });
        requestMap.executeMapRequest(md);
    }

    /**
     * The logic that performs the actual transfer method of the log
     */
    private void sendLogInternalWithoutSession(final OnCompleteListener onCompleteListener, final MetaData md, final NcJSONObject... jLogs) {
        final NcJSONObject params = buildRequestParams(jLogs);
        // Two-step chain: an app token is fetched first, then the logs are posted with it; a
        // failure at either step is handed to the completion handler as it came.
        BaseHttpRequest.Listener authListener = new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A missing access_token becomes an empty string through optString, and the post
                // is still attempted with it.
                NcJSONObject data = response.getData();
                String accessTokenStr = data.optString("access_token");
                NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, accessTokenStr);
                String apiMethod = String.format("/logs/v1.0/%s/logs", NcPlatformSdk.getAppIdInternal());
                // method 1 is POST
                NcHttpRequest requestMap = new NcHttpRequest(1, apiMethod, params, accessToken,
                        Integer.valueOf(34), null, NcEnvironment.get().getApiGateMapLogTimeout(), new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // Unlike the session path, errors here skip checkSessionError and go
                        // straight to the completion handler.
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(response);
                        }
                    }
                });
                requestMap.executeMapRequest(md);
            }

            @Override
            public void onError(HttpResponse response) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(response);
                }
            }
        };

        AuthManager.get().oauthToken(authListener, md);
    }

    /**
     * Pings the selected server and sends a latency log with the measured values.
     */
    private void sendPing(final LatencyInfo latencyInfo, JSONObject jObject, final NcCallback callback, final MetaData metaData) throws JSONException {

        // Connectivity is sampled once and reused in the ping callback to label the network, so a
        // change during the ping is not reflected.
        final int finalConnectivityState = NetworkUtils.getConnectivityState(NcPlatformSdk.getApplicationContext());

        if (finalConnectivityState != NetworkUtils.TYPE_NOT_CONNECTED) {
            // getString and getBoolean throw JSONException for missing or mistyped fields; the
            // exception propagates to the catch in getLatencyServerList.
            final String regionCode = jObject.getString("region_code");
            String url = jObject.getString("url");
            boolean isPing = jObject.getBoolean("ping");
            boolean isHttpPing = jObject.getBoolean("http_ping");

            PingRequest pingRequest = new PingRequest(url, isPing, isHttpPing, new PingRequest.OnCompleteListener() {
                @Override
                public void onComplete(float simplePingLatency, float httpPingLatency) {
                    LogUtils.d(TAG, "simplePingLatency : %s, httpPingLatency : %s", simplePingLatency, httpPingLatency);
                    latencyInfo.setRegionCode(regionCode);
                    latencyInfo.setSimplePingLatency(simplePingLatency);
                    latencyInfo.setHttpPingLatency(httpPingLatency);
                    String netType = "";
                    // Any connected state other than TYPE_WIFI is labelled "mobile".
                    if (finalConnectivityState == NetworkUtils.TYPE_WIFI) {
                        netType = "wifi";
                    } else {
                        netType = "mobile";
                    }
                    latencyInfo.setNetwork(netType);
                    sendLatencyMapLog(latencyInfo, callback, metaData);
                }
            });
            // The measurements arrive through onComplete, and sendLatencyMapLog is reached only
            // from there.
            pingRequest.start();
        } else {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_NO_CONNECTION, null, callback);
        }
    }

    /**
     * 1. Generate the latency log (3000) with the param fields and values.
     * 2. Send it by calling the Send Log method.
     */
    private void sendLatencyMapLog(final LatencyInfo latencyInfo, final NcCallback callback, final MetaData metaData) {

        LogUtils.d(TAG, "latencyInfo : %s", latencyInfo.toString());

        // Builds the standard record with no user maps and nests the measurements under "latency".
        final NcJSONObject defParams = getDefaultRequestParams(LOG_ID_LATENCY, null, null);
        NcJSONObject params = new NcJSONObject();

        params.put("sdkver", NcPlatformSdk.getSdkVersionInternal());
        params.put("network", latencyInfo.getNetwork());
        params.put("target", latencyInfo.getRegionCode());
        params.put("country", latencyInfo.getCountry());
        params.put("city", latencyInfo.getCity());

        params.put("pingvalue", latencyInfo.getSimplePingLatency());
        params.put("httpvalue", latencyInfo.getHttpPingLatency());

        String netName = Utils.getNetworkOperatorName(NcPlatformSdk.getApplicationContext());
        // An empty operator name is sent as "none" so the telecom field is never empty.
        if (TextUtils.isEmpty(netName)) {
            netName = "none";
        }

        params.put("telecom", netName);

        defParams.put("latency", params);

        // Sent as a landmark, so the latency record uploads right away together with any saved
        // files.
        sendLog(LOG_ID_LATENCY, defParams, true, callback, metaData);
    }

    /**
     * Clears the network flag and wakes up the threads waiting to save logs.
     */
    private void signalNetwork() {
        // Holding the lock is required for signalAll on this condition, and it makes the cleared
        // flag visible to writers that recheck it in their wait loop.
        mLock.lock();
        try {
            mNetworkFlag = false;
            mLockerCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Replaces the stored abInfo
     */
    void setAbInfo(Map<String, String> abInfo) {
        // The map is cleared first, so a null argument leaves it empty; the same map object is
        // kept and only its contents change.
        try {
            mAbInfo.clear();
            if (abInfo != null) {
                mAbInfo.putAll(abInfo);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * set Configuration
     * log_limit_size, log_overflow_policy
     */
    boolean setConfiguration(final Map<String, Object> params) {
        // Returns true only when each key present had a valid value; an absent key counts as
        // valid, and with neither key present the result is false. Examples: {log_limit_size: 100}
        // gives true, {log_overflow_policy: 2} gives false, {} gives false. A valid value is
        // stored even when the other key is rejected.
        LogUtils.d(TAG, "setConfiguration params size : %s", params == null ? 0 : params.size());
        if (params == null || params.size() == 0) {
            return false;
        }

        Boolean logLimitSize = null;
        Boolean logOverflowPolicy = null;

        Integer configurationValue = getConfigurationValue(params, "log_limit_size");
        if (configurationValue != null) {
            // Any value from 0 upward is stored; -1 and below are rejected and the stored value is
            // left unchanged.
            if (configurationValue > -1) {
                logLimitSize = true;
                NcPreference.putMapLogLimitSize(configurationValue);
                // Preferences always get the new value; a handler that already exists is updated
                // too, so the change takes effect before sendLog's next configuration step.
                if (LogSaveHandler.checkInstance()) {
                    LogSaveHandler.get().setLogLimitSize(configurationValue);
                }
            } else {
                logLimitSize = false;
            }
        }

        configurationValue = getConfigurationValue(params, "log_overflow_policy");
        if (configurationValue != null) {
            // Only 0 and 1 are accepted as policy values; any other number is rejected and leaves
            // the stored policy unchanged.
            if (configurationValue == 0 || configurationValue == 1) {
                logOverflowPolicy = true;
                NcPreference.putMapLogOverflowPolicy(configurationValue);
                if (LogSaveHandler.checkInstance()) {
                    LogSaveHandler.get().setLogOverflowPolicy(configurationValue);
                }

            } else {
                logOverflowPolicy = false;
            }
        }

        if (logLimitSize == null && logOverflowPolicy == null) {
            return false;
        }

        if (logLimitSize == null) {
            logLimitSize = true;
        }

        if (logOverflowPolicy == null) {
            logOverflowPolicy = true;
        }

        return logLimitSize == true && logOverflowPolicy == true ? true : false;
    }

    /**
     * Read by getDefaultRequestParams only while first is true.
     */
    void setReferrer(String referrer) {
        mReferrer = referrer;
    }

    void setStore(String store) {
        mStore = store;
    }

    void setUserGroup(String userGroup1, String userGroup2) {
        mUserGroup1 = userGroup1;
        mUserGroup2 = userGroup2;
    }

    void setUserId(String userId) {
        mUserId = userId;
    }

    void setUserLevel(Integer value) {
        mUserLevel = value;
    }

    /**
     * 1. Generate AB log file (1007) transfer and generate parameter values in the request body.
     * 2. Save Ab Log to file by calling Send Log method.
     */
    void sendAbLog(String type, Double value1, Double value2, NcCallback callback, MetaData metaData) {
        // Like most senders here, it checks the map-log switch first and reports DISABLE_LOG when
        // the switch is off.
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        try {
            // The type must have an id in mAbInfo; an unknown type reports INVALID_PARAMETER and
            // nothing is logged.
            if (mAbInfo == null || mAbInfo.size() == 0 || mAbInfo.get(type) == null) {
                sendErrorCallback(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER, "Not set ABInfo", callback);
                return;
            }
            NcJSONObject defParams = getDefaultRequestParams(LOG_ID_AB, null, null);
            NcJSONObject params = new NcJSONObject();
            params.put("tid", mAbInfo.get(type));
            params.put("nm", TextUtils.isEmpty(type) ? "" : type);
            // Null values are left out instead of being sent.
            if (value1 != null) {
                params.put("value1", value1);
            }
            if (value2 != null) {
                params.put("value2", value2);
            }
            defParams.put("ab", params);

            sendLog(LOG_ID_AB, defParams, true, callback, metaData);
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * 1. Generate campaign click log file (1006) log file generate and request body parameter value
     * 2. Save click log to file by calling Send Log method.
     */
    void sendCampaignClickLog(String name, NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }
        // Campaign clicks and views share the custom log id and are told apart by the "click_" or
        // "view_" name prefix under the fixed "__c" category.
        String campaignUrl = "__c";
        // A null name gives "click_null", since string concatenation writes null as text.
        String nm = "click_" + name;
        NcJSONObject defParams = getDefaultRequestParams(LOG_ID_CUSTOM, null, null);
        NcJSONObject params = new NcJSONObject();
        params.put("nm", TextUtils.isEmpty(nm) ? "" : nm);
        if (!TextUtils.isEmpty(campaignUrl)) {
            params.put("category", campaignUrl);
        }
        defParams.put("custom", params);

        sendLog(LOG_ID_CUSTOM, defParams, true, callback, metaData);
    }

    /**
     * 1. Generate campaign view (Impression) log file (1006) log and generate request body parameter value
     * 2. Save customized Impression log to file by calling Send Log method
     */
    void sendCampaignViewLog(String name, long duration, NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }
        String campaignUrl = "__c";
        String nm = "view_" + name;
        // The duration goes into an event map and is sent under "evt" through Utils.mapToJson, the
        // same way sendCustomLog sends its event map.
        Map<String, Long> evt = new HashMap<>();
        evt.put("duration", duration);

        NcJSONObject defParams = getDefaultRequestParams(LOG_ID_CUSTOM, null, null);
        NcJSONObject params = new NcJSONObject();
        params.put("nm", TextUtils.isEmpty(nm) ? "" : nm);
        if (!TextUtils.isEmpty(campaignUrl)) {
            params.put("category", campaignUrl);
        }
        if (evt != null && evt.size() > 0) {
            params.put("evt", Utils.mapToJson(evt));
        }

        defParams.put("custom", params);

        sendLog(LOG_ID_CUSTOM, defParams, true, callback, metaData);
    }

    /**
     *  1. Generate custom log file (1006) log and request body parameter value
     *  2. Save custom log to file by calling Send Log method
     */
    void sendCustomLog(String name, String category, String param1, String param2, Map<String, Long> evtMap, Map<String, String> sMap,
                       Map<String, Long> nMap, boolean isLandMarkLog, NcCallback callback, MetaData metaData) {

        LogUtils.d(TAG, " NcEnvironment.get().getEnableMapLog() : %s", NcEnvironment.get().getEnableMapLog());
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        // sMap and nMap go to the top-level user fields, while evtMap is nested inside the custom
        // block.
        NcJSONObject defParams = getDefaultRequestParams(LOG_ID_CUSTOM, sMap, nMap);
        NcJSONObject params = new NcJSONObject();
        params.put("nm", TextUtils.isEmpty(name) ? "" : name);
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }

        if (!TextUtils.isEmpty(param1)) {
            params.put("param1", param1);
        }
        if (!TextUtils.isEmpty(param2)) {
            params.put("param2", param2);
        }

        if (evtMap != null && evtMap.size() > 0) {
            params.put("evt", Utils.mapToJson(evtMap));
        }

        defParams.put("custom", params);

        // Only this sender lets the caller choose the landmark flag; with false the record waits
        // in the file store until a later landmark record uploads it.
        sendLog(LOG_ID_CUSTOM, defParams, isLandMarkLog, callback, metaData);
    }

    /**
     * 1. Generate a session end log file (1004) log rate and generate a request body parameter value
     * 2. Save session end (session close) log to file by calling Send Log method
     */
    void sendEndLog(Map<String, String> sMap, Map<String, Long> nMap, NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }
        // The end block is an empty object; the log id and the shared fields carry the content.
        NcJSONObject params = getDefaultRequestParams(LOG_ID_SESSION_END, sMap, nMap);
        params.put("end", new NcJSONObject());

        sendLog(LOG_ID_SESSION_END, params, true, callback, metaData);
    }

    /**
     * 1. Generate install log (1001) with the advertising ID
     * 2. Save install log to file by calling Send Log method
     */
    void sendInstallLog(final Map<String, String> sMap, final Map<String, Long> nMap, final NcCallback callback, final MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }
        // The record is built inside the id callback, so its time and seq are taken after the
        // advertising id is known, on whatever thread that callback runs.
        getAdvertisingId(new RequestAdvertisingIdListener() {
            @Override
            public void onComplete(String adId) {
                NcJSONObject params = new NcJSONObject();
                params.put("adid", TextUtils.isEmpty(adId) ? "" : adId);

                final NcJSONObject param = getDefaultRequestParams(LOG_ID_INSTALL, sMap, nMap);
                param.put("install", params);

                sendLog(LOG_ID_INSTALL, param, true, callback, metaData);
            }
        });
    }

    /**
     * 1. Generate latency log (3000) from the location and a ping server.
     * 2. Send a latency log.
     */
    void sendLatencyLog(NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        // Connectivity is checked before the duplicate guard, so an offline call does not set
        // sendLatency.
        int state = NetworkUtils.getConnectivityState(NcPlatformSdk.getApplicationContext());
        if (state == NetworkUtils.TYPE_NOT_CONNECTED) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.NETWORK_NO_CONNECTION, null, callback);
            return;
        }

        if (sendLatency) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DUPLICATED_EXECUTION, null, callback);
            return;
        }

        // Set before the asynchronous chain starts, so a second call arriving meanwhile is
        // refused.
        sendLatency = true;

        getGeoLocation(callback, metaData);

        return;
    }

    /**
     * 1. Generate Purchase Log (1005) transmission structure and create request body value
     * 2. Store the purchase log as a log file by calling the Send Log method.
     */
    void sendPurchaseLog(String goodsNm, String goodsCd, double amount, String currency, String campaign, int cnt, Map<String, String> sMap, Map<String, Long> nMap, NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }
        NcJSONObject defParams = getDefaultRequestParams(LOG_ID_PURCHASE, sMap, nMap);
        NcJSONObject params = new NcJSONObject();
        // Only goodscd is replaced by an empty string when empty; the other string fields are put
        // as given.
        params.put("goodscd", TextUtils.isEmpty(goodsCd) ? "" : goodsCd);
        params.put("goodsnm", goodsNm);
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("campaign", campaign);
        params.put("goodscnt", cnt);

        defParams.put("purchase", params);

        sendLog(LOG_ID_PURCHASE, defParams, true, callback, metaData);
    }

    /**
     * Sends the push open log when map logs are enabled.
     */
    void sendPushLog(final String url, NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        // queuePushLog checks the same switch again and returns silently, so the DISABLE_LOG
        // report above is the only one a caller can see.
        queuePushLog(url, callback, metaData);
    }

    /**
     * When start is called, the advertising id is acquired and a session start log is created.
     * The advertising id is only added to the first start log.
     */
    void sendStartLog(final Map<String, String> sMap, final Map<String, Long> nMap, final NcCallback callback, final MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(metaData.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        getAdvertisingId(new RequestAdvertisingIdListener() {
            @Override
            public void onComplete(String adId) {
                LogUtils.d(TAG, "Have you been here before? %s", (first ? "No, I am new here" : "Yes, I have been before"));
                NcJSONObject params = new NcJSONObject();
                // Only the first start record of this instance carries "adid"; later ones send an
                // empty start block. Because first is cleared before getDefaultRequestParams runs
                // below, the first start record itself carries no "ref", only records built
                // earlier such as an install record.
                if (first) {
                    params.put("adid", TextUtils.isEmpty(adId) ? "" : adId);
                    first = false;
                }

                NcJSONObject json = getDefaultRequestParams(LOG_ID_SESSION_START, sMap, nMap);
                json.put("start", params);

                sendLog(LOG_ID_SESSION_START, json, true, callback, metaData);
            }
        });
    }

    /**
     * 1. Generate push open log (1006) with category "__p"
     * 2. Uses MetaData.get() when no MetaData is given
     */
    void queuePushLog(String url, NcCallback callback, MetaData metaData) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            return;
        }

        // An empty url logs nothing and the callback is never called.
        if (!TextUtils.isEmpty(url)) {
            // For example, url "home" gives the name "open_home" under category "__p".
            String nm = "open_" + url;
            String category = "__p";

            NcJSONObject defParams = getDefaultRequestParams(LOG_ID_CUSTOM, null, null);
            NcJSONObject params = new NcJSONObject();
            params.put("nm", TextUtils.isEmpty(nm) ? "" : nm);
            params.put("category", category);

            defParams.put("custom", params);

            if (metaData == null) {
                metaData = MetaData.get();
            }

            sendLog(LOG_ID_CUSTOM, defParams, true, callback, metaData);
        }
    }

    void sendSdkCustomLog(String key, String param1, String param2, String param3, String param4, String param5,
                          String param6, String param7, String param8, String param9, String param10, MetaData metaData) {
        // Uses its own switch and returns silently; sendLog is given a null callback, so success
        // and errors go unreported.
        if (!NcEnvironment.get().getEnableSdkMapCustomLog()) {
            return;
        }

        NcJSONObject defParams = getDefaultRequestParams(LOG_ID_SDK_CUSTOM, null, null);
        NcJSONObject params = new NcJSONObject();
        params.put("nm", key);
        // Null params are omitted but empty strings are kept, unlike sendCustomLog, which drops
        // empty values.
        if (param1 != null) {
            params.put("param1", param1);
        }
        if (param2 != null) {
            params.put("param2", param2);
        }
        if (param3 != null) {
            params.put("param3", param3);
        }
        if (param4 != null) {
            params.put("param4", param4);
        }
        if (param5 != null) {
            params.put("param5", param5);
        }
        if (param6 != null) {
            params.put("param6", param6);
        }
        if (param7 != null) {
            params.put("param7", param7);
        }
        if (param8 != null) {
            params.put("param8", param8);
        }
        if (param9 != null) {
            params.put("param9", param9);
        }
        if (param10 != null) {
            params.put("param10", param10);
        }
        defParams.put("custom", params);

        sendLog(LOG_ID_SDK_CUSTOM, defParams, true, null, metaData);
    }

    void sendSdkCustomPaymentLog(String key, String param1, String param2, boolean boolParam, String param3, String param4, MetaData metaData) {
        if (!NcEnvironment.get().getEnableSdkMapCustomLog()) {
            return;
        }
        // The first two slots take the game account id and the getPgId value, the caller's params
        // move to slots 3 to 7 with the boolean as text in slot 5, and slots 8 to 10 stay null so
        // they are omitted.
        sendSdkCustomLog(key, NcPreference.getGameAccountId(), Integer.toString(NcEnvironment.get().getPgId()), param1, param2, Boolean.toString(boolParam),
                param3, param4, null, null, null, metaData);
    }

    /**
     * Packs records into the "log" array: the first record keeps all its fields, and each later
     * one loses its top-level timezone and game and the device fields of its info block. Example:
     * with three records, record 0 is sent unchanged, while records 1 and 2 lack os, osver, did,
     * md, ctver, country, store, emul and emulnm.
     */
    private NcJSONObject buildRequestParams(NcJSONObject... jLogs) {
        NcJSONObject requestParams = new NcJSONObject();

        JSONArray jArray = new JSONArray();
        for (int i = 0; i < jLogs.length; i++) {
            try {
                // Each record is copied through its string form, so removing fields here leaves
                // the caller's NcJSONObject untouched.
                final JSONObject tmpJobj = new JSONObject(jLogs[i].toString());
                if (i > 0) {
                    tmpJobj.remove("timezone");
                    tmpJobj.remove("game");
                    JSONObject infoObj = (JSONObject) tmpJobj.get("info");
                    infoObj.remove("os");
                    infoObj.remove("osver");
                    infoObj.remove("did");
                    infoObj.remove("md");
                    infoObj.remove("ctver");
                    infoObj.remove("country");
                    infoObj.remove("store");
                    infoObj.remove("emul");
                    infoObj.remove("emulnm");
                }
                jArray.put(tmpJobj);
            } catch (Exception e) {
                LogUtils.e(TAG, "remove duplicated fields in buildRequestParams", e);
            }
        }

        requestParams.put("log", jArray);
        return requestParams;
    }

    /**
     * Receives the advertising id, hashed when hashing is enabled, on whichever thread produced
     * it.
     */
    private interface RequestAdvertisingIdListener {
        void onComplete(String adid);
    }

    /**
     * Single completion point for both success and error responses of a log upload.
     */
    private interface OnCompleteListener {
        void onComplete(HttpResponse response);
    }
}
