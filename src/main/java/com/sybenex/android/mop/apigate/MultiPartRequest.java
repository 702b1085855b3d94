/*
 * A Volley string request that carries string fields, file URIs and headers, which
 * MultiPartClientStack writes as a multipart/form-data body. The maps passed in are kept as given,
 * with empty maps used in place of null, and the stack reads them back through the getters.
 * getHeaders adds fixed charset, user agent, encoding and language entries on every call. The
 * response body is decoded with the charset named in its headers.
 */
package com.sybenex.android.mop.apigate;

import android.net.Uri;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.utils.LogUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sybenex.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultiPartRequest extends StringRequest {
    private static final String TAG = MultiPartRequest.class.getSimpleName();
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Built from the class object's hash code, so all requests in one process share the same
     * boundary.
     */
    public static final String BOUNDARY = "------------------" + MultiPartRequest.class.hashCode();

    private Map<String, Uri> fileUploadsWithUri = new HashMap<>();
    private Map<String, String> stringUploads = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public MultiPartRequest(int method, String url, Map<String, String> headers, Map<String, String> stringParams, Map<String, Uri> fileUploads, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

        // A null argument keeps the empty default, so the stack can iterate every map without null
        // checks.
        if (headers != null) {
            this.headers = headers;
        }
        if (stringParams != null) {
            this.stringUploads = stringParams;
        }
        if (fileUploads != null) {
            this.fileUploadsWithUri = fileUploads;
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public Map<String, String> getHeaders() {

        if (headers == null) {
            headers = new HashMap<>();
        }

        // These puts change the caller's header map when one was passed in, and replace any caller
        // values with the same names.
        headers.put("charset", DEFAULT_ENCODING);
        headers.put("User-Agent", HttpHelper.buildUserAgent());
        // "identity" asks the server to send the body without compression.
        headers.put("Accept-Encoding", "identity");
        headers.put("Accept-Language", NcPlatformSdk.getLanguageCodeInternal());

        LogUtils.d(TAG, "API User-Agent: %s", HttpHelper.buildUserAgent());
        LogUtils.d(TAG, "API Accept-Language: %s", NcPlatformSdk.getLanguageCodeInternal());
        return headers;
    }

    public Map<String, Uri> getFileUploadsWithUri() {
        return fileUploadsWithUri;
    }

    public Map<String, String> getStringUploads() {
        return stringUploads;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Default StringRequest 파싱 가져오기.
        try {
            // The charset comes from the Content-Type header, with Volley's default used when the
            // header names none.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name is returned as a ParseError instead of a string.
            return Response.error(new ParseError(e));
        }
    }
}
