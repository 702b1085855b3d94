/*
 * Maps the top-level "data" array to cls with a Gson built on each call using the IDENTITY naming
 * policy, so JSON names must match Java field names exactly. When the array is missing or mapping
 * fails, it logs and then maps the whole response with gson() from Nc2Parser. It returns null if
 * that fails too.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListParser extends Nc2Parser {

    private static final String TAG = EventListParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsona = json.getJSONArray("data");

            GsonBuilder builder = new GsonBuilder();
            builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
            Gson gson = builder.create();

            return gson.fromJson(jsona.toString(), cls);
        } catch (Exception e) {
            try {
                CLog.e(TAG, "Exception - class : %s , source : %s", cls.getName(), data);
                return gson().fromJson(data, cls);
            } catch (Exception e1) {
                return null;
            }
        }
    }

}
