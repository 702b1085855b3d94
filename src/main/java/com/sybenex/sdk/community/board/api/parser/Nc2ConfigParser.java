/*
 * Unwraps a "value" field holding JSON text and maps it to BConfig, ignoring cls. If unwrapping
 * fails, it logs and maps the original source instead; errors from that mapping are not caught
 * here and reach the caller.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.BConfig;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class Nc2ConfigParser extends Nc2Parser {

    private static final String TAG = Nc2ConfigParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String source) {
        try {
            JSONObject json = new JSONObject(source);
            source = new JSONObject(json.getString("value")).toString();
        } catch (Exception e) {

            CLog.e(TAG, source);
        }


        BConfig config = gson().fromJson(source, BConfig.class);

        return (T) config;
    }

}
