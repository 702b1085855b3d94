/*
 * Runs board API calls off the main thread and delivers their results back on the main thread. One
 * instance, created by init(), owns two OkHttp clients, a background HandlerThread, and a map of
 * cancellable AsyncTasks started by post(). Deprecated Nc2ApiWorker jobs go into ApiHandler's
 * queue and run one at a time. A response with error 3325 pauses that queue until the session
 * refresh finishes. callback() is the shared exit point: it drops results while the API is
 * disabled, reports session error codes to the registered OnErrorSession, and then calls the
 * caller's callback on the main thread.
 */
package com.sybenex.sdk.community.board.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.OnErrorSession;
import com.sybenex.sdk.community.board.session.OnRefreshedSession;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * API Call을 위한 thread handler
 */
@SuppressWarnings("ALL")
public class Nc2ApiHandler {
    private static final String TAG = "Nc2ApiHandler";

    /**
     * Stays null until init() runs, so every static accessor below that goes through get() needs
     * init() to have been called first.
     */
    private static Nc2ApiHandler instance;

    public static void init() {
        instance = new Nc2ApiHandler();
    }

    /**
     * Tasks started by post(), keyed by the id it returned; entries leave the map only through
     * cancel() or cancelAll().
     */
    private Map<Integer, AsyncTask> works = new HashMap<>();

    /**
     * Starts at 0 and is incremented before use, so the first id handed out is 1.
     */
    private AtomicInteger id = new AtomicInteger();

    private final ApiHandler apiBackgroundThreadHandler;
    /**
     * Started in the constructor; its looper backs ApiHandler, so queued workers run on this
     * single thread in the order they were added.
     */
    private final HandlerThread apiBackgroundThread = new HandlerThread("api_background_thread_old");
    private OnErrorSession onErrorSession;

    private OkHttpClient apiClient;
    private OkHttpClient fileTransferClient;

    public enum ClientType {
        API,
        FILE_TRANSFER
    }

    public Nc2ApiHandler() {
        apiBackgroundThread.start();
        apiBackgroundThreadHandler = new ApiHandler(apiBackgroundThread.getLooper());

        // Client for ordinary API calls: 7 second connect and read timeouts, with its own
        // connection pool.
        apiClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool())
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(7, TimeUnit.SECONDS)
                .build();

