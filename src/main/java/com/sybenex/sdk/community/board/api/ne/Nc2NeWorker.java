/*
 * Sends an ordinary API request synchronously through the API OkHttp client and wraps the reply in
 * Nc2NeResponse. doWork first refuses requests that have no base URL. It then adds headers in a
 * fixed order: session Authorization and CommunityAuth, the request's own headers, and finally
 * BaseApi.extraHeaders. Params go into the query for GET and DELETE, or into a body for other
 * methods. After executing the call, doWork records the HTTP status; failures before any response
 * exists go to handleException, which maps them to SDK error codes.
 */
package com.sybenex.sdk.community.board.api.ne;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.BaseApi;
import com.sybenex.sdk.community.board.api.Nc2ApiHandler;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeResponseWrapper;
import com.sybenex.sdk.community.board.ne.api.NeWork;
import com.sybenex.sdk.community.board.ne.api.NeWorker;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Nc2NeWorker extends NeWorker {

    private static final String TAG = Nc2NeWorker.class.getSimpleName();

    @Override
    public <T> NeNetworkResponse<T> doWork(NeWork<T> work) {
        // Precondition: the request must be an Nc2NeRequest, because it is cast without a check. A
        // null request or a missing base URL yields MISSING_CONFIG, and no call is made.
        if (work.neRequest == null ||
                (work.neRequest != null && ((Nc2NeRequest)work.neRequest).isMissingBaseUrl)) {
            return handleException(work, null, null);
        }

        OkHttpClient client = Nc2ApiHandler.getOkhttpClient(Nc2ApiHandler.ClientType.API);
        final Request.Builder requestBuilder = new Request.Builder();

        if (!TextUtils.isEmpty(BSession.get().getAuthorization())) {
            // OkHttp's addHeader appends rather than replaces, so a request header with the same
            // name is sent alongside these session values.
            requestBuilder.addHeader("Authorization", BSession.get().getAuthorization());
        }
        if (!TextUtils.isEmpty(BSession.get().getCommunityAuth())) {
            requestBuilder.addHeader("CommunityAuth", BSession.get().getCommunityAuth());
        }
        for (Object key : work.neRequest.headers.keySet()) {
            // Null keys and null or empty values are skipped rather than sent.
            if (key != null) {
                Object keyValue = work.neRequest.headers.get(key);
                String value = keyValue == null ? null : keyValue.toString();
                if (!TextUtils.isEmpty(value)) {
                    requestBuilder.addHeader(key.toString(), value);
                }
            }
        }
        // Values go through String.valueOf, so a null value is sent as the text null. An exception
        // here drops the remaining extra headers, but the request still goes out.
        try {
            for (String key : BaseApi.extraHeaders.keySet()) {
                if (key != null) {
                    requestBuilder.addHeader(key, String.valueOf(BaseApi.extraHeaders.get(key)));
                }
            }
        } catch (Exception e) {

        }

        String url = work.neRequest.url;
        // A switch on a null String throws NullPointerException, so the request must carry a
        // method.
        switch (work.neRequest.method) {
            case "DELETE":
            case "GET":
                requestBuilder.method(work.neRequest.method, null);
                if(!TextUtils.isEmpty(work.neRequest.params)) {
                    // The query goes on a copy of the url, so a work that runs again (after a
                    // session refresh) sends it once.
                    url += work.neRequest.params;
                }
                break;
            default:
                String method = work.neRequest.method;
                MediaType mediaType;
                String params;
                // When emptyParam() is true the body is an empty string; otherwise it is the JSON
                // params built by Nc2NeRequest.
                if (work.neRequest.emptyParam()) {
                    mediaType = MediaType.parse("plain");
                    params = "";
                } else {
                    mediaType = MediaType.parse("application/json; charset=utf-8");
                    params = work.neRequest.params;
                }
                requestBuilder.method(method, RequestBody.create(mediaType, params));
                break;
        }
        requestBuilder.url(url);
        Request okHttpRequest = requestBuilder.build();

        Response okHttpResponse = null;
        try {
            okHttpResponse = client.newCall(okHttpRequest).execute();
        } catch (IOException e) {
            // execute() blocks until the reply arrives. A transport failure becomes IO_EXCEPTION,
            // with the exception's message stored in error.text.
            return handleException(work, null, e);
        }

        Nc2NeResponseWrapper responseWrapper = new Nc2NeResponseWrapper(okHttpResponse);
        Nc2NeResponse<T> networkResponse = new Nc2NeResponse<T>(work, responseWrapper);
        // Only this worker records the HTTP status in code.
        networkResponse.code = okHttpResponse.code();
        printLog(okHttpRequest, okHttpResponse, networkResponse.responseText);
        return networkResponse;
    }

    @Override
    public <T> NeNetworkResponse<T> handleException(NeWork<T> work, NeResponseWrapper okHttpResponse, Exception e) {
        Nc2NeResponse<T> networkResponse = new Nc2NeResponse<T>(work, (Nc2NeResponseWrapper)okHttpResponse);
        if(e instanceof IOException) {
            networkResponse.errorCode = Nc2SdkError.Error.IO_EXCEPTION.getErrorCode();
            // With a null wrapper, error may be unset, so a BaseApi is created before the message
            // is stored.
            if(networkResponse.error == null) {
                networkResponse.error = new BaseApi();
            }
            networkResponse.error.text = e.getMessage();
        } else if (e == null) {
            networkResponse.errorCode = Nc2SdkError.Error.MISSING_CONFIG.getErrorCode();
        }
        return networkResponse;
    }
}
