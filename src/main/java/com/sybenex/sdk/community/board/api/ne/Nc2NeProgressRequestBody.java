/*
 * Wraps another OkHttp RequestBody so that writing it reports upload progress. Length and content
 * type come from the wrapped body. writeTo routes the bytes through a counting sink, which gives
 * the listener the percentage written after each chunk.
 */
package com.sybenex.sdk.community.board.api.ne;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class Nc2NeProgressRequestBody extends RequestBody {
    public RequestBody delegate;
    public Nc2NeProgressListener listener;
    private CountingSink countingSink;

    public Nc2NeProgressRequestBody(RequestBody delegate, Nc2NeProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            // In OkHttp, -1 means the length is unknown; the counting sink then skips progress
            // reports.
            return -1L;
        }
    }

    @Override public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh counting sink is made on each call, so if the body is written again the count
        // restarts at zero.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would not pass through the counting
        // sink before writeTo returns, and the final chunk would go uncounted.
        bufferedSink.flush();
    }

    class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            if(listener != null && contentLength() > 0) {
                // For example, 250 of 1000 bytes gives (250 * 100.0) / 1000 = 25. A zero or
                // unknown length sends no report, which also avoids a division by zero.
                listener.onProgress((int) ((bytesWritten * 100.0f) / contentLength()));
            }
        }
    }
}
