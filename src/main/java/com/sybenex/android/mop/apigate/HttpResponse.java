package com.sybenex.android.mop.apigate;

/**
 * The answer to one BaseHttpRequest: its data, or its error (then the data is null).
 */
public class HttpResponse {
    private final BaseHttpRequest mRequest;
    private NcJSONObject mData;
    private final NcJSONObject mError;

    public HttpResponse(BaseHttpRequest request, NcJSONObject data, NcJSONObject error) {
        mRequest = request;
        mData = data;
        mError = error;
    }

    public NcJSONObject getData() {
        return mData;
    }

    public void setData(NcJSONObject data) {
        mData = data;
    }

    public NcJSONObject getError() {
        return mError;
    }

    public BaseHttpRequest getRequest() {
        return mRequest;
    }

    public boolean hasError() {
        return mError != null;
    }
}
