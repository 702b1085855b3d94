/*
 * Reads a search-suggestion reply with Gson into the nested SearchSuggest shape and flattens it
 * into a String array of keywords, front then mid then back. For example, front [a], mid [b] and
 * back [] give [a, b]. Any failure is logged and yields null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestParser2 extends Nc2Parser {

    private static final String TAG = SearchSuggestParser2.class.getSimpleName();

    public SearchSuggestParser2() {
    }

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        try {
            SearchSuggest searchSuggest = gson().fromJson(value, SearchSuggest.class);
            List<String> modSuggest = new ArrayList<>();
            // Each of front, mid and back must be present: Gson leaves a missing one null, the
            // loop then throws, and the result is null.
            for (SearchSuggest suggest : searchSuggest.front) {
                modSuggest.add(suggest.keyword);
            }

            for (SearchSuggest suggest : searchSuggest.mid) {
                modSuggest.add(suggest.keyword);
            }

            for (SearchSuggest suggest : searchSuggest.back) {
                modSuggest.add(suggest.keyword);
            }

            return (T) modSuggest.toArray(new String[modSuggest.size()]);
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        return null;
    }

    private class SearchSuggest {
        private String keyword;
        private int count;
        private SearchSuggest[] front;
        private SearchSuggest[] mid;
        private SearchSuggest[] back;
    }
}