        // Same 7 second connect timeout, but a 3 minute read timeout so long uploads and downloads
        // are not cut off.
        fileTransferClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool())
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Calls cancel(true) on every tracked task, which also interrupts a running one, then empties
     * the map whether or not each cancel succeeded.
     */
    public synchronized void cancelAll() {
        for (Integer key : works.keySet()) {
            AsyncTask task = works.get(key);

            if (task != null) {
                boolean result = task.cancel(true);
                CLog.d(TAG, String.format("Cancel Task [%d] : %s", key, String.valueOf(result)));
            }
        }
        works.clear();
    }

    /**
     * Returns false when the id is unknown or was already removed; otherwise it drops the entry
     * and returns what AsyncTask.cancel reported.
     */
    public synchronized boolean cancel(Integer id) {
        CLog.d(TAG, String.format("Cancel Task [%d]", id));
        AsyncTask task = works.get(id);
        if (null != task) {
            boolean result = task.cancel(true);
            works.remove(id);
            return result;
        }
        return false;
    }

    /**
     * Starts the runnable with execute(), which on modern Android uses AsyncTask's serial
     * executor, then returns a new id that can be passed to cancel().
     */
    public synchronized int post(final Runnable task) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                task.run();
                return null;
            }
        };

        asyncTask.execute();

        int currentId = id.incrementAndGet();
        works.put(currentId, asyncTask);

        CLog.d(TAG, String.format("Post Task [%d]", currentId));
        return currentId;
    }

    /**
     * Only forgets the session error listener; running tasks and queued workers are left
     * untouched.
     */
    public void clear() {
        onErrorSession = null;
    }

    //Old Nc2Api's for successor, Nc2NeApiWork
    // -----------------------------------------------------
    @Deprecated
    public static void postApi(Nc2ApiWorker apiWorker) {
        // Appends the worker to the background queue; it runs after every worker added before it.
        Nc2ApiHandler.get().apiBackgroundThreadHandler.addWork(apiWorker);
    }

    @Deprecated
    public static void postApiOutsideQueue(final Runnable runnable) {
        // Bypasses the ApiHandler queue and its 3325 pause by running on AsyncTask's thread pool,
        // so it can overlap other calls.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
// ----------------------------------------------------

    public static void postDelayed(Runnable r, long delayMillis) {
        CommunityBoard.getMainThreadHandler().postDelayed(r, delayMillis);
    }

    /**
     * Returns null for a null type, because neither branch matches.
     */
    public static OkHttpClient getOkhttpClient(ClientType type) {
        if (type == ClientType.API) {
            return Nc2ApiHandler.get().apiClient;
        } else if (type == ClientType.FILE_TRANSFER) {
            return Nc2ApiHandler.get().fileTransferClient;
        }

        return null;
    }

    public static OkHttpClient getFileTransferClient() {
        return get().fileTransferClient;
    }

    public static <T> void callback(final Nc2ApiResponse<T> nc2ApiResponse, final Nc2ApiCallback<T> callback) {

        // Unless the API is enabled, callbacks are dropped for every result type except BConfig
        // and Nc2Auth, which are still delivered; those calls appear to be what can enable it.
        if (nc2ApiResponse.getGenericClass() != BConfig.class
                && nc2ApiResponse.getGenericClass() != Nc2Auth.class
                && !RuntimeEnvironment.isEnableApi()) {
            CLog.force(TAG, "MISSING_CONFIG: Blocked call callback");
            return;
        }

        // Both the session error check and the caller's callback run on the main thread, in that
        // order.
        CommunityBoard.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                T result = nc2ApiResponse.result;

                if (result != null && result instanceof BaseApi) {
                    int error = ((BaseApi) result).error;
                    // -1 is ignored; 3100, 3101 and 3102 are forwarded to the OnErrorSession
                    // listener if one is set, and any other code falls through silently.
                    switch (error) {
                        case -1:
                            //no-op
                            break;
                        case 3100:
                        case 3101:
                        case 3102:
                            if(get().onErrorSession != null) {
                                get().onErrorSession.onErrorSession(error);
                            }
                    }
                }

                if(callback != null) {
                    callback.onResult(nc2ApiResponse);
                }
            }
        });
    }
    @Deprecated
    private  class ApiHandler extends Handler {
        List<Nc2ApiWorker> workerList = new LinkedList<>();
        private boolean isPaused = false;
        public ApiHandler(Looper looper) {
            super(looper);
            // Wrapped because addWork is called from other threads while handleMessage reads and
            // removes entries on the background thread.
            workerList = Collections.synchronizedList(workerList);
        }

        /**
         * Sends one message per added worker; extra messages are harmless, since each message
         * handles at most the head entry.
         */
        public synchronized void addWork(Nc2ApiWorker worker) {
            workerList.add(worker);
            sendEmptyMessage(0);
        }
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Messages that arrive while paused are dropped; the refresh callback sends a fresh
            // message when the pause ends.
            if(isPaused) {
                return;
            }

            if (workerList.size() > 0) {
                Nc2ApiWorker worker = workerList.get(0);
                // Runs the worker's request synchronously on this background thread.
                Nc2ApiResponse response = worker.doInBackground();

                Object result = response.result;

                // 3325: the session has to be verified again before the queue goes on
                if(result != null && result instanceof BaseApi && ((BaseApi) result).error == 3325) {
                    CLog.d(TAG, "3325. Try to verify session" + String.valueOf(msg));
                    // The worker is not removed, so after a successful refresh the same request
                    // runs again from the head of the queue.
                    isPaused = true;

                    BSession.get().getSessionProvider().refreshSession(new OnRefreshedSession() {
                        @Override
                        public void onSuccess() {
                            CLog.d(TAG, "Verify Session success");
                            isPaused = false;
                            apiBackgroundThreadHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFail() {
                            CLog.d(TAG, "Verify Session fail" + String.valueOf(msg));
                            isPaused = false;
                            // A failed refresh throws away every pending worker without invoking
                            // their callbacks, then reports 3325 to the listener.
                            workerList.clear();
                            if(get().onErrorSession != null) {
                                get().onErrorSession.onErrorSession(3325);
                            }
                        }
                    });
                }else {
                    Nc2ApiHandler.callback(response, worker.getApiCallback());
                    // The head is removed only after its callback has been posted, so a 3325
                    // response never consumes its worker.
                    workerList.remove(0);
                }

                // Keeps the chain going; if the queue was just paused, this message is dropped by
                // the isPaused check.
                if (workerList.size() > 0) {
                    apiBackgroundThreadHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    public static void setOnErrorSession(OnErrorSession onErrorSession) {
        get().onErrorSession = onErrorSession;
    }

    public static OnErrorSession getOnErrorSession() {
        return get().onErrorSession;
    }

    public static Nc2ApiHandler get() {
        return instance;
    }
}
