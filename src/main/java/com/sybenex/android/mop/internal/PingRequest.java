package com.sybenex.android.mop.internal;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.InetAddress;

/**
 * Measures the latency to a server: a simple ping (is the host reachable) and an HTTP ping (time
 * to the status line), each only when asked for. A latency that is not measured or fails is -1.
 */
public class PingRequest {

    public interface OnCompleteListener {
        void onComplete(float simplePingLatency, float httpPingLatency);
    }

    private final String mUrl;
    private final boolean mIsPing;
    private final boolean mIsHttpPing;
    private final OnCompleteListener mListener;

    public PingRequest(String url, boolean isPing, boolean isHttpPing, OnCompleteListener listener) {
        mUrl = url;
        mIsPing = isPing;
        mIsHttpPing = isHttpPing;
        mListener = listener;
    }

    /**
     * The simple ping runs first, then the HTTP ping; the listener gets both on the main thread.
     */
    public void start() {
        if (!mIsPing) {
            startHttpPing(-1f);
            return;
        }

        new SimplePing(new BasePing.OnCompleteListener() {
            @Override
            public void onComplete(float result) {
                startHttpPing(result);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl);
    }

    private void startHttpPing(final float simplePingLatency) {
        if (!mIsHttpPing) {
            mListener.onComplete(simplePingLatency, -1f);
            return;
        }

        new HttpPing(-1f, new BasePing.OnCompleteListener() {
            @Override
            public void onComplete(float result) {
                mListener.onComplete(simplePingLatency, result);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl);
    }

    /**
     * The time it takes to learn that the URL's host is reachable.
     */
    private static class SimplePing extends BasePing {
        SimplePing(OnCompleteListener listener) {
            mListener = listener;
        }

        @Override
        protected float getLatency(String url) {
            try {
                InetAddress address = InetAddress.getByName(Uri.parse(url).getHost());
                long startTime = System.currentTimeMillis();
                if (address.isReachable(getDefaultTimeout())) {
                    return System.currentTimeMillis() - startTime;
                }
            } catch (Exception e) {
                // unreachable
            }
            return -1f;
        }
    }
}
