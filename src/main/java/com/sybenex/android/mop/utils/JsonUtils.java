/*
 * jsonToMap, toList and fromJson call each other to walk nested JSON, and mapToJson and toJson
 * mirror them; JSONObject.NULL and Java null map to each other, so a round trip keeps keys with
 * null values. The read side passes a JSONException on, while the write side logs it per entry and
 * goes on.
 */
package com.sybenex.android.mop.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values and Java collections. Nested objects and arrays become maps
 * and lists, and back.
 */
public class JsonUtils {

    public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // A null object gives an empty, writable map rather than null; toList does the same for a
        // null array.
        if (jsonObject == null) {
            return map;
        }

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(jsonObject.get(key)));
        }
        return map;
    }

    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null) {
            return jsonObject;
        }

        // An entry whose put fails, such as one holding a non-finite double, is logged and left
        // out; the rest still go in.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), toJson(entry.getValue()));
            } catch (JSONException e) {
                LogUtils.e("JsonUtils", "mapToJson JSONException : ", e);
            }
        }
        return jsonObject;
    }

    /**
     * Each key of the sparse array becomes a string key of the object.
     */
    public static JSONObject sparseArrayToJson(SparseArray<Object> sparseArray) {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < sparseArray.size(); i++) {
            try {
                // For key 3 holding a list, the object gets "3" mapped to a JSONArray.
                jsonObject.put(String.valueOf(sparseArray.keyAt(i)), toJson(sparseArray.valueAt(i)));
            } catch (JSONException e) {
                LogUtils.e("JsonUtils", "sparseArrayToJson JSONException : ", e);
            }
        }
        return jsonObject;
    }

    public static List<Object> toList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJson(jsonArray.get(i)));
        }
        return list;
    }

    /**
     * The array's objects in order; an element that is not an object is left out.
     */
    public static List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
        List<JSONObject> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                list.add(jsonObject);
            }
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        // Objects and arrays recurse; strings, numbers and booleans pass through as org.json gave
        // them.
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            return mapToJson((Map<String, ?>) value);
        } else if (value instanceof List) {
            // Each element is converted the same way, so lists of maps or of lists nest.
            JSONArray jsonArray = new JSONArray();
            for (Object item : (List<?>) value) {
                jsonArray.put(toJson(item));
            }
            return jsonArray;
        } else if (value == null) {
            // JSONObject.put with a null value removes the key, so null is written as
            // JSONObject.NULL to keep the key.
            return JSONObject.NULL;
        }
        return value;
    }
}
