/*
 * Carries per-call API identity and logging state that travels with requests. A transaction id
 * (tid) is built from the current millis plus a random suffix of three digits. This happens when
 * get(null) builds a new instance or when an existing one has no tid. The log sequence counter is
 * an AtomicInteger, so increments from several threads do not collide. Instances can be rebuilt
 * from JSON holding domain, uuid, tid, sid, isSendable and scvLogUrl. The setApiInfo overloads
 * return this, so api info can be chained onto get().
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaData implements Serializable {
    private static final String TAG = MetaData.class.getSimpleName();

    private String apiClass;
    private String apiMethod;
    /**
     * Numeric domain code, set directly or from NcDomain.getCode().
     */
    private int apiDomain;
    private String logApiKey;
    private boolean logActivated;

    private String logTag;
    private String logUuid;
    private String logTid;
    private String scvLogUrl;
    /**
     * getLogSid hands out this same object, so every holder advances one shared count.
     */
    private AtomicInteger logSid = new AtomicInteger(0);

    private long nativeRequestStartTime = 0;
    private long npRequestStartTime = 0;

    private String scvNativeParams;
    private String scvNpParams;
    private int nativeCallLogSid;
    /**
     * Numeric form of the tid. It is set only when get fills a missing tid on an existing
     * instance, and stays zero otherwise until getCalculableTid falls back to the clock.
     */
    private long calculableTid;

    public static MetaData get() {
        return get(null);
    }

    /**
     * For null it returns a new instance. For an instance whose tid is null or empty, it fills the
     * tid. Only the non-null path logs the instance.
     */
    public static MetaData get(MetaData metaData) {
        if (metaData == null) {
            return new MetaData(getNewTid());
        } else {
            if (TextUtils.isEmpty(metaData.logTid)) {
                metaData.logTid = getNewTid(metaData);
            }
        }

        LogUtils.d(TAG, "get : " + metaData.toString());
        return metaData;
    }

    private static String getNewTid() {
        return getNewTid(null);
    }

    /**
     * Both branches give the same digits for the same clock and random values. With millis 1234
     * and random 7, the null branch formats "1234" + "007" and the other computes 1234*1000+7 =
     * 1234007. The random part is 0..999, so it always fits three digits.
     */
    private static String getNewTid(MetaData metaData) {
        if (metaData != null) {
            metaData.calculableTid = (System.currentTimeMillis() * 1000) + new Random().nextInt(1000);
            return String.format(Locale.US, "%d", metaData.calculableTid);
        } else {
            return String.format(Locale.US, "%d%03d", System.currentTimeMillis(), new Random().nextInt(1000));
        }
    }

    /**
     * The no-argument form fills logTag, not logTid, leaving logTid null for get to fill later.
     */
    public MetaData() {
        logTag = getNewTid();
        logActivated = ConsoleManager.get().isActivate();
    }

    public MetaData(String tid) {
        logTid = tid;
        logActivated = ConsoleManager.get().isActivate();
    }

    /**
     * Null or empty input gives null, while unparsable JSON gives an instance whose tid is the
     * current millis. Missing keys take the opt defaults: "" for strings, 0 for numbers and false
     * for isSendable.
     */
    public static MetaData fromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            MetaData metaData = new MetaData();
            metaData.apiDomain = json.optInt("domain");
            metaData.logUuid = json.optString("uuid");
            metaData.logTid = json.optString("tid");
            // A new counter replaces the constructor's one and continues from the stored sid.
            metaData.logSid = new AtomicInteger(json.optInt("sid"));
            metaData.logActivated = json.optBoolean("isSendable");
            metaData.scvLogUrl = json.optString("scvLogUrl");
            return metaData;
        } catch (JSONException e) {
            LogUtils.e(TAG, "fromJSON JSONException", e);
        }
        return new MetaData(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Same field mapping as fromJsonString, for an object that is already parsed. Null gives null.
     */
    public static MetaData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        MetaData metaData = new MetaData();
        metaData.apiDomain = json.optInt("domain");
        metaData.logUuid = json.optString("uuid");
        metaData.logTid = json.optString("tid");
        metaData.logSid = new AtomicInteger(json.optInt("sid"));
        metaData.logActivated = json.optBoolean("isSendable");
        metaData.scvLogUrl = json.optString("scvLogUrl");
        return metaData;
    }

    public String getLogTag() {
        return logTag;
    }

    public boolean isEachLogActivated() {
        return logActivated;
    }

    public String getLogApiKey() {
        return logApiKey;
    }

    public String getLogUuid() {
        return logUuid;
    }

    public MetaData setApiInfo(String apiClass, String apiMethod) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;
        return this;
    }

    public MetaData setApiInfo(String apiClass, String apiMethod, int domain) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;

        apiDomain = domain;
        return this;
    }

    public MetaData setApiInfo(String apiClass, String apiMethod, NcDomain domain) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;

        apiDomain = domain.getCode();
        return this;
    }

    public String getApiClass() {
        return apiClass;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public int getApiDomain() {
        return apiDomain;
    }

    public String getLogTid() {
        return logTid;
    }

    /**
     * Advances and returns the counter, so a fresh instance yields 1 on the first call.
     */
    public int nextLogSequenceId() {
        return logSid.incrementAndGet();
    }

    public AtomicInteger getLogSid() {
        return this.logSid;
    }

    public long getNativeRequestStartTime() {
        return nativeRequestStartTime;
    }

    public void setNativeRequestStartTime(long nativeRequestStartTime) {
        this.nativeRequestStartTime = nativeRequestStartTime;
    }

    public long getNpRequestStartTime() {
        return npRequestStartTime;
    }

    public void setNpRequestStartTime(long npRequestStartTime) {
        this.npRequestStartTime = npRequestStartTime;
    }

    public String getScvNativeParams() {
        return scvNativeParams;
    }

    public void setScvNativeParams(String scvNativeParams) {
        this.scvNativeParams = scvNativeParams;
    }

    public String getScvNpParams() {
        return scvNpParams;
    }

    public void setScvNpParams(String scvNpParams) {
        this.scvNpParams = scvNpParams;
    }

    public String getScvLogUrl() {
        return scvLogUrl;
    }

    public int getNativeCallLogSid() {
        return nativeCallLogSid;
    }

    public void setNativeCallLogSid(int nativeCallLogSid) {
        this.nativeCallLogSid = nativeCallLogSid;
    }

    /**
     * Falls back to the current millis when no numeric tid was set and keeps that value for later
     * calls. For an instance from get(null), this value is not derived from its tid string.
     */
    public long getCalculableTid() {
        if (calculableTid == 0) {
            calculableTid = System.currentTimeMillis();
        }
        return calculableTid;
    }

    @Override
    public String toString() {
        return "MetaData{" +
                "apiClass='" + apiClass + '\'' +
                ", apiMethod='" + apiMethod + '\'' +
                ", apiDomain=" + apiDomain +
                ", logApiKey='" + logApiKey + '\'' +
                ", logActivated=" + logActivated +
                ", logTag='" + logTag + '\'' +
                ", logUuid='" + logUuid + '\'' +
                ", logTid='" + logTid + '\'' +
                ", scvLogUrl='" + scvLogUrl + '\'' +
                ", logSid=" + logSid + "'" +
                ", nativeRequestStartTime=" + nativeRequestStartTime + "'" +
                ", npRequestStartTime=" + npRequestStartTime + "'" +
                ", scvNativeParams=" + scvNativeParams + "'" +
                ", scvNpParams=" + scvNpParams +
                '}';
    }
}
