package com.sybenex.android.mop.apigate;

/**
 * One request that HttpRequestTaskQueueExecutor runs in turn: it keeps its parameters until the
 * executor calls process, which sends the request and reports to the given listener.
 */
public abstract class HttpRequestTask {
    private final NcJSONObject mParams;

    public HttpRequestTask(NcJSONObject params) {
        mParams = params;
    }

    public NcJSONObject getParams() {
        return mParams;
    }

    protected abstract void process(BaseHttpRequest.Listener listener);
}
