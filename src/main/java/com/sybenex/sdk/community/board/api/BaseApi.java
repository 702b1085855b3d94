package com.sybenex.sdk.community.board.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The error fields every board API answer may carry: the servers refuse a request with
 * {"error": code, "text": ..., "module": ...}. error stays -1 when the answer has none.
 * extraHeaders go out with every request.
 */
public class BaseApi {
    public static Map<String, Object> extraHeaders = new HashMap<>();

    public int error = -1;
    public int module;
    public String text;

    @Override
    public String toString() {
        return "BaseApi{error=" + error + ", module=" + module + ", text='" + text + "'}";
    }
}
