/*
 * Builds a request for the SDK's JSON API from a fluent JBuilder. build() hands the builder to the
 * constructor, which copies the output type, headers, extras and callback. It then derives two
 * values: the url, made from a base URL plus slash-joined path segments, and the params string.
 * For GET and DELETE the params string is a query string; for POST and PUT it is a JSON object.
 * When no base URL is available it raises isMissingBaseUrl, which Nc2NeWorker checks before
 * sending.
 */
package com.sybenex.sdk.community.board.api.ne;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeRequest;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Nc2NeRequest<T> extends NeRequest<T> {
    private static final String TAG = Nc2NeRequest.class.getSimpleName();

    /**
     * Set only by urlBuild, when the builder has no base URL and RuntimeEnvironment.isEnableApi()
     * is false. Nc2NeWorker then returns MISSING_CONFIG without making a network call.
     */
    boolean isMissingBaseUrl = false;

    private Nc2NeRequest(Builder<T> b) {
        // outputType
        outputType = b.outputType;

        // method
        if (!TextUtils.isEmpty(b.method)) {
            // An empty or null method keeps the value NeRequest already holds. This assignment
            // must run before makeParameter, which branches on the method field.
            method = b.method;
        }

        // header
        headers = b.headers;

        // url
        url = urlBuild(b);

        // params
        params = makeParameter(b);

        // extras
        extras = b.extras;

        // callback
        callBack = b.callBack;

        // using CallBackInBackground
        callBackInBackground = b.callBackInBackground;
    }

    private String makeParameter(Builder<T> b) {
        // Method names are compared case-sensitively, so a lower-case "get" falls through to the
        // last branch and yields null params.
        if ("GET".equals(method) || "DELETE".equals(method)) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            for (String key : b.params.keySet()) {
                Object value = b.params.get(key);
                // Entries follow the map's iteration order, and null values are skipped. For
                // example, {page=2, size=10} gives ?page=2&size=10 once the trailing & is cut. If
                // nothing is appended, the string is just ?, which does not end with &, so null is
                // returned.
                if (value != null) {
                    sb.append(key).append("=");
                    sb.append(value).append("&");
                }
            }
            String parameter = sb.toString();
            if (parameter.endsWith("&")) {
                return parameter.substring(0, parameter.length() - 1);
            }
            return null;
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            JSONObject jsonObject = new JSONObject();
            for (String key : b.params.keySet()) {
                Object value = b.params.get(key);
                // Null values are left out of the JSON rather than written as JSON null; with no
                // non-null values the body is {}.
                if (value != null) {
                    try {
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        CLog.e(TAG, "Already Exist key : %s", key);
                    }
                }
            }
            return jsonObject.toString();
        } else {
            return null;
        }
    }

    private String urlBuild(Builder<T> builder) {
        StringBuilder sb = new StringBuilder();

        // The base URL is chosen in this order: the builder's own, then
        // RuntimeEnvironment.APIGATE_URL when the API is enabled. With neither, the url starts
        // empty and the flag is raised.
        if (!TextUtils.isEmpty(builder.baseUrl)) {
            sb.append(builder.baseUrl);
        } else if(RuntimeEnvironment.isEnableApi()) {
            sb.append(RuntimeEnvironment.APIGATE_URL);
        } else {
            isMissingBaseUrl = true;
        }

        if(builder.paths != null && !builder.paths.isEmpty()) {
            // path가 있는 경우 "/" 로 끝나는지 확인
            checkAndAppendSlash(sb);
        }

        // Each segment is followed by a slash, and the last slash is removed after the loop. For
        // example, base x/api with paths board and 12 becomes x/api/board/12. A segment that
        // already ends in a slash gets no second one.
        for(String path : builder.paths) {
            sb.append(path);
            checkAndAppendSlash(sb);
        }

        if(builder.paths != null && builder.paths.size() > 0) {
            return checkAndRemoveSlash(sb);
        } else {
            // With no paths, the base is returned as given, including any trailing slash.
            return sb.toString();
        }
    }

    private void checkAndAppendSlash(StringBuilder builder) {
        String tempUrl = builder.toString();
        if (!tempUrl.endsWith("/")) {
            builder.append("/");
        }
    }

    private String checkAndRemoveSlash(StringBuilder builder) {
        String tempUrl = builder.toString();
        if (tempUrl.endsWith("/")) {
            return  removeEnds(builder);
        }
        return builder.toString();
    }

    private String removeEnds(StringBuilder builder) {
        // Drops exactly one trailing character; the only caller checks first that it is a slash.
        return builder.substring(0, builder.length() - 1);
    }

    /**
     *
     * Builder Class For JSON Request
     *
     * @param <T>
     */
    public static class JBuilder<T> extends Builder<T> {
        public JBuilder(Class cls) {
            // Nc2NeApiWork.convert parses the response text into this raw Class.
            super.outputType = cls;
        }

        public JBuilder<T> paths(String ... paths) {
            if(paths != null && paths.length > 0) {
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that
                // addPath can later append to. Null or no arguments keep the current list.
                this.paths = new ArrayList<>(Arrays.asList(paths));
            }
            return this;
        }

        public JBuilder<T> addPath(String ... paths) {
            if(paths != null && paths.length > 0) {
                // Appends after whatever paths() or earlier addPath calls left.
                this.paths.addAll(Arrays.asList(paths));
            }
            return this;
        }

        public JBuilder<T> baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public JBuilder<T> httpMethod(String method) {
            this.method = method;
            return this;
        }

        public JBuilder<T> headers(Map<String, String> headers) {
            // The map is kept by reference, not copied. Later addHeader calls write into it, and
            // build() hands this same map to the request.
            this.headers = headers;
            return this;
        }

        public JBuilder<T> addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public JBuilder<T> extras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public JBuilder<T> params(Map<String, Object> params) {
            // As with headers(), the map is kept by reference, and addParam writes into it.
            this.params = params;
            return this;
        }

        public JBuilder<T> addParam(String key, Object value) {
            this.params.put(key, value);
            return this;
        }

        public JBuilder<T> callBack(NeNetworkCallBack<T> nc2NetworkCallBack) {
            this.callBack = nc2NetworkCallBack;
            return this;
        }

        public JBuilder<T> callBackInBackground(NeNetworkCallBack<T> nc2NetworkCallBack) {
            // Unlike callBack(), this also sets the background flag. A later callBack() call
            // replaces the callback but leaves the flag true.
            this.callBack = nc2NetworkCallBack;
            this.callBackInBackground = true;
            return this;
        }

        public Nc2NeRequest<T> build() {
            // Each call builds a new request from the builder's current state. The headers and
            // extras maps are shared between builder and request, not copied.
            return new Nc2NeRequest<T>(this);
        }
    }

    private static class Builder<T> {
        Class outputType;
        String method;
        String baseUrl;
        /**
         * The defaults are empty mutable collections, so addPath, addHeader and addParam work
         * without first calling the replacing setters.
         */
        List<String> paths = new ArrayList<>();
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> extras = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        NeNetworkCallBack<T> callBack = null;
        boolean callBackInBackground = false;

        Builder() {
        }
    }
}
