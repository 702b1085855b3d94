/*
 * Requests search suggestions for a keyword. getAll URL-encodes the query and reads the search
 * host and service alias from RuntimeEnvironment. It passes them to makeWork as name/value pairs
 * and runs the work with execute. Instances hold the parsed suggestion fields.
 */
package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.api.ne.Api;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Nc2SearchSuggest extends Nc2Api {

    public String keyword;
    public String orgkeyword;
    public List<String> front;
    public List<String> mid;
    public List<String> back;

    /**
     * Starts as an empty list, so it is non-null even when nothing fills it. toString leaves it
     * out.
     */
    public List<String> all = new ArrayList<String>();

    public static Nc2ApiResponse<Nc2SearchSuggest> getAll(String query) {
        return getAll(query, null);
    }

    public static Nc2ApiResponse<Nc2SearchSuggest> getAll(String query, Nc2ApiCallback<Nc2SearchSuggest> callback) {
        try {
            // If encoding throws, the exception is swallowed and the query is sent unencoded.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
        }

        String url = RuntimeEnvironment.SEARCH_ENGINE_HOST_URL;
        String service = RuntimeEnvironment.SEARCH_SERVICE_ALIAS;
        // The collection name is the service alias with "query" appended, so alias "abc" gives
        // "abcquery".
        String collection = String.format("%squery", RuntimeEnvironment.SEARCH_SERVICE_ALIAS);
        Work<Nc2SearchSuggest> work = makeWork(Api.SearchSuggest, callback
                , "url", url
                , "query", query
                , "collection", collection
                , "site", service
        );
        // The flag is true only when the caller supplied a callback.
        return execute(work, callback != null);
    }

    @Override
    public String toString() {
        return "Nc2SearchSuggest{" +
                "keyword='" + keyword + '\'' +
                ", orgkeyword='" + orgkeyword + '\'' +
                ", front=" + front +
                ", mid=" + mid +
                ", back=" + back +
                '}';
    }
}
