/*
 * Reads a response whose "value" field holds JSON text and maps that text to Nc2Buckets with a
 * fresh default Gson, ignoring cls. On any failure it logs the source and returns null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class BucketParser extends Nc2Parser {

    private static final String TAG = BucketParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String source) {
        try {
            JSONObject json = new JSONObject(source);
            // The field is read as text and parsed again, so a "value" holding a JSON string
            // works, not only a nested object.
            String data=new JSONObject(json.getString("value")).toString();

            Gson gson = new GsonBuilder().create();
            Nc2Buckets buckets=gson.fromJson(data,Nc2Buckets.class);
            return (T) buckets;
        } catch (Exception e) {
            CLog.e(TAG, "Exception - source : %s", source);
            return null;
        }
    }

}
