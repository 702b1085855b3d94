/*
 * Base for workers that run an NeWork and map an exception into a response, plus a shared request
 * and response logger. printLog writes the request line, selected headers and body, then the
 * response status, headers and caller-supplied body text. All of these are tagged with one short
 * id per call so the pairs can be matched in the log.
 */
package com.sybenex.sdk.community.board.ne.api;

import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.IdentifierUtils;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public abstract class NeWorker {
    private final Charset UTF8 = Charset.forName("UTF-8");
    private final Set<String> headerToPrint = SetsKt.setOf(new String[]{"Authorization", "CommunityAuth"});

    public abstract <T> NeNetworkResponse<T> doWork(NeWork<T> work);

    public abstract <T> NeNetworkResponse<T> handleException(NeWork<T> work, NeResponseWrapper wrapper, Exception e);

    public final void printLog(Request request, Response response, String responseText) {
        // The null check on responseText runs before the logging switch, so a null text throws
        // even when logging is off.
        Intrinsics.checkParameterIsNotNull(responseText, "responseText");
        if (!CLog.isEnabled()) {
            return;
        }
        String requestId = IdentifierUtils.generateShortUUID();
        if (request != null) {
            log("--> " + request.method() + " " + request.url(), requestId);
            logHeaders(request.headers(), requestId);
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                // The body is copied into an in-memory buffer and read as UTF-8; if writing fails,
                // the error is logged and whatever was buffered is still printed.
                Buffer buffer = new Buffer();
                try {
                    requestBody.writeTo(buffer);
                } catch (java.io.IOException e) {
                    log("(body not written: " + e + ")", requestId);
                }
                String requestBodyText = buffer.readString(this.UTF8);
                Intrinsics.checkExpressionValueIsNotNull(requestBodyText, "buffer.readString(UTF8)");
                log(requestBodyText, requestId);
            }
            log("--> END " + request.method(), requestId);
        }
        if (response != null) {
            // The response body is not read here, since an OkHttp body can be consumed only once,
            // so its text comes from the caller. The URL is that of the request that produced this
            // response.
            log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url(), requestId);
            logHeaders(response.headers(), requestId);
            log(responseText, requestId);
            log("<-- END HTTP", requestId);
        }
    }

    private final void logHeaders(Headers headers, String requestId) {
        if (headers == null) {
            return;
        }
        int index = 0;
        for (int size = headers.size(); index < size; index++) {
            String name = headers.name(index);
            // Only headers named in headerToPrint are mentioned, matched exactly and
            // case-sensitively; all others are skipped.
            if (this.headerToPrint.contains(name)) {
                // Credential headers are only noted as present; their values stay out of the log.
                log(name + ": <redacted>", requestId);
            }
        }
    }

    private final void log(String message, String requestId) {
        String localClassName = NeWorker.this.getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(localClassName, "javaClass.simpleName");
        CLog.i(localClassName, "(" + requestId + ") " + message);
    }
}
