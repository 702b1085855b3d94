/*
 * Reads the "token" field as JSON text, parses it again and maps it to Nc2Calendar.Token with
 * gson(), whatever cls is passed. Any failure is logged with the source and returns null. The cast
 * to T is unchecked, so the caller's T must accept an Nc2Calendar.Token.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class CalendarTokenParser extends Nc2Parser {

    private static final String TAG = CalendarTokenParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String source) {
        try {
            JSONObject json = new JSONObject(source);
            String tokenValue=new JSONObject(json.getString("token")).toString();
            return (T) gson().fromJson(tokenValue,Nc2Calendar.Token.class);
        } catch (Exception e) {
            CLog.e(TAG,"source : %s",source);
            return null;
        }
    }
}
