/*
 * Returns the top-level total_count field as an Integer whatever class is requested, so
 * {"total_count":12} gives 12. Unparseable input or a missing field is logged and yields null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class UserArticleCountParser extends Nc2Parser {

    private static final String TAG = UserArticleCountParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            return (T) Integer.valueOf(jsonObject.getInt("total_count"));
        } catch (Exception e) {
            CLog.e(TAG, "Exception - source : %s  (value is total_count)", value);
        }
        return null;
    }
}
