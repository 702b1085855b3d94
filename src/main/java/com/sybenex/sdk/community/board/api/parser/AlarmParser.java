/*
 * Maps the result.noti_result object to cls with gson(). If that object is missing or mapping
 * fails, it maps the whole response instead, and returns null only if both fail.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;

import org.json.JSONObject;

public class AlarmParser extends Nc2Parser {

	@Override
	public <T> T parse(Class<T> cls, String data) {
		try {
			JSONObject object = new JSONObject(data).getJSONObject("result").getJSONObject("noti_result");
			return gson().fromJson(object.toString(), cls);
		} catch (Exception e) {
			try {
				return gson().fromJson(data, cls);
			} catch (Exception e1) {
				return null;
			}
		}
	}

}
