/*
 * Adapts the generic NeWork to this SDK's API. convert turns the response text into the request's
 * output type, using the shared Gson from Nc2Parser unless a custom parser was supplied. Error
 * codes 3100 to 3102 are reported as a "Callback" event carrying a callback URI. isNeedPause looks
 * for error 3325 in the response body, and onPause asks the session provider to refresh. A
 * successful refresh resumes the work, while a failed one stops it and broadcasts a NETWORK_ERROR
 * event.
 */
package com.sybenex.sdk.community.board.api.ne;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.BaseApi;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeRequest;
import com.sybenex.sdk.community.board.ne.api.NeWork;
import com.sybenex.sdk.community.board.session.OnRefreshedSession;
import com.sybenex.sdk.community.utils.CLog;

public class Nc2NeApiWork<T> extends NeWork<T> {

    private static final String TAG = Nc2NeApiWork.class.getSimpleName();
    public static final String NETWORK_ERROR = "NETWORK_ERROR";
    /**
     * doInCommonError fills this template with the response error code and NETWORK_ERROR. For
     * example, code 3101 yields code=3101&message=NETWORK_ERROR.
     */
    public static final String URI = "nc2://callback?code=%s&message=%s";
    public static final String CODE = "code";
    /**
     * Stays null when the one-argument constructor is used, which makes convert fall back to Gson.
     */
    private Nc2Parser customParser;

    public Nc2NeApiWork(NeRequest NeRequest) {
        super(NeRequest);
    }

    public Nc2NeApiWork(NeRequest NeRequest, Nc2Parser customParser) {
        super(NeRequest);
        this.customParser = customParser;
    }

    @Override
    public T convert(NeNetworkResponse<T> NeNetworkResponse) {
        // Any exception from either parser is recorded on the response as JSON_SYNTAX_EXCEPTION,
        // and convert returns null instead of throwing.
        try {
            if (customParser == null) {
                return (T)Nc2Parser.gson().fromJson(NeNetworkResponse.responseText, neRequest.outputType);
            } else {
                return (T)customParser.parse(neRequest.outputType, NeNetworkResponse.responseText);
            }
        } catch (Exception e) {
            NeNetworkResponse.errorCode = Nc2SdkError.Error.JSON_SYNTAX_EXCEPTION.getErrorCode();
            return null;
        }
    }

    @Override
    public boolean hasCommonError(NeNetworkResponse<T> NeNetworkResponse) {
        // Only 3100, 3101 and 3102 count as common errors; every other code, including 0, returns
        // false.
        switch (NeNetworkResponse.errorCode) {
            case 3100:
            case 3101:
            case 3102:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void doInCommonError(NeNetworkResponse<T> NeNetworkResponse) {
        SimpleEvent.get().sendEvent(Event.EventBuilder.with("Callback").addParam("uri", String.format(URI, NeNetworkResponse.errorCode, NETWORK_ERROR)).build());
    }

    @Override
    public boolean isNeedPause(NeNetworkResponse<T> NeNetworkResponse) {
        try {
            // Text that is not JSON makes the parse throw, and a null parse result makes the field
            // access throw. Both cases end in the catch, so only a body whose error field is
            // exactly 3325 returns true.
            BaseApi error = Nc2Parser.gson().fromJson(NeNetworkResponse.responseText, BaseApi.class);
            return error.error == 3325;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPause() {
        // onPause itself returns after the request to refresh; the work continues only through
        // these callbacks. On failure, listeners receive NETWORK_ERROR with code 3325.
        BSession.get().getSessionProvider().refreshSession(new OnRefreshedSession() {
            @Override
            public void onSuccess() {
                CLog.d(TAG, "Verify Session success");
                resumeWork();
            }

            @Override
            public void onFail() {
                CLog.d(TAG, "Verify Session fail");
                stop();
                SimpleEvent.get().sendEvent(Event.EventBuilder.with(NETWORK_ERROR).addParam(CODE, 3325).build());
            }
        });
    }
}
