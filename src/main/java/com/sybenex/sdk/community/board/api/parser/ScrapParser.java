/*
 * Maps the top-level scrap_list array to Nc2User.Scrap[] with gson(), ignoring cls. A missing
 * array or a mapping failure is logged with the source and returns null, so the caller's T must
 * accept an Nc2User.Scrap array.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class ScrapParser extends Nc2Parser {

	private static final String TAG = ScrapParser.class.getSimpleName();

	@Override
	public <T> T parse(Class<T> cls, String source) {

		try {
			JSONObject object = new JSONObject(source);
			String scrapList = object.getJSONArray("scrap_list").toString();
			return (T) gson().fromJson(scrapList, Nc2User.Scrap[].class);
		} catch (Exception e) {
			CLog.e(TAG, "Exception - source : %s", source);
		}

		return null;
	}

}
