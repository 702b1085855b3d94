/*
 * Maps the result.noti_result.noti_list array to cls with gson() from Nc2Parser. If that path is
 * missing or mapping fails, it logs and tries mapping the whole response to cls instead, returning
 * null only when that also fails.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmListParser extends Nc2Parser {
	private static final String TAG = AlarmListParser.class.getSimpleName();

	@Override
	public <T> T parse(Class<T> cls, String data) {
		try {
			JSONArray array = new JSONObject(data).getJSONObject("result").getJSONObject("noti_result")
					.getJSONArray("noti_list");
			return gson().fromJson(array.toString(), cls);
		} catch (Exception e) {
			try {
				CLog.e(TAG, "Exception - class : %s , source : %s", cls.getName(), data);
				return gson().fromJson(data, cls);
			} catch (Exception e1) {
				return null;
			}
		}
	}

}
