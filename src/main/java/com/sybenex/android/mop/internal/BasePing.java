/*
 * Base for an asynchronous latency measurement. doInBackground takes the first URL and lets a
 * subclass's getLatency measure it off the main thread. onPostExecute then hands the result to
 * mListener if one is set. Subclasses provide getLatency and may set mDefaultLatency and
 * mListener.
 */
package com.sybenex.android.mop.internal;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

abstract class BasePing extends AsyncTask<String, Void, Float> {
    private final String TAG = getClass().getName();

    private final int PING_DEFAULT_TIMEOUT = 25000;
    protected float mDefaultLatency = -1;
    protected OnCompleteListener mListener;

    BasePing() { }

    @Override
    protected Float doInBackground(String... urls) {
        // Only the first URL is used. A null or empty one skips measurement and returns
        // mDefaultLatency, which is -1 unless a subclass changes it.
        String url = urls[0];
        float latency = mDefaultLatency;

        if (!TextUtils.isEmpty(url)) {
            latency = getLatency(url);
            LogUtils.d(TAG, "BasePing url : %s, latency : %s", url, latency);
        }

        return latency;
    }

    protected int getDefaultTimeout() {
        return PING_DEFAULT_TIMEOUT;
    }

    protected abstract float getLatency(String url);

    @Override
    protected void onPostExecute(Float result) {
        if (mListener != null) {
            mListener.onComplete(result);
        }
    }

    interface OnCompleteListener {
        void onComplete(float result);
    }
}
