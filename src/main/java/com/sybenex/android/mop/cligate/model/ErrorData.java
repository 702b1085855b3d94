/*
 * Carries an error code, a message and an optional cause, built directly, from a server JSON
 * reply, or from a JSON parsing failure.
 */
package com.sybenex.android.mop.cligate.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorData {
    private int code;

    private Exception exception;

    private String message;

    public ErrorData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorData(int code, String message, Exception exception) {
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    /**
     * Reads "error" and "text"; a missing key gives 0 or an empty string, since optInt and
     * optString fall back to those.
     */
    public static ErrorData get(JSONObject json) {
        final int errorCode = json.optInt("error");
        final String errorText = json.optString("text");
        return new ErrorData(errorCode, errorText);
    }

    /**
     * Wraps a parse failure with the fixed code 1006 and keeps the exception as its cause.
     */
    public static ErrorData makeJsonError(JSONException e) {
        return new ErrorData(1006, "Json Exception", e);
    }

    public int getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorData{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", exception=" + exception +
                '}';
    }
}
