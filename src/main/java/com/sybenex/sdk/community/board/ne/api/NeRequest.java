package com.sybenex.sdk.community.board.ne.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request of a work: the type its answer is read into, the method (GET unless set), the
 * headers, the URL, the parameters as text (a query string or a JSON body), extras for the worker
 * and the callback.
 */
public class NeRequest<T> {
    public Class outputType;
    public String method = "GET";
    public Map<String, String> headers = new HashMap<>();
    public String url;
    public String params;
    public Map<String, Object> extras = new HashMap<>();
    public NeNetworkCallBack<T> callBack;
    public boolean callBackInBackground;

    public Class getOutputType() {
        return outputType;
    }

    /** True when the request has no parameter text to send. */
    public boolean emptyParam() {
        return TextUtils.isEmpty(params);
    }
}
