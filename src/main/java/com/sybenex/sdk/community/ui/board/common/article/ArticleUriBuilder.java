/*
 * Takes an article's board and id in the constructor and optional settings through chained
 * setters, which only store values, so call order does not matter and build can be called more
 * than once. build joins the path and the set parameters into a Uri.
 */
package com.sybenex.sdk.community.ui.board.common.article;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.ui.iu.uri.IUri;

/**
 * Builds the URI that opens an article: nc2://article/&lt;board&gt;/&lt;article id&gt; with the
 * article screen's parameters. Values go in as given: callers encode a title themselves.
 */
public class ArticleUriBuilder {
    private final String boardAlias;
    private final long articleId;
    private String articleBoardAlias;
    private String title;
    private boolean focusedComment;
    private boolean topNotice;
    private int topNoticeCategoryId;

    public ArticleUriBuilder(String boardAlias, long articleId) {
        this.boardAlias = boardAlias;
        this.articleId = articleId;
    }

    /** The board the article was written on, when the list shows another board's article. */
    public ArticleUriBuilder setArticleBoardAlias(String articleBoardAlias) {
        this.articleBoardAlias = articleBoardAlias;
        return this;
    }

    public ArticleUriBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Opens the article scrolled to its comments. */
    public ArticleUriBuilder setFocusedComment(boolean focusedComment) {
        this.focusedComment = focusedComment;
        return this;
    }

    public ArticleUriBuilder setTopNotice(boolean topNotice) {
        this.topNotice = topNotice;
        return this;
    }

    public ArticleUriBuilder setTopNoticeCategoryId(int topNoticeCategoryId) {
        this.topNoticeCategoryId = topNoticeCategoryId;
        return this;
    }

    public Uri build() {
        StringBuilder sb = new StringBuilder("nc2://");
        // The host is the text of IUri.Host.Article in lower case.
        sb.append(IUri.Host.Article.toString().toLowerCase()).append('/').append(boardAlias).append('/').append(articleId);
        StringBuilder query = new StringBuilder();
        // Null or empty strings leave their parameter out entirely.
        if (!TextUtils.isEmpty(articleBoardAlias)) {
            param(query, IUri.Param.articleBoardAlias, articleBoardAlias);
        }
        if (!TextUtils.isEmpty(title)) {
            param(query, IUri.Param.title, title);
        }
        if (focusedComment) {
            param(query, IUri.Param.focusedComment, "true");
        }
        // The category id goes in only with the top-notice flag and only when positive, so 0 means
        // no category.
        if (topNotice) {
            param(query, IUri.Param.isTopNotice, "true");
            if (topNoticeCategoryId > 0) {
                param(query, IUri.Param.topNoticeCategoryId, String.valueOf(topNoticeCategoryId));
            }
        }
        if (query.length() > 0) {
            sb.append('?').append(query);
        }
        return Uri.parse(sb.toString());
    }

    private static void param(StringBuilder query, IUri.Param name, String value) {
        // Parameters are joined with '&', with none before the first.
        if (query.length() > 0) {
            query.append('&');
        }
        // The name is written through its toString and the value exactly as given, unencoded.
        query.append(name).append('=').append(value);
    }
}
