/*
 * Picks the parser for a response type from a shared static map. Registered custom parsers win,
 * and any unregistered type gets a new DefaultParser. It also supplies a Gson configured for
 * lower_case_with_underscores field names.
 */
package com.sybenex.sdk.community.board.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.board.api.parser.DefaultParser;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class Nc2Parser {

    /**
     * 기본 파서보다 우선권를 가지는 사용자 정의 파서
     * */
    public static Map<Class, Nc2Parser> map = new HashMap<>();

    /**
     * Registering again for the same class replaces the earlier parser.
     */
    public static void addParser(Class type, Nc2Parser parser) {
        map.put(type, parser);
    }

    public static Nc2Parser getParser(Class type) {
        if (map.containsKey(type))
            return map.get(type);
        else
            return new DefaultParser();
    }

    public abstract <T> T parse(Class<T> type, String response);

    public static Gson gson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

}
