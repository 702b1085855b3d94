/*
 * Maps the response as an Nc2Introduction array and returns its first element, ignoring cls. An
 * empty array throws on index 0; that error, like any mapping failure, is caught, logged and gives
 * null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Introduction;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

public class IntroductionArrayToOneParser extends Nc2Parser {
    private static final String TAG = IntroductionArrayToOneParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String source) {
        try {
            Nc2Introduction[] introductions = gson().fromJson(source, Nc2Introduction[].class);
            return (T) introductions[0];
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        return null;
    }
}
