/*
 * Subclasses give the base URL and build requests with url() and json(), then hand them to call(),
 * which enqueues them on one OkHttp client shared by all subclasses. When the answer arrives,
 * call() reads the body with Gson into the requested type and picks at most one error. answer()
 * then logs that error and posts the result and error to the main looper. The Gson instance and
 * the HTTP client are static, while each client instance has its own main-thread handler.
 */
package com.sybenex.sdk.community.live.api.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.LimeResponse;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.utils.CLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The live HTTP servers' JSON calls. The callback runs on the main thread with the answer read
 * from JSON, and an error when the server could not be reached, answered what cannot be read,
 * answered an HTTP error, or (for the live server's answers) gave a result code other than 0.
 */
abstract class LiveHttpClient {
    private static final String TAG = LiveHttpClient.class.getSimpleName();
    /** The servers' JSON names are the models' field names. */
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Connect and read each time out after 10 seconds; a timeout reaches onFailure and is reported
     * as SERVER_NOT_RESPONDING.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The server's base URL, from the community config. */
    protected abstract String baseUrl();

    /** The URL of path with its query parameters; null values and arrays' null items are left out. */
    protected HttpUrl url(String path, Map<String, Object> query) {
        String base = baseUrl();
        // The trailing slash makes newBuilder(path) resolve path beneath the base path; without
        // it, a base ending in ".../api" would have "api" replaced by the path's first segment.
        HttpUrl.Builder builder = HttpUrl.get(base.endsWith("/") ? base : base + "/").newBuilder(path);
        for (Map.Entry<String, Object> parameter : query.entrySet()) {
            Object value = parameter.getValue();
            // Arrays, String[] included, become comma-joined values with null items skipped:
            // {"LIVE", null, "VOD"} gives "LIVE,VOD", and an empty or all-null array gives null,
            // so the parameter is dropped.
            if (value instanceof Object[]) {
                StringBuilder joined = new StringBuilder();
                for (Object item : (Object[]) value) {
                    if (item != null) {
                        joined.append(joined.length() > 0 ? "," : "").append(item);
                    }
                }
                value = joined.length() > 0 ? joined.toString() : null;
            }
            if (value != null) {
                builder.addQueryParameter(parameter.getKey(), String.valueOf(value));
            }
        }
        return builder.build();
    }

    protected static RequestBody json(Map<String, Object> body) {
        return RequestBody.create(JSON, GSON.toJson(body));
    }

    protected <T> void call(final Request request, final Class<T> type, final MediaApiManager.RequestCallback<T> callback) {
        // The encoded path is taken before enqueueing so that every error built in the callbacks
        // names the request.
        final String uri = request.url().encodedPath();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, such as a timeout or no connection, becomes
                // SERVER_NOT_RESPONDING, with the exception's text as the message.
                answer(callback, null, new CommunityLiveError(CommunityLiveError.Domain.HTTP, uri, CommunityLiveError.SERVER_NOT_RESPONDING, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string; without a body the text is empty, which
                // Gson reads as null, so a successful status then gives INVALID_RESPONSE.
                String body = response.body() != null ? response.body().string() : "";
                T result;
                try {
                    // A body that cannot be parsed leaves the result null instead of throwing out
                    // of the OkHttp callback.
                    result = GSON.fromJson(body, type);
                } catch (Exception e) {
                    result = null;
                }
                CommunityLiveError error = null;
                // The checks run in this order, so a parsed LimeResponse that fails isSucceed
                // reports its own resultCode and resultMessage even on an HTTP error status.
                // Otherwise the HTTP status code and body are reported, and only a successful
                // status with no result counts as unreadable.
                if (result instanceof LimeResponse && !((LimeResponse) result).isSucceed()) {
                    error = new CommunityLiveError(CommunityLiveError.Domain.HTTP, uri, ((LimeResponse) result).resultCode, ((LimeResponse) result).resultMessage);
                } else if (!response.isSuccessful()) {
                    error = new CommunityLiveError(CommunityLiveError.Domain.HTTP, uri, response.code(), body);
                } else if (result == null) {
                    error = new CommunityLiveError(CommunityLiveError.Domain.HTTP, uri, CommunityLiveError.INVALID_RESPONSE, "Unreadable answer: " + body);
                }
                // On error, a LimeResponse result is still handed on so the caller can read the
                // server's fields; any other type is replaced by null.
                answer(callback, error == null || result instanceof LimeResponse ? result : null, error);
            }
        });
    }

    private <T> void answer(final MediaApiManager.RequestCallback<T> callback, final T result, final CommunityLiveError error) {
        if (error != null) {
            // Logging happens on OkHttp's thread before the post, and it happens even when there
            // is no callback.
            CLog.w(TAG, "%s", error);
        }
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, error);
            }
        });
    }
}
