package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApiWork;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeRequest;
import com.sybenex.sdk.community.board.ne.api.NeWork;

/**
 * Base of the board's data classes (an answer that carries no error is a success), with the
 * helpers their static calls build and run their works with.
 */
public class Nc2Api extends BaseApi {

    public boolean isSuccess() {
        return error <= 0;
    }

    public String toJsonString() {
        return Nc2Parser.gson().toJson(this);
    }

    /** A work whose result is of type T. */
    public static class Work<T> extends Nc2NeApiWork<T> {
        public Work(NeRequest request, Nc2Parser parser) {
            super(request, parser);
        }
    }

    /**
     * The work of one call: params are name, value, name, value...; a callback, when given, gets
     * the response as an Nc2ApiResponse.
     */
    @SuppressWarnings("unchecked")
    public static <T> Work<T> makeWork(Api api, final Nc2ApiCallback<T> callback, Object... params) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(api);
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.addParams((String) params[i], params[i + 1]);
        }
        if (callback != null) {
            builder.setCallBack(response -> callback.onResult(Nc2ApiResponse.createFrom(response)));
        }
        Nc2NeApi neApi = builder.build();
        return new Work<>(api.request(neApi), api.parser());
    }

    /** Async: queues the work and returns null (its callback answers). Else: waits and returns the response. */
    @SuppressWarnings("unchecked")
    public static <T> Nc2ApiResponse<T> execute(NeWork work, boolean async) {
        if (async) {
            Ne.Companion.get().postWorkAsync(work);
            return null;
        }
        return Nc2ApiResponse.createFrom(Ne.Companion.get().postWork(work));
    }

    public static <T> Nc2ApiResponse<T> execute(Api api, Nc2ApiCallback<T> callback, Object... params) {
        return execute(makeWork(api, callback, params), callback != null);
    }
}
