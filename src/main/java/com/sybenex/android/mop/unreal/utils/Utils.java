/*
 * Static helpers that share no state: one parses an ISO 8601 timestamp into a Calendar, one copies
 * a map with its values turned into strings, one calls a possibly private method on a fresh
 * instance through reflection, and one builds a small JSON event string. The date parser and the
 * reflection helper handle failure differently: the parser rethrows parse errors as JSONException,
 * while the reflection helper only prints them.
 */
package com.sybenex.android.mop.unreal.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private final static String TAG = "Utils";

    public static Calendar convertISO8601ToCalender(String strDate) throws JSONException {
        Calendar calendar = GregorianCalendar.getInstance();
        SimpleDateFormat dateFormat = null;

        // ISO8601 => Timezone 부분 zone offset값으로 수정 (Z -> +00:00)
        // 2010-10-04T06:07:00Z -> 2010-10-04T06:07:00+00:00
        strDate = strDate.replace("Z", "+00:00");

        // ISO8601 => Timezone 부분에 : 삭제 (+10:00 -> +1000)
        // 2010-10-04T06:07:00+10:00 -> 2010-10-04T06:07:00+1000
        try {
            // Drops the character at index 22, which is the offset's colon only for the
            // fixed-width form without fractional seconds: "2010-10-04T06:07:00+10:00" becomes
            // "...+1000". Strings shorter than 23 characters land in the catch.
            String subStr1 = strDate.substring(0, 22);
            String subStr2 = strDate.substring(23);
            strDate = subStr1 + subStr2;
        } catch (IndexOutOfBoundsException e) {
            throw new JSONException("ISO8601 Index Out Of Bounds Exception");
        }

        // Simple Date Format 설정
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        // 위에서 작성된 Simple Date Format 형식으로 변환
        try {
            // 문자열로 되어 있는 날짜를 date 형식으로 바꾸어 calendar 에 입력
            calendar.setTime(dateFormat.parse(strDate));
        } catch (ParseException e) {
            throw new JSONException("SimpleDateFormat Parse Exception");
        }

        return calendar;
    }

    public static Map<String, String> convertObjectMapToStringMap(Map<String, Object> objectMap) {
        if ( objectMap == null ) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();

        for ( String key : objectMap.keySet() ) {

            // Each non-null value is stored as its toString() form; a null value stays null.
            Object value = objectMap.get(key);
            map.put(key, value == null ? null : value.toString());
        }

        return map;
    }

    /**
     * Builds an instance of returnClass with its no-argument constructor, even a private one, and
     * then calls methodName with the given parameter types on it. The return value is discarded,
     * and any failure, including a missing constructor or method, is printed and swallowed, so the
     * caller cannot detect it.
     */
    public static void invokePrivateMethod(Class returnClass, String methodName, Class[] parameterClass, Object... parameters) {
        try {
            Constructor c = returnClass.getDeclaredConstructor();
            c.setAccessible(true);
            Object o = c.newInstance();

            Method m = o.getClass().getDeclaredMethod(methodName, parameterClass);
            m.setAccessible(true);

            m.invoke(o, parameters);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String toWebViewEventJsonString(String inEvent, String inValues) {
        String event =  inEvent == null ? "" : inEvent;
        String values =  inValues == null ? "" : inValues;
        // A null argument becomes "", and quote escapes the text and wraps it in quotes, so values
        // is always a JSON string and never a nested object: ("tap","{\"x\":1}") gives
        // {"event":"tap", "values":"{\"x\":1}"}.
        return String.format("{\"event\":%s, \"values\":%s}", JSONObject.quote(event), JSONObject.quote(values));
    }
}
