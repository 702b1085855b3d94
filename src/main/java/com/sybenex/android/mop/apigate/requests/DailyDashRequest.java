/*
 * Builds the daily-dash POST requests. Each public method names its path and the key for its list.
 * post merges that list into a map of the game's extra fields, turns the map into the JSON body
 * and attaches the session as the access token.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The daily stamp (daily dash) requests, each a POST with the session. As in ShopRequest, the
 * game's extra data goes in first and the fixed fields are put after it.
 */
public class DailyDashRequest {

    private static final String TAG = DailyDashRequest.class.getSimpleName();

    public static NcHttpRequest getMyBoards(List<Integer> dailyDashIds, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        // The ids go under daily_dash_ids, replacing any field of that name in extend.
        return post(Apis.DAILY_DASH_BOARDS, extend, "daily_dash_ids", dailyDashIds, sessionId, listener);
    }

    public static NcHttpRequest getPolicies(boolean isCompact, List<Integer> dailyDashIds, String sessionId, BaseHttpRequest.Listener listener) {
        Map<String, Object> fields = new HashMap<>();
        // This call takes no extra data from the game, so is_compact and the id list are its only
        // fields.
        fields.put("is_compact", isCompact);
        return post(Apis.DAILY_DASH_POLICIES, fields, "daily_dash_ids", dailyDashIds, sessionId, listener);
    }

    public static NcHttpRequest takeRewards(List<Object> targetRewards, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        return post(Apis.DAILY_DASH_REWARDS, extend, "target_rewards", targetRewards, sessionId, listener);
    }

    private static NcHttpRequest post(String path, Map<String, Object> extend, String key, List<?> list, String sessionId, BaseHttpRequest.Listener listener) {
        // Works on a new map, so the put below never changes the caller's map; a null extend gives
        // an empty map.
        Map<String, Object> fields = extend == null ? new HashMap<String, Object>() : new HashMap<>(extend);
        fields.put(key, list);
        NcJSONObject body;
        try {
            body = new NcJSONObject(JsonUtils.mapToJson(fields));
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
            // If the map cannot be turned into JSON, the request still goes out with an empty
            // body.
            body = new NcJSONObject();
        }
        return new NcHttpRequest(Request.Method.POST, path, body, new NcAccessToken(NcAccessToken.Type.SESSION, sessionId), listener);
    }
}
