/*
 * Returns the top-level app_group_code as a String. Only JSONException is caught; it covers
 * invalid JSON and a missing key, and either case is logged with the source and gives null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserAppGroupCode  extends Nc2Parser {
    private static final String TAG = ParserAppGroupCode.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String source) {
        try {
            JSONObject json = new JSONObject(source);
            String app_group_code=json.getString("app_group_code");
            return (T) app_group_code;
        } catch (JSONException e) {
            CLog.e(TAG,source);
            return null;
        }
    }
}
