/*
 * Holds an API call's outcome as optional data and error objects and renders them as JSON. Success
 * depends only on whether the error is null, and both toJsonString and toJsonStringAdditional
 * build their output from getJson.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

public class NcResult {
    private static final String TAG = "NcResult";

    private NcJSONObject mData = null;
    private NcJSONObject mError = null;

    public NcResult(NcJSONObject data, NcJSONObject error) {
        mData = data;
        mError = error;
    }

    /**
     * Builds a new object on every call: "data" only when data is set, "error" only when an error
     * is set, and "result" true exactly when there is no error, so data without an error gives
     * result true.
     */
    private NcJSONObject getJson() {
        NcJSONObject obj = new NcJSONObject();

        if (mData != null) {
            obj.put("data", mData);
        }

        boolean result = false;
        if (mError != null) {
            obj.put("error", mError);
            result = false;
        } else {
            result = true;
        }

        obj.put("result", result);

        return obj;
    }

    public NcJSONObject getData() {
        return mData;
    }

    public NcJSONObject getError() {
        return mError;
    }

    public boolean hasError() {
        return mError != null;
    }

    public boolean isSucceed() {
        return mError == null;
    }

    public void setData(NcJSONObject data) {
        mData = data;
    }

    public void setError(NcJSONObject error) {
        mError = error;
    }

    /**
     * return result data.
     *
     * @return data of json.
     */
    public String toJsonString() {
        return getJson().toString();
    }

    /**
     * 리절트를 json string 으로 변환한다.
     * @param addKey 추가되는 Key.
     * @param addValue 추가되는 Value.
     * @return 변환된 json string 추가되어 있음.
     */
    public String toJsonStringAdditional(String addKey, Object addValue) {
        // Adds one extra key to the freshly built object without changing the stored data or
        // error.
        NcJSONObject obj = getJson();

        obj.put(addKey, addValue);
        return obj.toString();
    }
}
