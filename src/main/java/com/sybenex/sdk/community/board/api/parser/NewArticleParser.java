/*
 * Returns the top-level article_id as a Long. On any failure it logs the source and returns
 * Integer 0, not Long 0, so callers cannot assume a Long result.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class NewArticleParser extends Nc2Parser {

	private static final String TAG = NewArticleParser.class.getSimpleName();

	@Override
	public <T> T parse(Class<T> cls, String source) {
		try {
			JSONObject o = new JSONObject(source);
			long articleId = o.getLong("article_id");

			return (T) Long.valueOf(articleId);
		} catch (Exception e) {
			CLog.e(TAG, source);
		}

		return (T) Integer.valueOf(0);
	}

}
