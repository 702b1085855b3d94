/*
 * Maps the top-level "collection" object to Nc2Search with a fresh default Gson, ignoring cls. Any
 * failure is swallowed without logging and returns null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.Nc2Search;

import org.json.JSONObject;

public class SearchParser extends Nc2Parser {

	@Override
	public <T> T parse(Class<T> cls, String data) {
		try {
			JSONObject collection = new JSONObject(data).getJSONObject("collection");
			Nc2Search search = new GsonBuilder().create().fromJson(collection.toString(), Nc2Search.class);
			return (T) search;
		} catch (Exception e) {
		}

		return null;
	}

}
