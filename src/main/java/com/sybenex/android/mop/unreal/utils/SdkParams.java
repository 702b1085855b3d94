/*
 * Splits a JSON request of the form {"Params": {...}, "_ti": {...}} into a parameter object and a
 * metadata object, and offers typed reads of the parameters. The constructor must succeed first;
 * every getter then reads only from the parameter object, while getMetaData hands "_ti" to
 * MetaData.fromJson. The get* readers follow org.json and throw JSONException on a missing or
 * mistyped key. Several opt-style and collection readers return null, NaN or a default instead.
 * The collection readers convert JSON arrays and objects into Java arrays, lists, maps or an
 * Android Bundle.
 */
package com.sybenex.android.mop.unreal.utils;

import android.os.Bundle;

import com.sybenex.android.mop.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkParams {

    private JSONObject _params;
    private JSONObject _metadata;

    /**
     * Throws JSONException when paramsString is not a JSON object. A missing "Params" becomes an
     * empty object, so getters never see a null _params, whereas _metadata stays null when "_ti"
     * is absent.
     */
    public SdkParams(String paramsString) throws JSONException {
        JSONObject jsonParams = new JSONObject(paramsString);
        _params = jsonParams.optJSONObject("Params");
        if (_params == null)
            _params = new JSONObject();
        _metadata = jsonParams.optJSONObject("_ti");
    }

    public boolean HasKey(final String key) {
        return _params.has(key);
    }

    public boolean getBoolean(final String key) throws JSONException {
        return _params.getBoolean(key);
    }


    /**
     * Transforms json into Android Bundle containing Bundle primitives objects
     *
     * @param key of json-bundle
     * @return Bundle - transformed json-object, null if missing or empty
     * @throws JSONException if a value cannot be transformed
     */
    public Bundle getBundle(final String key) throws JSONException {
        JSONObject bundleJson = _params.optJSONObject(key);
        if (bundleJson == null || bundleJson.length() == 0) {
            return null;
        }
        Bundle ret = new Bundle();

        // Each value is tested in order: empty array, array whose first element reads as a number,
        // other array, scalar number, then string. For example {"a":[1,2],"b":"x","c":3} yields
        // double[]{1.0,2.0}, the String "x" and the double 3.0.
        for (Iterator<String> it = bundleJson.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray arrayValue = bundleJson.optJSONArray(name);
            // optDouble also parses numeric strings, so a value "5" is stored by putDouble as 5.0
            // and not as a String.
            Double double_value = bundleJson.optDouble(name);
            String string_value = bundleJson.optString(name);

            // An empty array carries no element type, so it always becomes an empty String[].
            if (arrayValue != null && arrayValue.length() <= 0) {
                String[] stringArray = new String[0];
                ret.putStringArray(name, stringArray);
            } else if(arrayValue != null && !Double.isNaN(arrayValue.optDouble(0))) {
                double[] list = new double[arrayValue.length()];
                for (int i = 0; i < arrayValue.length(); i++)
                    list[i] = arrayValue.optDouble(i);
                ret.putDoubleArray(name, list);
            } else if(arrayValue != null && arrayValue.optString(0) != null) {
                String[] list = new String[arrayValue.length()];
                for (int i = 0; i < arrayValue.length(); i++)
                    list[i] = arrayValue.optString(i);
                ret.putStringArray(name,list);
            } else if (!double_value.isNaN()) {
                ret.putDouble(name, double_value);
            } else if (string_value != null) {
                ret.putString(name, string_value);
            } else {
                throw new JSONException("Unable to transform json to bundle " + key);
            }
        }
        return ret;
    }

    /**
     * The id is read from inside "Params", not from the top level of the request.
     */
    public String getCallbackId() throws JSONException {
        return getString("_callbackId");
    }

    /**
     * Returns NaN instead of throwing when the key is missing or not numeric.
     */
    public double getDouble(final String key) {
        return _params.optDouble(key);
    }

    public int getInt(final String key) throws JSONException {
        return _params.getInt(key);
    }

    /**
     * Returns null for a missing key or a JSON null. Elements that are not numbers become 0
     * through optInt.
     */
    public List<Integer> getIntegerList(final String key) {
        if (_params.isNull(key))
            return null;

        JSONArray jsonArray = _params.optJSONArray(key);

        List<Integer> intData = new ArrayList<Integer>();
        int nLength = jsonArray.length();
        for (int i = 0; i < nLength; ++i) {
            Integer temp = jsonArray.optInt(i);
            if (temp != null)
                intData.add(temp);
        }

        return intData;
    }

    public JSONArray getJSONArray(final String key) throws JSONException {
        return _params.getJSONArray(key);
    }

    public JSONObject getJSONObject(final String key) throws JSONException {
        return _params.getJSONObject(key);
    }

    public JSONObject getJsonObject(final String key) throws JSONException {
        return _params.getJSONObject(key);
    }

    public long getLong(final String key) throws JSONException {
        return _params.getLong(key);
    }

    public Map<String, Long> getLongMap(final String key) throws JSONException {
        JSONObject obj = _params.optJSONObject(key);
        if (obj == null || obj.length() == 0) {
            return null;
        }
        Map<String, Long> retMap = new HashMap<String, Long>();

        // Each value is read with getLong, so a non-numeric value aborts the whole map with a
        // JSONException.
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String name = it.next();
            Long value = obj.getLong(name);
            retMap.put(name, obj.isNull(name) ? null : value);
        }
        return retMap;
    }

    public MetaData getMetaData() {
        return MetaData.fromJson(_metadata);
    }

    public List<Object> getObjectList(final String key) throws JSONException {
        return _params.isNull(key) ? null : com.sybenex.android.mop.utils.JsonUtils.toList(_params.getJSONArray(key));
    }

    public Map<String, Object> getObjectMap(final String key) throws JSONException {
        return _params.isNull(key) ? null : JsonUtils.toMap(_params.getJSONObject(key));
    }

    public String getString(final String key) throws JSONException {
        // The isNull check returns a Java null for a missing key or a JSON null, instead of a
        // value produced from the null marker.
        return _params.isNull(key) ? null : _params.getString(key);
    }

    /**
     * Returns null for a missing key or a JSON null. Non-string elements are converted to text by
     * optString, so [1,true] gives {"1","true"}.
     */
    public String[] getStringArray(final String key) {
        if (_params.isNull(key)) {
            return null;
        }

        JSONArray stringArray = _params.optJSONArray(key);
        String[] retArray = new String[stringArray.length()];
        for (int i = 0; i < stringArray.length(); i++) {
            retArray[i] = stringArray.optString(i);
            String temp = stringArray.optString(i);
            if (temp != null)
                retArray[i] = temp;
        }
        return retArray;
    }

    public List<String> getStringList(final String key) {
        return JsonUtils.toJsonStringList(_params.optJSONArray(key));
    }
    public Map<String, String> getStringMap(final String key) throws JSONException {
        JSONObject obj = _params.optJSONObject(key);
        if (obj == null || obj.length() == 0) {
            return null;
        }

        Map<String, String> retMap = new HashMap<String, String>();

        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String name = it.next();
            String value = obj.getString(name);
            // A JSON null value is stored as a Java null.
            retMap.put(name, obj.isNull(name) ? null : value);
        }

        return retMap;
    }

    public boolean isNull(final String key) {
        return _params.isNull(key);
    }

    public Double optDouble(final String key) throws JSONException {
        // A boxed Double lets a missing key or a JSON null be reported as null, while a present
        // non-numeric value throws.
        return _params.isNull(key) ? null : Double.valueOf(_params.getDouble(key));
    }

    public JSONArray optJSONArray(final String key) {
        return _params.optJSONArray(key);
    }

    /**
     * Works like getStringArray but returns a List, converting each element to text with
     * optString.
     */
    public List<String> toJsonStringList(final String key) {
        if (_params.isNull(key))
            return null;

        JSONArray jsonArray = _params.optJSONArray(key);

        List<String> stringData = new ArrayList<String>();
        int nLength = jsonArray.length();
        for (int i = 0; i < nLength; ++i) {
            String temp = jsonArray.optString(i);
            if (temp != null)
                stringData.add(temp);
        }

        return stringData;
    }
}
