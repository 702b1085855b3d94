/*
 * Fetches pinned notices for a board and holds each result as a notice summary plus its article.
 * One form fetches by article and the other fetches all for a category. The get overloads narrow
 * to the seven-argument form, which replaces a null or empty service alias with
 * CommunityBoard.getAppIdOrServiceAlias() before building the request. getAll always uses that
 * default alias. Both paths pass name/value pairs to makeWork and run them with execute, telling
 * it whether a callback was given.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;

public class Nc2TopNotice extends Nc2Api {

    public Notice notice;
    public Nc2Article article;

    public static Nc2ApiResponse<Nc2TopNotice> get(String boardAlias, long articleId, int categoryId, String categoryName, boolean increaseCount) {
        return get(boardAlias, articleId, categoryId, categoryName, increaseCount, null);
    }

    public static Nc2ApiResponse<Nc2TopNotice> get(String boardAlias, long articleId, int categoryId, String categoryName, boolean increaseCount, Nc2ApiCallback<Nc2TopNotice> callback) {
        return get(null, boardAlias, articleId, categoryId, categoryName, increaseCount, callback);
    }

    /**
     * Parameter keys are sent exactly as written, including "catagory_name", so editing a key
     * string changes what the request carries. increaseCount is passed through unchanged as a
     * boolean.
     */
    public static Nc2ApiResponse<Nc2TopNotice> get(String serviceAlias, String boardAlias, long articleId, int categoryId, String categoryName, boolean increaseCount, Nc2ApiCallback<Nc2TopNotice> callback) {
        Work<Nc2TopNotice> work = makeWork(Api.TopNotice, callback
                , "service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias
                , "board_alias", boardAlias
                , "article_id", articleId
                , "increase_count", increaseCount
                , "category_id", categoryId
                , "catagory_name", categoryName
        );
        return execute(work, callback != null);
    }

    /**
     * Returns an array type because every notice for the board and category comes back in one
     * response. This form has no serviceAlias override.
     */
    public static Nc2ApiResponse<Nc2TopNotice[]> getAll(String boardAlias, int categoryId, String categoryName) {
        return getAll(boardAlias, categoryId, categoryName, null);
    }

    public static Nc2ApiResponse<Nc2TopNotice[]> getAll(String boardAlias, int categoryId, String categoryName, Nc2ApiCallback<Nc2TopNotice[]> callback) {
        Work<Nc2TopNotice[]> work = makeWork(Api.TopNoticeAll, callback
                , "service_alias", CommunityBoard.getAppIdOrServiceAlias()
                , "board_alias", boardAlias
                , "category_id", categoryId
                , "catagory_name", categoryName
        );
        return execute(work, callback != null);
    }

    @Override
    public String toString() {
        return "Nc2TopNotice{" +
                "notice=" + notice +
                ", article=" + article +
                '}';
    }

    /**
     * This is an inner, non-static class, so creating one needs an enclosing Nc2TopNotice
     * instance. Its articleId is an int, while the get methods take a long.
     */
    public class Notice {
        public int articleId;
        public Nc2Category category;
        public boolean commentActivated;
        public String publishDate;

        @Override
        public String toString() {
            return "Notice{" +
                    "articleId=" + articleId +
                    ", category=" + category +
                    ", commentActivated=" + commentActivated +
                    ", publishDate=" + publishDate +
                    '}';
        }
    }
}
