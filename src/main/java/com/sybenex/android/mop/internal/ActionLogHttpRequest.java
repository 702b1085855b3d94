/*
 * Wraps an HTTP request so that, when action logging is enabled in the environment, a start log is
 * sent before the request executes and an end log carrying the response is sent when it returns.
 * Each constructor only forwards its arguments to the matching parent constructor and keeps the
 * action name for the log handler. The handler is created per execute call, and onResponse uses it
 * only if execute created one.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

public class ActionLogHttpRequest extends NcHttpRequest {
    /**
     * Created in execute when logging is on, and read once by onResponse; it stays null otherwise.
     */
    private ActionLogHandler mActionLogHandler;
    private String mAction;

    public ActionLogHttpRequest(String action, int method, NcHttpRequest.UrlFormatWithSession urlFormatWithSession, JSONObject jsonObject, NcAccessToken accessToken, BaseHttpRequest.Listener listener) {
        super( method, urlFormatWithSession, jsonObject, accessToken, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String path, JSONObject jsonObject, NcAccessToken accessToken, BaseHttpRequest.Listener listener) {
        super( method, path, jsonObject, accessToken, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String path, JSONObject jsonObject, NcAccessToken accessToken, Integer overreadTime, BaseHttpRequest.Listener listener) {
        super(method, path, jsonObject, accessToken, overreadTime, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String path, JSONObject jsonObject, NcAccessToken accessToken, Integer overreadTime, BaseHttpRequest.ResponseType type, int connectRetry, BaseHttpRequest.Listener listener) {
        super(method, path, jsonObject, accessToken, overreadTime, type, connectRetry, listener);
        mAction = action;
    }

    public ActionLogHttpRequest(String action, int method, String path, JSONObject jsonObject, NcAccessToken accessToken, Integer overreadTime, BaseHttpRequest.ResponseType type, BaseHttpRequest.Listener listener) {
        super(method, path, jsonObject, accessToken, overreadTime, type, listener);
        mAction = action;
    }

    /**
     * The logging flag is read here and again in onResponse, so a handler exists only if logging
     * was on at execute time. The start log goes out before the parent sends the request.
     */
    @Override
    public void execute(MetaData metaData) {
        if (NcEnvironment.get().getEnableActionLog()) {
            mActionLogHandler = new ActionLogHandler(2, mAction);
            mActionLogHandler.sendStartLog();
        }
        super.execute(metaData);
    }

    /**
     * Only the success response object is passed to the end log, and only when execute created a
     * handler. The parent's result is returned unchanged.
     */
    @Override
    public HttpResponse onResponse(NcJSONObject errorResponse, NcJSONObject response) {
        if (NcEnvironment.get().getEnableActionLog() && mActionLogHandler != null) {
            mActionLogHandler.sendEndLog(response);
        }
        return super.onResponse(errorResponse, response);
    }
}
