package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Always yields Nc2Article[] from the top-level article_list, whatever cls is.
 */
public class ArticleListParser extends Nc2Parser {

	@Override
	public <T> T parse(Class<T> cls, String source) {
		try {
			JSONObject json = new JSONObject(source);
			JSONArray aryJson = json.getJSONArray("article_list");

			Nc2Article[] list = gson().fromJson(aryJson.toString(), Nc2Article[].class);

			return (T) list;
		} catch (Exception e) {
		}

		// On any failure the result is null, as in the other list parsers.
		return null;
	}

}
