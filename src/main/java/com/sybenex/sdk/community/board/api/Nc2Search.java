/*
 * Runs a search query against the search engine host and holds one page of results, each hit a
 * Documents entry. getAll builds a Nc2NeApi request with fixed url, service and referer values,
 * the URL-encoded query and only those optional filters that carry a value. It then passes the
 * work to execute, with true only when a callback was given.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Nc2Search extends Nc2Api
{
    public int pageIndex;
    public int searchCount;
    public int totalCount;
    public String colletionId;
    public Documents[] documents;

    /**
     * One search hit with its article, writer, game character and counter fields.
     */
    public static class Documents
    {
        public long articleId;
        public int categoryId;
        public String title;
        public String writer;
        public String writerServiceCode;
        public String writerUid;
        public String writerEmoticonUrl;
        public String gameUserUid;
        public String gameGroupId;
        public String gameCharacterId;
        public String gameCharacterName;
        public int gameServerId;
        public int gameCode;
        public String date;
        public String id;
        public String reserved1;
        public String contents;
        public String boardAliasName;
        public int commentCount;
        public String url;
        public String thumbnail;
        public String categoryName;
        public String categoryPath;
        public int hitCount;
        public int scrapCount;
        public int goodCount;
        public int replyCount;
        public int hasAttachment;
        public String categoryFullName;
    }

    /**
     * 검색 영역
     *
     */
    public enum SearchZone
    {
        TITLE,
        CONTENTS,
        WRITER;

        /**
         * Lowercases the constant name, so TITLE.toString() gives "title", which can be passed as
         * getAll's zone.
         */
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    public static Nc2ApiResponse<Nc2Search> getAll(String query, String zone,
                                                   String[] categories,
                                                   long previousArticleId, int pageSize) {
        return getAll(query, zone, categories, previousArticleId, pageSize, null);
    }

    public static Nc2ApiResponse<Nc2Search> getAll(String query, String zone,
                                              String[] categories,
                                              long previousArticleId, int pageSize, Nc2ApiCallback<Nc2Search> callback) {

        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.Search);
        // The listener forwards the wrapped response only when a callback was supplied.
        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse neNetworkResponse) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                }
            }
        });
        builder.addParams("url", RuntimeEnvironment.SEARCH_ENGINE_HOST_URL);
        builder.addParams("service", RuntimeEnvironment.SEARCH_SERVICE_ALIAS);

        try {
            // query must be non-null; the unencoded fallback below only runs if the UTF-8 charset
            // is reported unsupported.
            builder.addParams("query", URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            builder.addParams("query", query);
        }

        // Produces app,<service alias>,<local IP> as the referer value.
        builder.addParams("refererInfo", String.format("app,%s,%s", RuntimeEnvironment.SEARCH_SERVICE_ALIAS, DeviceUtils.getLocalIpAddress(1)));

        // Zero or negative values leave pageSize out.
        if (pageSize > 0) {
            builder.addParams("pageSize", pageSize);
        }

        // Only a positive id is sent, so 0 leaves previousArticleId out.
        if (previousArticleId > 0) {
            builder.addParams("previousArticleId", previousArticleId);
        }

        // Each category is followed by a comma, so {"3","7"} sends "3,7," and an empty array sends
        // an empty string; null leaves category out.
        if (categories != null) {
            StringBuilder sb = new StringBuilder();
            for (String category : categories) {
                sb.append(category).append(",");
            }
            builder.addParams("category", sb.toString());
        }

        // A null or empty zone leaves the parameter out.
        if (!TextUtils.isEmpty(zone)) {
            builder.addParams("zone", zone);
        }

        return execute(builder.toWork(), callback != null);
    }
}
