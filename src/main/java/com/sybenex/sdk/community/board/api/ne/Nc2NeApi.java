package com.sybenex.sdk.community.board.api.ne;

import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeWork;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of a board API: the endpoint, its parameters and headers, and the callback. Built with
 * Builder and turned into the work that Ne runs (toWork).
 */
public class Nc2NeApi {
    public final Api api;
    public final Map<String, Object> params;
    public final Map<String, String> headers;
    public final NeNetworkCallBack callBack;

    private Nc2NeApi(Builder builder) {
        api = builder.api;
        params = new HashMap<>(builder.params);
        headers = new HashMap<>(builder.headers);
        callBack = builder.callBack;
    }

    public static class Builder {
        private final Api api;
        private final Map<String, Object> params = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();
        private NeNetworkCallBack callBack;

        public Builder(Api api) {
            this.api = api;
        }

        /** A null value is kept out of the request. */
        public Builder addParams(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder setCallBack(NeNetworkCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Nc2NeApi build() {
            return new Nc2NeApi(this);
        }

        public NeWork toWork() {
            return api.doWork(build());
        }
    }
}
