/*
 * Maps the response to Nc2Article.ArticleList and returns the first entry of its articleList. Only
 * the indexing is guarded: an empty or null list is logged and gives null, but an error from
 * fromJson reaches the caller.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

public class LatestArticleParser extends Nc2Parser {

	private static final String TAG = LatestArticleParser.class.getSimpleName();

	@Override
	public <T> T parse(Class<T> cls, String source) {
		T ret = null;

		Nc2Article.ArticleList articles = gson().fromJson(source, Nc2Article.ArticleList.class);
		if (articles != null) {
			try {
				ret = (T) articles.articleList[0];
			} catch (Exception e) {
				CLog.e(TAG, e);
			}
		}

		return ret;
	}
}
