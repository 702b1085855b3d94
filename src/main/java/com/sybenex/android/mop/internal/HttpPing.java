/*
 * Measures the HTTP latency to a URL for BasePing, returning milliseconds on a 200 response and -1
 * otherwise.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

class HttpPing extends BasePing {

    private final String TAG = HttpPing.class.getName();

    HttpPing(float defaultLatency, OnCompleteListener listener) {

        mDefaultLatency = defaultLatency;
        mListener = listener;
    }

    @Override
    protected float getLatency(String url) {
        // The value -1 signals failure: a non-200 status or any exception leaves it unchanged.
        float latency = -1f;

        HttpURLConnection conn = null;

        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(getDefaultTimeout());
            conn.setReadTimeout(getDefaultTimeout());

            // Timing starts after openConnection, which does not connect yet. It therefore covers
            // connecting and waiting for the status read by getResponseCode.
            long nStartTime = System.currentTimeMillis();

            int responseCode = conn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                latency = System.currentTimeMillis() - nStartTime;
            } else {
                LogUtils.w(TAG, "Http BasePing not Http_OK : %s", responseCode);
            }

        } catch (Exception e) {
            LogUtils.w(TAG, "Http BasePing Exception : %s", e.getMessage());
        } finally {
            if(conn != null) conn.disconnect();
        }

        return latency;
    }
}
