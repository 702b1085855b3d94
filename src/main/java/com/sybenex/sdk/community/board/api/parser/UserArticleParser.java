/*
 * Pulls the user_article_list array out of a reply and maps it with Gson to an array of
 * Nc2Article.UserArticleList; failures are logged and give null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class UserArticleParser extends Nc2Parser {

    private static final String TAG = UserArticleParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> clazz, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // Reassigning value means a Gson failure logs the extracted list text, while an
            // earlier failure logs the whole reply.
            value = jsonObject.getJSONArray("user_article_list").toString();
            return (T) gson().fromJson(value, Nc2Article.UserArticleList[].class);
        } catch (Exception e) {
            CLog.e(TAG, "Exception - source : %s (value is user_article_list) ", value);
        }
        return null;
    }
}
