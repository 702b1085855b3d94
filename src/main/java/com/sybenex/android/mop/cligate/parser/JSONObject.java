package com.sybenex.android.mop.cligate.parser;

/**
 * The JSON object that XML.toJSONObject builds: the platform's org.json object with put unchecked,
 * and optJSONObject giving this type.
 */
public class JSONObject extends org.json.JSONObject {

    @Override
    public JSONObject optJSONObject(String name) {
        Object value = opt(name);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
