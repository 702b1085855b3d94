/*
 * Turns a search-suggestion JSON reply into an Nc2SearchSuggest. It reads keyword and orgkeyword,
 * then the front, mid and back arrays in that order. Each suggestion is itself an array whose
 * first element is the text. Each text goes both to its own section list and to the shared all
 * list, so all keeps front, then mid, then back order. Any missing key or wrong shape is caught,
 * logged and turned into a null result, and the requested class is never consulted.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.Nc2SearchSuggest;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestParser extends Nc2Parser {

    private static final String TAG = SearchSuggestParser.class.getSimpleName();

    public SearchSuggestParser() {
    }

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            Nc2SearchSuggest searchSuggest = new Nc2SearchSuggest();
            searchSuggest.keyword = jsonObject.getString("keyword");
            searchSuggest.orgkeyword = jsonObject.getString("orgkeyword");
            JSONArray frontArray = jsonObject.getJSONArray("front");
            for (int i = 0; i < frontArray.length(); ++i) {
                // A section list is created only when its array has at least one entry, so an
                // empty array leaves that field null rather than empty.
                if (searchSuggest.front == null)
                    searchSuggest.front = new ArrayList<String>();
                JSONArray jsonArray = frontArray.getJSONArray(i);
                searchSuggest.front.add(jsonArray.getString(0));
                searchSuggest.all.add(jsonArray.getString(0));
            }

            JSONArray midArray = jsonObject.getJSONArray("mid");
            for (int i = 0; i < midArray.length(); ++i) {
                if (searchSuggest.mid == null)
                     searchSuggest.mid = new ArrayList<String>();
                JSONArray jsonArray = midArray.getJSONArray(i);
                searchSuggest.mid.add(jsonArray.getString(0));
                searchSuggest.all.add(jsonArray.getString(0));
            }

            JSONArray backArray = jsonObject.getJSONArray("back");
            for (int i = 0; i < backArray.length(); ++i) {
                if (searchSuggest.back == null)
                    searchSuggest.back = new ArrayList<String>();
                JSONArray jsonArray = backArray.getJSONArray(i);
                searchSuggest.back.add(jsonArray.getString(0));
                searchSuggest.all.add(jsonArray.getString(0));
            }
            return (T) searchSuggest;
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        return null;
    }
}
