/*
 * Extends the generic network response with the API's parsed error body and the HTTP status code.
 * The constructor parses the response text into BaseApi straight away. isSuccess adds two further
 * conditions to the base check: a converted result and an errorCode of 0.
 */
package com.sybenex.sdk.community.board.api.ne;

import com.sybenex.sdk.community.board.api.BaseApi;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeResponseWrapper;
import com.sybenex.sdk.community.board.ne.api.NeWork;

public class Nc2NeResponse<T> extends NeNetworkResponse<T> {
    /**
     * Holds the HTTP status, which only Nc2NeWorker.doWork sets; it stays 0 otherwise.
     */
    int code;
    BaseApi error;

    public Nc2NeResponse(NeWork<T> neWork, NeResponseWrapper okHttpResponse) {
        super(neWork, okHttpResponse);
        checkError();
    }

    private void checkError() {
        try {
            // Text that is not JSON is replaced with an empty BaseApi. error can still be null
            // after this, which Nc2NeWorker.handleException checks for.
            error = Nc2Parser.gson().fromJson(responseText, BaseApi.class);
        } catch (Exception e) {
            error = new BaseApi();
        }
    }

    public BaseApi getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean isSuccess() {
        // A body that converted to null, or any SDK error code set on the response (such as
        // JSON_SYNTAX_EXCEPTION from convert), makes the response fail even when the base check
        // passes.
        return super.isSuccess() && result != null && errorCode == 0;
    }

    @Override
    public String toString() {
        return String.format("Nc2NeResponse(result='%s', error='%s', responseText='%s')", this.result, this.error, this.responseText);
    }
}
