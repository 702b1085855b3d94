/*
 * Unwraps a reply whose value field is itself JSON carried as a string, parses that string again
 * and hands it to Gson as a Map. On failure it logs the raw input and returns null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Map;

import org.json.JSONObject;

public class SimpleValueParser extends Nc2Parser {

    private static final String TAG = SimpleValueParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        String source = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            jsonObject = new JSONObject(jsonObject.getString("value"));
            source = jsonObject.toString();
            // Gson maps JSON numbers in a raw Map to Double, so {"a":1} inside value gives a=1.0.
            return (T) gson().fromJson(source, Map.class);
        } catch (Exception e) {
            CLog.e(TAG, value);
        }
        return null;
    }
}
