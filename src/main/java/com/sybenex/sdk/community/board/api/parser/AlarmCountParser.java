/*
 * Reads result.noti_result.count_list and returns the noti_count of its first entry as an Integer.
 * It returns 0 when the list is empty or any step of reading the JSON throws, logging the raw
 * source in the throwing case.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmCountParser extends Nc2Parser {
	private static final String TAG = AlarmCountParser.class.getSimpleName();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T parse(Class<T> cls, String data) {
		try {

			JSONArray array = new JSONObject(data).getJSONObject("result").getJSONObject("noti_result")
					.getJSONArray("count_list");

			if (array != null && array.length() > 0) {
				return (T) Integer.valueOf(array.getJSONObject(0).getInt("noti_count"));
			}

		} catch (Exception e) {
			CLog.e(TAG, "Exception - source : %s", data);
		}

		return (T) Integer.valueOf(0);
	}
}
