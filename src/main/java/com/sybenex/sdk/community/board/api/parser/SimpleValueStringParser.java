/*
 * Returns the top-level value field as a String, ignoring the requested class; a missing field or
 * malformed JSON is logged with the source text and gives null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class SimpleValueStringParser extends Nc2Parser {

    private static final String TAG = SimpleValueStringParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            return (T) jsonObject.getString("value");
        } catch (Exception e) {
            CLog.e(TAG, "Exception - source : %s", value);
        }
        return null;
    }
}
