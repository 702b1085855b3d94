/*
 * Reads one top-level field, named by the key given at construction, and returns it as the type
 * the caller asks for: String, Integer, Boolean or Long. Any other class yields null, so
 * {"count":5} read as Integer gives 5 but read as Double gives null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class SimpleParser extends Nc2Parser {

    private static final String TAG = SimpleParser.class.getSimpleName();

    private String key;

    public SimpleParser(String key) {
        this.key = key;
    }

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (clazz == String.class) {
                return (T) jsonObject.getString(key);
            }

            if (clazz == Integer.class) {
                return (T) Integer.valueOf(jsonObject.getInt(key));
            }

            if (clazz == Boolean.class) {
                return (T) Boolean.valueOf(jsonObject.getBoolean(key));
            }

            if (clazz == Long.class) {
                return (T) Long.valueOf(jsonObject.getLong(key));
            }
        } catch (Exception e) {
            CLog.e(TAG, "Exception - class : %s , source : %s , key : %s", clazz.getName(), value, key);
            // On any failure a Boolean request still gets FALSE, and every other type gets null.
            if(clazz == Boolean.class){
                return (T) Boolean.FALSE;
            }
        }
        return null;
    }
}
