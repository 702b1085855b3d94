/*
 * Builds structured JSON log records for API calls and events and hands them to ConsoleManager.
 * Each record pairs a head (device, application, filter ids, timing, section) with a body (domain,
 * group, name, parameters, response, success). Native calls use start, which stores a sequence id,
 * escaped params and a start time on the MetaData, followed by an end overload that reads those
 * values back. Platform requests use npLogStart and npLogEnd the same way. Bulky fields of
 * selected domains are truncated before escaping.
 */
package com.sybenex.android.mop;

import android.os.Build;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLogManager {
    private static final String TAG = "ApiLogManager";
    /**
     * Lazily created shared instance; it is volatile so that the double-checked locking in get
     * publishes a fully built object to other threads.
     */
    private static volatile ApiLogManager mInstance;

    /**
     * Numeric section codes written into the head's section field; NP and NATIVE also decide which
     * stored start time becomes started_at.
     */
    enum SECTION {
        NP(100),
        NATIVE(200),
        ENGINE(300);

        final int nativeInt;

        SECTION(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public int get() {
            return this.nativeInt;
        }
    }

    /**
     * Numeric codes written into the body's type field, separating API call records from event
     * records.
     */
    enum TYPE {
        API_LOG(100),
        EVENT_LOG(200);

        final int nativeInt;

        TYPE(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public int get() {
            return this.nativeInt;
        }
    }

    /**
     * The unsynchronized check avoids locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static ApiLogManager get() {
        if (mInstance == null) {
            synchronized (ApiLogManager.class) {
                if (mInstance == null) {
                    mInstance = new ApiLogManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Builds the body of a record; a JSONException is logged and the partly filled object is still
     * returned. Null response or success values are passed to put, which in Android's JSONObject
     * removes the key, so such records carry neither field.
     */
    private static JSONObject getBody(TYPE type, MetaData meta, /*nullable*/ String group, /*nullable*/ String name,
                                      /*nullable*/ String requestParams, /*nullable*/ String responseParams, /*nullable*/ Boolean success) {
        JSONObject requestBody = new JSONObject();
        JSONObject dataBody = new JSONObject();

        try {
            // A domain of 0 or below counts as unset and is left out.
            if (meta.getApiDomain() > 0) {
                dataBody.put("domain", meta.getApiDomain());
            }

            // An explicit group or name wins: if either is non-empty, both are used as given, so a
            // lone null one is dropped by put. Otherwise the API class and method from the
            // metadata fill them.
            if (!TextUtils.isEmpty(group) || !TextUtils.isEmpty(name)) {
                dataBody.put("group", group);
                dataBody.put("name", name);
            } else {
                dataBody.put("group", meta.getApiClass());
                dataBody.put("name", meta.getApiMethod());
            }

            // A missing request is recorded as the literal string "null" rather than left out,
            // unlike response and success.
            dataBody.put("parameters", requestParams == null ? "null" : requestParams);
            dataBody.put("response", responseParams);
            dataBody.put("success", success);

            requestBody.put("type", type.get());
            requestBody.put("data", dataBody);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getBody JSONException", e);
        }

        return requestBody;
    }

    /**
     * Shortens oversized fields for the two domains that carry bulky values (resource and image).
     * When NcDomain.valueOf yields null, or for any other domain, the same content object is
     * returned, not a copy.
     */
    private static JSONObject getFinedContent(final int domain, final JSONObject content) {
        final NcDomain domainObject = NcDomain.valueOf(domain);

        if (domainObject == null) {
            return content;
        }

        JSONObject finedContent = null;

        switch (domainObject) {
            case NcUtil_GetDevicelResource:
                finedContent = lessenJsonValue(content, new String[]{"resource"});
                break;
            case NcUser_UploadMyProfileImage:
                finedContent = lessenJsonValue(content, new String[]{"image"});
                break;
            default:
                finedContent = content;
                break;
        }

        return finedContent;
    }

    /**
     * Builds the head: device and application descriptors, a filter block of identifiers in which
     * each missing one becomes the string "null", and timing. The tid comes from the metadata and
     * the sid from the caller.
     */
    private static JSONObject getHead(SECTION section, int sid, MetaData meta) {
        JSONObject requestHead = new JSONObject();
        JSONObject deviceParams = new JSONObject();
        JSONObject applicationParams = new JSONObject();
        JSONObject filterParams = new JSONObject();

        try {
            String uuid = null;
            String mac = null;
            String gameAccountId = null;
            String userId = null;
            String did = null;
            String adid = null;

            // Device id precedence: the metadata's log uuid, then the mapped device id when an
            // application context exists, else the string "null".
            if (!TextUtils.isEmpty(meta.getLogUuid())) {
                uuid = meta.getLogUuid();
            } else if (NcPlatformSdk.getApplicationContext() != null) {
                uuid = MapManager.get().getMapDeviceId();
            } else {
                uuid = "null";
            }

            deviceParams.put("id", uuid);
            deviceParams.put("model", Utils.getDeviceModel());
            deviceParams.put("runtime_platform", "Android");
            deviceParams.put("os", "Android");
            deviceParams.put("os_version", Build.VERSION.RELEASE);
            deviceParams.put("country_code", NcPlatformSdk.getCountryCodeInternal());
            deviceParams.put("timezone_offset", NcUtil.getTimeZoneOffsetInternal());

            applicationParams.put("version", NcPlatformSdk.getAppVersionInternal());
            applicationParams.put("sdk", "Android");
            applicationParams.put("sdk_version", NcPlatformSdk.getSdkVersionInternal());

            // Account and MAC lookups need an application context; without one, all three become
            // "null".
            if (NcPlatformSdk.getApplicationContext() != null) {
                gameAccountId = UserManager.get().getGameAccountId() != null ? UserManager.get().getGameAccountId() : "null";
                userId = UserManager.get().getGameAccountId() != null ? UserManager.get().getGameAccountId() : "null";
                mac = Utils.getMacAddress(NcPlatformSdk.getApplicationContext(), false);
            } else {
                gameAccountId = "null";
                userId = "null";
                mac = "null";
            }

            if (ConsoleManager.get().getCachedAdid() != null) {
                adid = ConsoleManager.get().getCachedAdid();
            } else {
                adid = "null";
            }

            // did repeats the device id; the null check matters only if the mapped device id
            // lookup returned null.
            if (uuid != null) {
                did = uuid;
            } else {
                did = "null";
            }

            filterParams.put("mac", mac);
            filterParams.put("game_account_id", gameAccountId);
            filterParams.put("user_id", userId);
            filterParams.put("adid", adid);
            filterParams.put("did", did);

            requestHead.put("version", 2.0);
            requestHead.put("section", section.get());
            requestHead.put("tid", meta.getLogTid());
            requestHead.put("sid", sid);

            // Only NP and NATIVE have a stored start time, so ENGINE records carry finished_at
            // without started_at.
            if (section == SECTION.NP) {
                requestHead.put("started_at", meta.getNpRequestStartTime());
            } else if (section == SECTION.NATIVE) {
                requestHead.put("started_at", meta.getNativeRequestStartTime());
            }

            // finished_at is taken when the head is built, so it marks when end, npLogEnd or event
            // ran.
            requestHead.put("finished_at", System.currentTimeMillis());
            requestHead.put("device", deviceParams);
            requestHead.put("filter", filterParams);
            requestHead.put("application", applicationParams);

            LogUtils.d(TAG, "getHead(" + ConsoleManager.get().getCachedAdid() + "): " + requestHead);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getHead JSONException", e);
        }

        return requestHead;
    }

    /**
     * Combines head and body into one record; section, type and sid come from the caller, so
     * native, platform and event records share one builder.
     */
    private static JSONObject getRequestBody(SECTION section,
                                             TYPE type,
                                             int sid,
                                             MetaData meta,
                                             /*nullable*/ String group,
                                             /*nullable*/ String name,
                                             /*nullable*/ String request,
                                             /*nullable*/ String reponse,
                                             /*nullable*/ Boolean success) {
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("head", getHead(section, sid, meta));
            requestBody.put("body", getBody(type, meta, group, name, request, reponse, success));
        } catch (JSONException e) {
            LogUtils.e(TAG, "getHead JSONException", e);
        }

        return requestBody;
    }

    // Returns a copy in which the given string values longer than 10 characters are shortened.
    private static JSONObject lessenJsonValue(final JSONObject original, final String[] keyHolder) {
        JSONObject modified = null;

        try {
            // Copies by serialising and reparsing, so the caller's object is left unchanged.
            modified = new JSONObject(original.toString());

            for (String key : keyHolder) {
                // Only string values are shortened; a key holding a number or a nested object is
                // kept as is.
                if (modified.has(key) && modified.get(key) instanceof String) {
                    final String text = modified.getString(key);

                    // Example: a 15-character value keeps its first 10 characters plus "...",
                    // giving 13 characters; a value of exactly 10 characters is left alone.
                    if (text != null && text.length() > 10) {
                        modified.put(key, text.substring(0, 10).concat("..."));
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "lessenJsonValue JSONException", e);
            // On a parse or put failure the untruncated original is returned.
            modified = original;
        }

        return modified;
    }

    /**
     * Every record leaves through here, passed to ConsoleManager together with its metadata.
     */
    private void send(final JSONObject requestBody, MetaData meta) {
        ConsoleManager.get().send(requestBody, meta);
    }

    /**
     * Ends a native call with no return value: it reuses the sid and params stored by start,
     * leaves the response out and marks success true.
     */
    void end(MetaData meta) {
        if (!isActive(meta)) {
            return;
        }

        if (meta == null) {
            return;
        }

        send(
                getRequestBody(
                        SECTION.NATIVE, TYPE.API_LOG, meta.getNativeCallLogSid(), meta,
                        null, null, meta.getScvNativeParams(), null, true),
                meta);
    }

    /**
     * Same as the void end, but records the escaped return value as the response.
     */
    void end(Object returnValue, MetaData meta) {
        if (!isActive(meta)) {
            return;
        }

        if (meta == null) {
            return;
        }

        send(
                getRequestBody(
                        SECTION.NATIVE, TYPE.API_LOG, meta.getNativeCallLogSid(), meta,
                        null, null, meta.getScvNativeParams(), Utils.getJsonEscapedString(returnValue), true),
                meta);
    }

    /**
     * Ends a native call that produced a result object. Unlike the other end overloads it does not
     * check isActive, so callers such as ApiLogHelper.wrap test it first. The content is truncated
     * for its domain before escaping.
     */
    void end(final boolean success, final JSONObject content, MetaData meta) {
        if (meta == null) {
            return;
        }

        send(
                getRequestBody(
                        SECTION.NATIVE, TYPE.API_LOG, meta.getNativeCallLogSid(), meta,
                        null, null, meta.getScvNativeParams(), Utils.getJsonEscapedString(getFinedContent(meta.getApiDomain(), content)), success),
                meta);
    }

    /**
     * Logs an EVENT_LOG record with sid 1. Keys and values are paired by index, and the resulting
     * object goes in the parameters slot with no response or success.
     */
    public void event(MetaData meta, /*nullable*/ final String[] keys, /*nullable*/ final Object... values) {
        if (meta == null) {
            return;
        }

        JSONObject content = new JSONObject();

        if (keys != null && values != null) {
            try {
                for (int i = 0; i < keys.length; i++) {
                    final String key = keys[i];
                    final Object value = values[i];

                    // Null values are skipped and the others are stored through toString. Example:
                    // keys {"a","b"} with values {5, null} yield {"a":"5"}.
                    if (value != null) {
                        content.put(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "event JSONException", e);
            }
        }

        // Event records are not gated by isActive here.
        send(getRequestBody(SECTION.NATIVE, TYPE.EVENT_LOG, 1, meta,
                null, null, Utils.getJsonEscapedString(getFinedContent(meta.getApiDomain(), content)),
                null, null), meta);
    }

    /**
     * A per-metadata flag forces logging on; otherwise logging needs an application context and an
     * activated console. Null metadata always counts as inactive.
     */
    public boolean isActive(MetaData meta) {
        if (meta == null) {
            return false;
        }

        if (meta.isEachLogActivated()) {
            return true;
        }

        if (NcPlatformSdk.getApplicationContext() == null) {
            return false;
        }

        return ConsoleManager.get().isActivate();
    }

    /**
     * Ends a platform (NP) request. The sid, group and name come from the caller, and the request
     * params are the ones stored by npLogStart.
     */
    public void npLogEnd(int sid, String group, String name, boolean success, final JSONObject content, MetaData meta) {
        if (meta == null) {
            return;
        }

        send(getRequestBody(SECTION.NP, TYPE.API_LOG, sid, meta, group, name,
                meta.getScvNpParams(), Utils.getJsonEscapedString(getFinedContent(meta.getApiDomain(), content)), success),
                meta);
    }

    /**
     * Must precede npLogEnd on the same metadata: it stores the platform start time and the
     * escaped, truncated request params that npLogEnd and getHead read.
     */
    public void npLogStart(MetaData meta, final JSONObject content) {
        if (meta == null) {
            return;
        }

        meta.setNpRequestStartTime(System.currentTimeMillis());
        meta.setScvNpParams(Utils.getJsonEscapedString(getFinedContent(meta.getApiDomain(), content)));
    }

    /**
     * Begins a native call log. Each call draws a new sequence id from the metadata, so a later
     * end reports the sid of the most recent start on that metadata.
     */
    public void start(final JSONObject content, MetaData meta) {
        if (meta == null) {
            return;
        }

        meta.setNativeCallLogSid(meta.nextLogSequenceId());
        meta.setScvNativeParams(Utils.getJsonEscapedString(getFinedContent(meta.getApiDomain(), content)));
        meta.setNativeRequestStartTime(System.currentTimeMillis());
    }
}
