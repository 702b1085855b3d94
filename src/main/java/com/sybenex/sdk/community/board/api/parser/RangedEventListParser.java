/*
 * Maps the whole response to cls with a Gson built on each call using the IDENTITY naming policy,
 * so JSON names must equal field names. On failure it logs and retries with gson() from Nc2Parser,
 * returning null if that fails too. Unlike EventListParser, it does not look inside a "data"
 * array.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

public class RangedEventListParser extends Nc2Parser {

    private static final String TAG = RangedEventListParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String data) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);

            Gson gson = builder.create();
            T list = gson.fromJson(data, cls);

            return list;
        } catch(Exception e) {
            try {
                CLog.e(TAG, "Exception - class : %s , source : %s", cls.getName(), data);
                return gson().fromJson(data, cls);
            } catch (Exception e1) {
                return null;
            }
        }
    }

}
