package com.sybenex.android.mop.unreal.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON parameters that the engine sends into the Java types the SDK calls take.
 */
public class JsonUtils {

    /**
     * A null array gives null.
     */
    public static List<String> toJsonStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        return com.sybenex.android.mop.utils.JsonUtils.jsonToMap(jsonObject);
    }

    /**
     * Every value is written as its string.
     */
    public static Map<String, String> getStringMapFromJsonObject(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
