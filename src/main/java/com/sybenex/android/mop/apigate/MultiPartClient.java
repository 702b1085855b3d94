/*
 * Sends a multipart POST of string fields and file URIs through a shared Volley queue that uses
 * MultiPartClientStack as its network layer. executeMultiPartRequest supplies a logging handler
 * when no listener is given. It then builds a MultiPartRequest with caching turned off and adds it
 * to the queue.
 */
package com.sybenex.android.mop.apigate;

import android.net.Uri;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.utils.LogUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 *
 * 파일 다수 및  일반 String 값을 POST로 전송하는 Client
 * Server 의 호출규격이 Multipart 방식으로 들어갈때 사용 한다.
 */
public class MultiPartClient {
    private static final String TAG = MultiPartClient.class.getSimpleName();
    /**
     * Shared by all calls: created on the first getRequestQueue call and reused after that.
     */
    private static RequestQueue mRequestQueue;

    public interface IResponseHandler extends Response.Listener<String>, Response.ErrorListener {
    }

    /**
     *
     * @param url
     * @param headersHashmap : HTTP 헤더에 들어갈 Map<key,value>값
     * @param stringPartHashmap : String 값만 전송하는 Map<key,value>값
     * @param fileUploadWithUriListMap : Resource를 Upload 하는 Map<key,Uri>값
     * @param listener
     */
    public static void executeMultiPartRequest(String url, Map<String, String> headersHashmap, Map<String, String> stringPartHashmap,
                                               Map<String, Uri>fileUploadWithUriListMap, IResponseHandler listener) {
        // Without a listener, a handler that only logs warnings is used, so the request still has
        // both a success and an error callback.
        if (listener == null) {
            listener = new IResponseHandler() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.w(TAG, "Default Response Handler onErrorResponse[error=%s]", error.toString());
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.w(TAG, "Default Response Handler onResponse[error=%s]", response);
                }
            };
        }

        // The same handler object serves as both the success listener and the error listener.
        MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.POST, url, headersHashmap, stringPartHashmap, fileUploadWithUriListMap, listener, listener);
        // Uploads are neither served from nor stored in Volley's cache.
        multiPartRequest.setShouldCache(false);
        getRequestQueue().add(multiPartRequest);
    }

    public static RequestQueue getRequestQueue() {
        if (null == mRequestQueue) {
            // Built with the application context from NcPlatformSdk and the multipart stack, so
            // requests on this queue write their bodies through MultiPartClientStack.
            mRequestQueue = Volley.newRequestQueue(NcPlatformSdk.getApplicationContext(), new MultiPartClientStack());
        }
        return mRequestQueue;
    }
}
