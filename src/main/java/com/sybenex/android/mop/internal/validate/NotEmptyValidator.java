/*
 * Checks that a named argument of text, list, map or JSON type is neither null nor empty, and
 * supplies the error text and log values that Validate reads from it.
 */
package com.sybenex.android.mop.internal.validate;

import android.text.TextUtils;

import com.sybenex.android.mop.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public constructors only accept String, List, Map, JSONArray or JSONObject, which are
 * exactly the types isValid tests.
 */
public class NotEmptyValidator extends AbstractValidator<Object>
{
    public NotEmptyValidator(String name, String value)
    {
        super(name, value);
    }

    public NotEmptyValidator(String name, List value)
    {
        super(name, value);
    }

    public NotEmptyValidator(String name, Map value)
    {
        super(name, value);
    }

    public NotEmptyValidator(String name, JSONArray value)
    {
        super(name, value);
    }

    public NotEmptyValidator(String name, JSONObject value)
    {
        super(name, value);
    }

    @Override
    public boolean isValid()
    {
        // Starts false so that a null value, which matches no instanceof branch, is reported as
        // invalid; a null List fails just as an empty one does.
        boolean valid = false;

        // String Type
        if (mValue instanceof String)
        {
            // The value is known to be non-null here, so only zero length counts as empty; a
            // string of one space passes.
            valid = !TextUtils.isEmpty((String) mValue);
        }
        // JSONArray Type
        else if (mValue instanceof JSONArray)
        {
            valid = !(((JSONArray) mValue) == null || ((JSONArray) mValue).length() == 0);
        }
        // List Type
        else if (mValue instanceof List)
        {
            valid = !(((List<?>) mValue) == null || ((List<?>) mValue).size() == 0);
        }
        // Map Type
        else if (mValue instanceof Map)
        {
            valid = !(((Map<?, ?>) mValue) == null || ((Map<?, ?>) mValue).size() == 0);
        }
        // JSONObject Type
        else if (mValue instanceof org.json.JSONObject)
        {
            valid = !(((org.json.JSONObject) mValue) == null || ((org.json.JSONObject) mValue).length() == 0);
        }

        return valid;
    }

    @Override
    public String getDisplayErrorMessage()
    {
        // For the name userId this yields: Argument userId cannot be null or empty.
        return String.format("Argument %s cannot be null or empty.", mName);
    }

    @Override
    public String getDisplayValue()
    {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public Object getJsonValue()
    {
        // Unlike the base class, the value goes through Utils.getJsonEscapedString before Validate
        // puts it into the API log parameters.
        return Utils.getJsonEscapedString(mValue);
    }
}
