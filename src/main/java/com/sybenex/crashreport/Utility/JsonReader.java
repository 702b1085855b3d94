package com.sybenex.crashreport.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value out of a stored report file.
 */
public class JsonReader
{
	/**
	 * Returns the string under key in the object named objectName of the JSON file at path, for
	 * example the crash time of a report with GetJsonValue(path, "crash", "crashTime").
	 */
	public static String GetJsonValue(String path, String objectName, String key) throws IOException, JSONException
	{
		JSONObject json = new JSONObject(DumpFileUtil.readFile(path));
		return json.getJSONObject(objectName).getString(key);
	}
}
