/*
 * Models a board category that can hold nested child categories, and exposes static lookups that
 * build work with Nc2Api.makeWork and run it through Nc2Api.execute. Every lookup sends the
 * service alias from CommunityBoard together with one or more board aliases. Each lookup runs
 * asynchronously exactly when a callback is supplied.
 */
package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;

import java.util.Arrays;
import java.util.List;

public class Nc2Category extends Nc2Api {
    public int categoryId;
    public String categoryName;
    public String aliasName;
    public int weight;
    public boolean activated;
    public String urlPath;
    public Nc2Category[] categories;
    public int parentCategoryId;
    public String categoryPath;
    public String _boardName;

    /**
     * Blocking form: the null callback makes execute run synchronously.
     */
    public static Nc2ApiResponse<Nc2Category[]> getAll(String boardAlias) {
        return getAll(boardAlias, null);
    }

    /**
     * Returns every category of one board as an array. The async flag passed to execute is true
     * only when callback is non-null.
     */
    public static Nc2ApiResponse<Nc2Category[]> getAll(String boardAlias, Nc2ApiCallback<Nc2Category[]> callback) {
        return Nc2Api.execute(Nc2Api.makeWork(Api.CategoryAll,
                callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                "board_alias", boardAlias), callback != null);
    }

    public static class Depth {
        public static Nc2ApiResponse<Nc2Category> getAll(String boardAlias) {
            return getAll(boardAlias, null);
        }

        /**
         * Uses the CategoryDepth api and parses a single Nc2Category rather than an array.
         */
        public static Nc2ApiResponse<Nc2Category> getAll(String boardAlias, Nc2ApiCallback<Nc2Category> callback) {
            return Nc2Api.execute(Nc2Api.makeWork(Api.CategoryDepth,
                    callback,
                    "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                    "board_alias", boardAlias), callback != null);
        }
    }

    /**
     * Categories of several boards fetched in one request, each result tagged with its board
     * alias.
     */
    public static class MultipleBoardCategories {
        public String boardAlias;
        public Nc2Category[] categories;

        public static Nc2ApiResponse<MultipleBoardCategories[]> getAll(List<String> boardAliases) {
            return getAll(boardAliases, null);
        }

        /**
         * Joins the aliases with commas into one board_aliases value, so ["a", "b"] becomes "a,b".
         * An empty list sends an empty string, and a null list throws NullPointerException.
         */
        public static Nc2ApiResponse<MultipleBoardCategories[]> getAll(List<String> boardAliases, Nc2ApiCallback<MultipleBoardCategories[]> callback) {
            StringBuilder builders = new StringBuilder();

            for (int i = 0; i < boardAliases.size(); i++) {
                // The comma goes before every alias except the first, so no trailing separator is
                // produced.
                if (i > 0) {
                    builders.append(",");
                }
                builders.append(boardAliases.get(i));
            }

            return Nc2Api.execute(Nc2Api.makeWork(Api.CategoryMultipleBoards,
                    callback,
                    "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                    "board_aliases", builders.toString()), callback != null);
        }

        @Override
        public String toString() {
            return "MultipleBoardCategories{" +
                    "boardAlais='" + boardAlias + '\'' +
                    ", categories=" + Arrays.toString(categories) +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Nc2Category{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", weight=" + weight +
                ", activated=" + activated +
                ", urlPath='" + urlPath + '\'' +
                ", categories=" + Arrays.toString(categories) +
                ", parentCategoryId=" + parentCategoryId +
                ", categoryPath='" + categoryPath + '\'' +
                ", _boardName='" + _boardName + '\'' +
                '}';
    }
}
