/*
 * Wraps one Volley string request to the platform API. The constructor records method, relative
 * URL, params, token and flag bits, and reads the host and app credentials from the environment.
 * execute or executeMapRequest stores MetaData and queues the request on one of two shared queues,
 * each created on first use. doApiRequest prefixes the host and uses the mRequestType bits to
 * choose whether params go into the JSON body, the JWT claims or both, and adds headers, optional
 * trace ids and an API log start entry. onResponse wraps data or an error in an HttpResponse,
 * writes the log end entry and notifies the listener.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;

import com.sybenex.android.mop.ApiLogManager;
import com.sybenex.android.mop.ConsoleManager;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybenex.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpRequest {
    static private final String TAG = BaseHttpRequest.class.getSimpleName();

    public static final int MAX_RETRY_COUNT = 2;

    static public enum ResponseType {
        object, array
    }

    public interface Listener {
        void onResponse(HttpResponse response);

        void onError(HttpResponse error);
    }

    private static final String DEFAULT_ENCODING = "UTF-8";
    public static final String HTTP_DATE_HEADER = "Date";
    public static final int FLAG_NULL = 0x0000;

    /**
     * Shared by all instances; getAndIncrement gives each request a distinct id, starting at 0,
     * which tags its log lines.
     */
    private static AtomicLong mMaxTransactionId = new AtomicLong(0);
    /**
     * Two separate queues, each built from the application context when first requested and reused
     * afterward.
     */
    static private RequestQueue mRequestQueue;
    static private RequestQueue mMapRequestQueue;

    protected String mUrl;
    protected NcAccessToken mAccessToken;

    private String mHost;
    private String mAppId;
    private String mAppSignature;

    private int mMethod;
    private JSONObject mParams;
    private int mRequestType;

    private Listener mListener;
    private ResponseType mResponseType;
    private int mTimeout;
    private long mTxId;
    private HttpResponseHandler mResponseHandler;

    private String mResponseServerDate;
    private String mMethodString;

    private MetaData mMetaData;
    private int mLogSequenceId;

    /**
     * Value sent in the X-B3-Sampled header when tracing headers are added.
     */
    private final String BIT_TRACE_SAMPLED = "1";

    /**
     * Passed as maxNumRetries to Volley's DefaultRetryPolicy; at 0 the request is tried once
     * unless setRetry is called before execute.
     */
    private int mRetryCount = 0;

    /**
     * Only ever moves from false to true here, through setRefreshed; isRefreshed reads it.
     */
    private AtomicBoolean refreshed = new AtomicBoolean(false);

    public BaseHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Integer requestType, ResponseType responseType, int timeout, Listener listener) {
        mTxId = mMaxTransactionId.getAndIncrement();
        mMethod = method;
        mUrl = url;
        mParams = params;
        // Null means jwt | body, that is 0x21: params go into the request body, and the JWT
        // carries no request claim because the header bit is clear.
        mRequestType = (requestType == null ? (RequestType.jwt | RequestType.body) : requestType);
        mAccessToken = accessToken;
        mListener = listener;

        if (responseType == null) {
            mResponseType = ResponseType.object;
        } else {
            mResponseType = responseType;
        }

        mTimeout = timeout;

        mResponseHandler = new HttpResponseHandler(this);

        // Host and app credentials are captured now; setHost or setAppInfo can replace them before
        // the request is built.
        mHost = NcEnvironment.get().getApiUrl();
        mAppId = NcPlatformSdk.getAppIdInternal();
        mAppSignature = NcPlatformSdk.getAppSignatureInternal();
        mResponseServerDate = null;

        // The name is used only in the API log end entry; any other Volley method constant is
        // labelled "DEPRECATED_GET_OR_POST".
        switch (method) {
            case Request.Method.GET:
                mMethodString = "GET";
                break;
            case Request.Method.POST:
                mMethodString = "POST";
                break;
            case Request.Method.PUT:
                mMethodString = "PUT";
                break;
            case Request.Method.DELETE:
                mMethodString = "DELETE";
                break;
            default:
                mMethodString = "DEPRECATED_GET_OR_POST";
        }
    }

    /**
     * With an empty host the listener gets a NOT_SET_SERVER_URL error at once, nothing is queued,
     * and onStart is not called.
     */
    private void executeRequestInternal(RequestQueue requestQueue) {
        if (TextUtils.isEmpty(mHost)) {
            LogUtils.e(TAG, "Http host is not set.");
            if (mListener != null) {
                NcJSONObject error = NcError.buildErrorJsonObject(NcError.Error.NOT_SET_SERVER_URL, "Http host is not set.");
                HttpResponse result = new HttpResponse(this, null, error);
                mListener.onError(result);
            }
            return;
        }

        // Hook for subclasses, run just before the request is built and queued.
        onStart();
        doApiRequest(requestQueue, mMethod, mUrl, mParams, mAccessToken);
    }

    /**
     * Logging comes after super.retry, which throws once attempts run out, so only retries
     * actually granted are logged. With the backoff of 0 used below, the timeout stays the same on
     * each try.
     */
    private DefaultRetryPolicy buildRetryPolicy(int timeout, int maxNumRetries, float backoffMultiplier) {
        return new DefaultRetryPolicy(timeout, maxNumRetries, backoffMultiplier) {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                super.retry(error);
                LogUtils.n(TAG,"DefaultRetryPolicy Retry = " + getCurrentRetryCount());
            }
        };
    }

    private StringRequest doApiRequest(RequestQueue reqQueue, int method, String url, final JSONObject params, final NcAccessToken accessToken) {


        // Plain concatenation: a host H and path /p give H/p, so the slash has to come from one
        // side.
        url = mHost + url;

        // mResponseHandler serves as both the success and the error listener.
        final StringRequest request = new StringRequest(method, url, mResponseHandler, mResponseHandler) {
            @Override
            public byte[] getBody() {
                // The body is sent only when params exist and the body bit is set; otherwise
                // getBody returns null and no body is written. An encoding failure also yields
                // null.
                if (params != null && hasFlagBit(RequestType.body)) {
                    try {
                        return params.toString().getBytes(DEFAULT_ENCODING);
                    } catch (final UnsupportedEncodingException uee) {
                        LogUtils.e(TAG, "UnsupportedEncodingException : ", uee);
                        return null;
                    }
                }

                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + DEFAULT_ENCODING;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // With the header bit set, params are signed into the JWT as its request claim as
                // well.
                JSONObject headerParams = (hasFlagBit(RequestType.header) == true) ? params : null;
                String authorization = null;

                // jwt takes precedence if both auth bits are set; with neither, Authorization is
                // null.
                if (hasFlagBit(RequestType.jwt)) {
                    authorization = HttpHelper.buildJwtHeader(accessToken, (headerParams == null) ? new JSONObject() : headerParams, mAppId, mAppSignature);
                } else if (hasFlagBit(RequestType.bearer)) {
                    authorization = HttpHelper.buildBearerHeader(accessToken.getValue());
                }

                headers.put("Authorization", authorization);
                headers.put("charset", DEFAULT_ENCODING);
                headers.put("User-Agent", HttpHelper.buildUserAgent());
                headers.put("Accept-Encoding", "identity");
                headers.put("Accept-Language", NcPlatformSdk.getLanguageCodeInternal());

                // LOGGING (the credential itself is never written to the log)
                log("API Authorization", authorization == null ? null : "<redacted>");
                log("API User-Agent", HttpHelper.buildUserAgent());
                log("API Accept-Language", NcPlatformSdk.getLanguageCodeInternal());


                // getHeaders builds a new map on every call, so each call creates new trace ids
                // and a newly signed JWT.
                if (ConsoleManager.get().isActivate()) {
                    String traceId = Utils.getRandomHexString(16);
                    String spanId = Utils.getRandomHexString(8);
                    headers.put("X-B3-TraceId", traceId);
                    headers.put("X-B3-SpanId", spanId);
                    headers.put("X-B3-Sampled", BIT_TRACE_SAMPLED);
                    log("API X_B3_TRACEID", headers.get("X-B3-TraceId"));
                    log("API X_B3_SPANID", headers.get("X-B3-SpanId"));
                    log("API X_B3_SAMPLED", headers.get("X-B3-Sampled"));
                }

                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String date = response.headers.get(HTTP_DATE_HEADER);
                    log("parseNetworkResponse headers getDate : ", date);
                    BaseHttpRequest.this.mResponseServerDate = date;
                } catch (Exception e) {
                    LogUtils.e(TAG, "parseNetworkResponse Exception: ", e);
                }

                return super.parseNetworkResponse(response);
            }
        };

        log("API URL", url);
        log("API Method", String.valueOf(method));
        log("API Params", (params == null) ? "" : params.toString());

        // npLog
        JSONObject body = new JSONObject();
        try {
            body.put("header", new JSONObject(request.getHeaders()));
            body.put("body", params);
        } catch (JSONException | AuthFailureError e) {
            // never
        }

        // The sequence id is taken only when API logging is active, and onResponse reuses it so
        // the end entry matches this start entry.
        if (ApiLogManager.get().isActive(mMetaData)) {
            mLogSequenceId = mMetaData.nextLogSequenceId();
            ApiLogManager.get().npLogStart(mMetaData, body);
        }

        // Responses are never cached, and the retry policy uses mTimeout and mRetryCount as they
        // are at this moment.
        request.setShouldCache(false);
        request.setRetryPolicy(buildRetryPolicy(mTimeout, mRetryCount, 0));
        reqQueue.add(request);
        return request;
    }

    private String getApiGroupName() {
        return mHost.replaceAll(".*?//", "");
    }

    /**
     * Kept apart from the main queue and used only by executeMapRequest.
     */
    private RequestQueue getMapRequestQueue() {
        if (mMapRequestQueue == null) {
            mMapRequestQueue = Volley.newRequestQueue(NcPlatformSdk.getApplicationContext());
        }
        return mMapRequestQueue;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(NcPlatformSdk.getApplicationContext());
        }

        return mRequestQueue;
    }

    private long getTxId() {
        return mTxId;
    }

    /**
     * True only when every bit of the mask is set: with mRequestType 0x21, body (0x20) is true and
     * header (0x10) is false.
     */
    private boolean hasFlagBit(int bit) {
        return (mRequestType & bit) == bit;
    }

    /**
     * MetaData must be stored before queuing, because doApiRequest and onResponse read it for API
     * logging.
     */
    public void execute(MetaData metaData) {
        mMetaData = metaData;
        executeRequestInternal(getRequestQueue());
    }

    public void executeMapRequest(MetaData metaData) {
        mMetaData = metaData;
        executeRequestInternal(getMapRequestQueue());
    }

    public String getHost() {
        return mHost;
    }

    public Listener getListener() {
        return mListener;
    }

    public String getResponseServerDate() {
        return mResponseServerDate;
    }

    public ResponseType getResponseType() {
        return mResponseType;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isRefreshed() {
        return refreshed.get();
    }

    /**
     * Writes nothing unless environment logging is on; lines look like "API URL[7]: ..." with the
     * transaction id in brackets.
     */
    public void log(String label, String text) {
        if (!NcEnvironment.get().getCurrentEnableLog()) return;

        LogUtils.d(TAG, String.format("%s[%d]: %s", label, getTxId(), text));
    }

    /**
     * An error takes precedence if both arguments are non-null. The log end entry records success
     * or failure, and the result is returned even when there is no listener.
     */
    public HttpResponse onResponse(NcJSONObject data, NcJSONObject error) {
        HttpResponse result;

        if (error != null) {
            result = new HttpResponse(this, null, error);
            if (ApiLogManager.get().isActive(mMetaData)) {
                ApiLogManager.get().npLogEnd(mLogSequenceId, getApiGroupName(), mMethodString + "|" + mHost + mUrl, false, result.getError(), mMetaData);
            }
            if (mListener != null) {
                mListener.onError(result);
            }
        } else {
            result = new HttpResponse(this, data, null);
            if (ApiLogManager.get().isActive(mMetaData)) {
                ApiLogManager.get().npLogEnd(mLogSequenceId, getApiGroupName(), mMethodString + "|" + mHost + mUrl, true, result.getData(), mMetaData);
            }
            if (mListener != null) {
                mListener.onResponse(result);
            }
        }

        return result;
    }

    protected void onStart() {
    }

    public void setAppInfo(String appId, String appSignature) {
        mAppId = appId;
        mAppSignature = appSignature;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setRefreshed() {
        refreshed.set(true);
    }

    public void setResponseType(ResponseType responseType) {
        mResponseType = responseType;
    }

    public void setRetry(int retry) {
        mRetryCount = retry;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * jwt and bearer choose the Authorization scheme, while header and body choose where params
     * go; combine them with |.
     */
    public class RequestType {
        public static final int jwt = 0x01;
        public static final int bearer = 0x02;
        public static final int header = 0x10;
        public static final int body = 0x20;
    }

}
