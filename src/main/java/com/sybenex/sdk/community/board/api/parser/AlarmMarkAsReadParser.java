/*
 * Turns the mark-as-read response into a Boolean: true only when result.return_code reads as the
 * string "0", false for any other code. Any parse failure, such as a missing result object, is
 * logged and also yields false, so callers cannot tell a failed call from an unreadable response.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

public class AlarmMarkAsReadParser extends Nc2Parser {
    private static final String TAG = AlarmMarkAsReadParser.class.getSimpleName();

    @Override
    public <T> T parse(Class<T> cls, String data) {
        try {
            return (T) Boolean.valueOf(
                    "0".equals(
                            new JSONObject(data)
                                    .getJSONObject("result")
                                    .getString("return_code")
                    )
            );
        } catch (Exception e) {
            try {
                CLog.e(TAG, "Exception - source : %s", data);
            } catch (Exception e1) {
            }
            return (T) Boolean.FALSE;
        }
    }
}
