/*
 * Posts JSON log records over HTTP on one background thread. initialize stores the API key, tag
 * and server host, and marks the manager active only when a host is given. It also starts an
 * advertising id lookup whose result is cached for later readers. send prefers the metadata's own
 * log URL to the host, snapshots the key and tag at call time, and queues the POST, so records go
 * out one at a time in the order they were sent.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends the API log records that ApiLogManager builds to the console server that NcConsole was
 * initialized with. Until then it is not active and sends nothing.
 */
public class ConsoleManager {
    private static final String TAG = ConsoleManager.class.getSimpleName();

    private static ConsoleManager mInstance = null;

    /**
     * A single worker thread, so queued records are posted in call order with one connection at a
     * time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set only by initialize, from whether a server host was given.
     */
    private boolean mActivate = false;
    private String mApiKey;
    private String mTag;
    private String mServerHost;
    /**
     * Filled in later by the advertising id lookup; it stays null until that lookup succeeds, and
     * also stays null if it fails.
     */
    private String mCachedAdid;

    private ConsoleManager() {
    }

    public static synchronized ConsoleManager get() {
        if (mInstance == null) {
            mInstance = new ConsoleManager();
        }
        return mInstance;
    }

    /**
     * Options: "tag" and "server_host" (the URL the records are posted to).
     */
    void initialize(Context context, String apiKey, Map<String, Object> options) {
        mApiKey = apiKey;
        // A missing option or a null value gives null; any other value is turned into text with
        // toString.
        mTag = options == null || options.get("tag") == null ? null : options.get("tag").toString();
        mServerHost = options == null || options.get("server_host") == null ? null : options.get("server_host").toString();
        // An empty host leaves the manager inactive, but send can still post a record whose
        // metadata carries its own log URL.
        mActivate = !TextUtils.isEmpty(mServerHost);

        // The answer may come after initialize returns, so getCachedAdid can return null for a
        // while.
        NcUtil.getAdvertisingIdInternal(context, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    mCachedAdid = result.getData().optString("adid");
                }
            }
        });

        LogUtils.d(TAG, "initialize[tag=%s, serverHost=%s, activate=%b]", mTag, mServerHost, mActivate);
    }

    public boolean isActivate() {
        return mActivate;
    }

    public String getCachedAdid() {
        return mCachedAdid;
    }

    /**
     * Posts one record, off the calling thread, to the metadata's own log URL if it has one, else
     * to the console server.
     */
    public void send(final JSONObject record, MetaData meta) {
        // For example, metadata with an empty log URL falls back to mServerHost.
        final String url = (meta != null && !TextUtils.isEmpty(meta.getScvLogUrl())) ? meta.getScvLogUrl() : mServerHost;
        // With no URL or no record, nothing is queued and the record is dropped without a log.
        if (TextUtils.isEmpty(url) || record == null) {
            return;
        }

        // Copied now, so a later initialize does not change the headers of a record that is
        // already queued.
        final String apiKey = mApiKey;
        final String tag = mTag;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // Each header is added only when its value was set.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Api-Key", apiKey);
                    }
                    if (tag != null) {
                        connection.setRequestProperty("X-Log-Tag", tag);
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(record.toString().getBytes("UTF-8"));
                    }
                    // getResponseCode waits for the server's answer; the code is only logged.
                    LogUtils.d(TAG, "send[code=%d]", connection.getResponseCode());
                } catch (Exception e) {
                    // Any failure is only logged, and the record is not sent again.
                    LogUtils.w(TAG, "send Exception : ", e);
                } finally {
                    if (connection != null) {
                        // Runs in finally, so the connection is released after a failure too.
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
