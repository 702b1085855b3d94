/*
 * A JSONObject subclass whose put overloads log and return null instead of throwing JSONException.
 * It also provides factories for error objects with domain, error, message and extras fields.
 * Every buildError overload ends in the four-argument int version; the Error-based ones fill in a
 * default message from the domain and error when none is given. buildNpError reads "error" and
 * "text" from a server error object, removes those and other server fields, and keeps the rest as
 * extras.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;

import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError.Error;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcJSONObject extends JSONObject {

    private static final String TAG = NcJSONObject.class.getSimpleName();
    /**
     * Key under which a response that is a top-level JSON array is stored, so array responses
     * still arrive as an object.
     */
    public static final String KEY_ARRAY = "_KEY_ARRAY_"+TAG;

    public NcJSONObject() {
        super();
    }

    public NcJSONObject(String json) throws JSONException {
        super(json);
    }

    public NcJSONObject(Map copyFrom) {
        super(copyFrom);
    }

    /**
     * Copies by serializing and reparsing, so the result shares no nested objects with jo.
     */
    public NcJSONObject(JSONObject jo) throws JSONException {
        this(jo.toString());
    }

    public static NcJSONObject buildError(int domain, int error, String message) {
        return buildError(domain, error, message, null);
    }

    /**
     * A null message or extras leaves that key out, because JSONObject.put with a null value
     * removes the name.
     */
    public static NcJSONObject buildError(int domain, int err, String message, JSONObject extras) {
        NcJSONObject json = new NcJSONObject();
        json.put("domain", domain);
        json.put("error", err);
        json.put("message", message);
        json.put("extras", extras);
        return json;
    }

    public static NcJSONObject buildError(int domain, Error err) {
        return buildError(domain, err, null);
    }

    public static NcJSONObject buildError(int domain, Error err, String message) {
        // A null or empty message is replaced by text built from the domain and the string form of
        // err, for example "(domain : 3, error : ...)".
        if (TextUtils.isEmpty(message)) {
            message = String.format("(domain : %s, error : %s)", domain, err);
        }
        return buildError(domain, err.getErrorCode(), message, null);
    }

    public static NcJSONObject buildError(NcDomain domain, Error err) {
        return buildError(domain, err, null);
    }

    public static NcJSONObject buildError(NcDomain domain, Error err, String message) {
        if (TextUtils.isEmpty(message)) {
            message = String.format("(domain : %s, error : %s)", domain, err);
        }
        return buildError(domain.getCode(), err.getErrorCode(), message, null);
    }

    public static NcJSONObject buildNpError(int domain, HttpResponse resp) {
        return buildNpError(domain, resp.getError());
    }

    public static NcJSONObject buildNpError(int domain, NcJSONObject err) {
        // With a null err the result carries error 0 and has no message or extras keys.
        int errId = 0;
        String errMsg = null;
        JSONObject errExtra = null;

        if (err != null) {
            // optInt gives 0 when "error" is missing or not numeric. optString gives an empty
            // string when "text" is missing.
            errId = err.optInt("error");
            errMsg = err.optString("text");

            // These removals change the caller's object, and whatever fields remain become the
            // extras.
            err.remove("error");
            err.remove("text");
            err.remove("line");
            err.remove("module");
            err.remove("product");
            err.remove("server");

            try {
                // Copies the remaining fields into a plain JSONObject for the extras slot.
                errExtra = new JSONObject(err.toString());
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException : ", e);
            }
        }

        return buildError(domain, errId, errMsg, errExtra);
    }

    public static NcJSONObject buildNpError(NcDomain domain, NcJSONObject err) {

        int errId = 0;
        String errMsg = null;
        JSONObject errExtra = null;

        if (err != null) {
            errId = err.optInt("error");
            // Same extraction as the int-domain overload, except that the domain code comes from
            // domain.getCode(), so a null domain throws.
            errMsg = err.optString("text");

            err.remove("error");
            err.remove("text");
            err.remove("line");
            err.remove("module");
            err.remove("product");
            err.remove("server");

            try {
                errExtra = new JSONObject(err.toString());
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException : ", e);
            }
        }

        return buildError(domain.getCode(), errId, errMsg, errExtra);
    }


    public static NcJSONObject toNcJsonObject(JSONObject jsonObject) throws JSONException {
        return new NcJSONObject(jsonObject);
    }

    /**
     * Each put overload logs the JSONException raised for a null name or a non-finite number and
     * returns null, so callers must not chain calls on the result.
     */
    @Override
    public JSONObject put(String name, double value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return null;
    }

    @Override
    public JSONObject put(String name, int value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return null;
    }

    @Override
    public JSONObject put(String name, long value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return null;
    }

    @Override
    public JSONObject put(String name, Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return null;
    }

    @Override
    public JSONObject put(String name, boolean value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return null;
    }
}
