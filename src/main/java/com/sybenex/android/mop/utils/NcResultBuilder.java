/*
 * Builds NcResult objects, each holding a data object and an error object, either of which may be
 * null. Error parts are produced by NcJSONObject's buildError or buildNpError from a domain plus
 * an error type, code, message or HTTP response. The build(String) overload parses a JSON string
 * holding optional "data" and "error" objects, turning parse failure into an INVALID_JSON_DATA
 * error.
 */
package com.sybenex.android.mop.utils;

import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class NcResultBuilder {
    private static final String TAG = "NcResultBuilder";
    
    public static NcResult build(NcJSONObject data, int domain, NcError.Error errorType) {
        return new NcResult(data, NcJSONObject.buildError(domain, errorType));
    }

    public static NcResult build(NcJSONObject data, int domain, NcError.Error errorType, String message) {
        return new NcResult(data, NcJSONObject.buildError(domain, errorType, message));
    }

    public static NcResult build(NcJSONObject data, int domain, HttpResponse response) {
        return new NcResult(data, NcJSONObject.buildNpError(domain, response));
    }

    public static NcResult build(NcJSONObject data, NcJSONObject error) {
        return new NcResult(data, error);
    }

    public static NcResult build(String string) {
        // Starts with both parts null, so keys missing from the input leave the matching part
        // null.
        NcResult result = new NcResult(null, null);
        try {
            JSONObject object = new NcJSONObject(string);
            // optJSONObject returns null for a missing key or for a value that is not an object.
            // For example, {"data":{"a":1}} yields data set and error null, while {"data":"x"}
            // leaves data null.
            JSONObject data = object.optJSONObject("data");
            JSONObject error = object.optJSONObject("error");

            if(data != null) {
                result.setData(new NcJSONObject(data));
            }

            if(error != null) {
                result.setError(new NcJSONObject(error));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
            // Malformed input does not throw to the caller. It produces a result whose error uses
            // the Android_BuildResult domain.
            result.setError(NcJSONObject.buildError(NcDomain.Android_BuildResult, NcError.Error.INVALID_JSON_DATA));
        }

        return result;
    }

    public static NcResult buildError(int domain, int code, String message) {
        return new NcResult(null, NcJSONObject.buildError(domain, code, message));
    }

    public static NcResult buildError(int domain, int code, String message, JSONObject data) {
        return new NcResult(null, NcJSONObject.buildError(domain, code, message, data));
    }

    public static NcResult buildError(int domain, NcError.Error errorType) {
        return new NcResult(null, NcJSONObject.buildError(domain, errorType));
    }

    public static NcResult buildError(int domain, NcError.Error errorType, String message) {
        return new NcResult(null, NcJSONObject.buildError(domain, errorType, message));
    }

    public static NcResult buildError(int domain, HttpResponse response) {
        return new NcResult(null, NcJSONObject.buildNpError(domain, response));
    }

    public static NcResult buildError(NcJSONObject error) {
        return new NcResult(null, error);
    }

    public static NcResult buildSuccess() {
        return new NcResult(null, null);
    }

    public static NcResult buildSuccess(NcJSONObject data) {
        return new NcResult(data, null);
    }

    public static NcResult buildSuccess(String data) {
        // Unlike build(String), a parse failure here returns null instead of an error result, so
        // callers must check for null.
        NcResult result = null;
        try {
            result = new NcResult(new NcJSONObject(data), null);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return result;
    }

    public static NcResult buildSuccess(JSONObject data) {
        NcResult result = null;
        try {
            // The JSONObject is serialized and parsed again to obtain an NcJSONObject. A parse
            // failure is only logged, and null is returned.
            result = new NcResult(new NcJSONObject(data.toString()), null);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return result;
    }

}
