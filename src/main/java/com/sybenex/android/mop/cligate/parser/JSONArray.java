package com.sybenex.android.mop.cligate.parser;

/**
 * The JSON array that XML.toJSONObject builds for an element that repeats.
 */
public class JSONArray extends org.json.JSONArray {
}
