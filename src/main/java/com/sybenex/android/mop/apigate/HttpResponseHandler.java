/*
 * Turns Volley's string success and error callbacks into one JSON result for the owning request,
 * through onResponse(success, error) with exactly one argument set. A success body is parsed as an
 * object or, for array-type requests, wrapped under KEY_ARRAY. Each error is mapped to an Error
 * code and built into an error object by onError. The exception is a 500 whose body parses as
 * JSON, which is passed on as the error object itself.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcError.Error;
import com.sybenex.android.mop.utils.LogUtils;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.HttpURLConnection;

public class HttpResponseHandler implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = HttpResponseHandler.class.getSimpleName();

    private BaseHttpRequest mRequest;

    public HttpResponseHandler(BaseHttpRequest request) {
        mRequest = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error is ignored, and then no callback reaches the request.
        if (error != null) {
            // Starts as UNKNOWN, so error types not matched below still report UNKNOWN with the
            // Volley message.
            Error nError = Error.UNKNOWN;
            // flagError records whether a specific status case below already reported the
            // ServerError; while it stays false, the generic UNAVAILABLE_SERVER path runs.
            boolean flagError = false;

            // JSON, response 가 없는 경우에 관한 Error..
            if (error instanceof NoConnectionError) {
                nError = Error.NETWORK_NO_CONNECTION;
            } else if (error instanceof TimeoutError) {
                nError = Error.NETWORK_TIMEOUT;
            } else if (error instanceof NetworkError) {
                nError = Error.NETWORK_ERROR;
            } else if (error instanceof ServerError) {
                NetworkResponse networkResponse = error.networkResponse;

                if (null != networkResponse) {
                    flagError = true;

                    // For example, 500 forwards the body, 503 becomes CIRCUIT_BREAKING or
                    // SERVICE_UNAVAILABLE, and 504 becomes GATEWAY_TIMEOUT. Any other status, such
                    // as 404, resets flagError and falls through to UNAVAILABLE_SERVER with the
                    // raw body.
                    switch (networkResponse.statusCode) {
                    case HttpURLConnection.HTTP_INTERNAL_ERROR: {

                        String responseString = null;
                        try {
                            responseString = new String(networkResponse.data);
                            mRequest.log("API Error", responseString);
                            NcJSONObject jsonObject = new NcJSONObject(responseString);
                            mRequest.onResponse(null, jsonObject);
                        } catch (JSONException e) {
                            nError = Error.INVALID_JSON_DATA;
                            onError(nError, responseString);
                        } catch (Exception e) {
                            nError = Error.UNKNOWN;
                            onError(nError, e.getMessage());
                        }

                    }
                        break;
                    case HttpURLConnection.HTTP_UNAVAILABLE: {
                        // If the header is missing, get returns null, which TextUtils.equals
                        // treats as not equal to "true".
                        String respHeader = networkResponse.headers.get("x-envoy-overloaded");
                        if (TextUtils.equals(respHeader, "true")) {
                            nError = Error.CIRCUIT_BREAKING;
                        } else {
                            nError = Error.SERVICE_UNAVAILABLE;
                        }
                        onError(nError, error.getMessage());
                    }
                        break;
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: {
                        nError = Error.GATEWAY_TIMEOUT;
                        onError(nError, error.getMessage());
                    }
                        break;
                    default: {
                        flagError = false;
                    }
                        break;
                    }
                }

                // Also reached when networkResponse is null, because flagError is then never set.
                if (flagError == false) {
                    String data = null;

                    if (null != networkResponse) {
                        if (null != networkResponse.data) {
                            data = new String(networkResponse.data);
                        }
                    }
                    nError = Error.UNAVAILABLE_SERVER;
                    onError(nError, data);
                }
                // The return keeps the trailing onError from reporting a ServerError a second
                // time.
                return;
            }

            // Reached for no-connection, timeout, network and any unmatched error types, with
            // nError already chosen above.
            onError(nError, error.getMessage());
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            mRequest.log("API Success", response);
            NcJSONObject jsonObject;

            // A null or empty body yields an empty object instead of a parse failure.
            if (TextUtils.isEmpty(response)) {
                jsonObject = new NcJSONObject();
            } else {
                // For any other response type the body must be a JSON array, which is stored under
                // KEY_ARRAY so callers still get an object.
                if (mRequest.getResponseType() == BaseHttpRequest.ResponseType.object) {
                    jsonObject = new NcJSONObject(response);
                } else {
                    jsonObject = new NcJSONObject();
                    JSONArray jsonArray = new JSONArray(response);
                    jsonObject.put(NcJSONObject.KEY_ARRAY, jsonArray);
                }
            }

            mRequest.onResponse(jsonObject, null);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
            // A parse failure is reported as INVALID_JSON_DATA, with the raw body as the message.
            onError(Error.INVALID_JSON_DATA, response);
        }
    }

    /**
     * Builds the error object, logs it, and delivers it as the second argument of the request's
     * onResponse.
     */
    private void onError(Error error, String msg) {
        NcJSONObject jsonObject = NcError.buildErrorJsonObject(error, msg);
        mRequest.log("API Error", jsonObject.toString());
        mRequest.onResponse(null, jsonObject);
    }
}
