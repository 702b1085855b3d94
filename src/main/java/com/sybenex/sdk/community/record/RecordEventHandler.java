/*
 * Fans out recording events to every registered OnRecordListener, and also relays two internal
 * events to a single RecordInternalCallback. The single process-wide instance comes from get().
 * Listeners are added, replaced or removed through the package-private methods, which
 * RecordManager forwards to. Each public OnRecordListener method posts its work to the main
 * looper, so listeners run on the main thread after the caller has returned. The
 * executeOn...Internal methods instead call the internal callback at once on the caller's thread.
 */
package com.sybenex.sdk.community.record;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.board.Nc2SdkError;

import java.util.ArrayList;
import java.util.List;

class RecordEventHandler implements OnRecordListener {

    private static final String TAG = "RecordEventHandler";
    /**
     * Volatile so that the double-checked creation in get() publishes a fully built instance to
     * other threads.
     */
    private static volatile RecordEventHandler mInstance;
    /**
     * Single slot: setInternalCallback replaces it, and while it is null the internal execute
     * methods do nothing.
     */
    private RecordInternalCallback mInternalCallback;
    /**
     * Holds listeners in registration order and allows duplicates, so a listener added twice gets
     * each event twice and removeRecordListener removes one occurrence per call.
     */
    private List<OnRecordListener> mListeners = new ArrayList<>();
    private Handler mHandler;

    private RecordEventHandler() {
        // Bound to the main looper, so every posted dispatch runs on the UI thread whichever
        // thread raised the event.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static RecordEventHandler get() {
        if (mInstance == null) {
            synchronized (RecordEventHandler.class) {
                if (mInstance == null) {
                    mInstance = new RecordEventHandler();
                }
            }
        }
        return mInstance;
    }

    void addRecordListener(OnRecordListener onRecordListener) {
        if (mListeners != null) {
            mListeners.add(onRecordListener);
        }
    }

    void executeOnErrorInternal(Nc2SdkError.Error error) {
        executeOnErrorInternal(error, null);
    }

    /**
     * Unlike the listener events, this goes straight to the internal callback on the calling
     * thread without posting.
     */
    void executeOnErrorInternal(Nc2SdkError.Error error, String message) {
        if (mInternalCallback != null) {
            mInternalCallback.onErrorInternal(error, message);
        }
    }

    void executeOnRecordingInternal(long recordTime) {
        if (mInternalCallback != null) {
            mInternalCallback.onRecordingInternal(recordTime);
        }
    }

    @Override
    public void onCompletion(final String filePath, final State state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    // Iterates over a copy taken when the posted task runs, so a listener that
                    // adds or removes listeners inside its callback does not change this loop.
                    for (OnRecordListener onRecordListener : new ArrayList<>(mListeners)) {
                        if (onRecordListener != null) {
                            onRecordListener.onCompletion(filePath, state);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the domain and code in an Nc2SdkError and delivers it like any other error, on the
     * main thread.
     */
    public void onError(Nc2SdkError.Domain domain, Nc2SdkError.Error errorCode) {
        onError(new Nc2SdkError(domain, errorCode));
    }

    public void onError(Nc2SdkError.Domain domain, Nc2SdkError.Error errorCode, String errorMessage) {
        onError(new Nc2SdkError(domain, errorCode, errorMessage));
    }

    @Override
    public void onError(final Nc2SdkError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    for (OnRecordListener onRecordListener : new ArrayList<>(mListeners)) {
                        if (onRecordListener != null) {
                            onRecordListener.onError(error);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPaused() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    for (OnRecordListener onRecordListener : mListeners) {
                        if (onRecordListener != null) {
                            onRecordListener.onPaused();

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRecording(final long recordTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    for (OnRecordListener onRecordListener : mListeners) {
                        if (onRecordListener != null) {
                            onRecordListener.onRecording(recordTime);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResumed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    for (OnRecordListener onRecordListener : mListeners) {
                        if (onRecordListener != null) {
                            onRecordListener.onResumed();

                        }
                    }
                }
            }
        });

    }

    @Override
    public void onStarted(final String savePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    for (OnRecordListener onRecordListener : mListeners) {
                        if (onRecordListener != null) {
                            onRecordListener.onStarted(savePath);

                        }
                    }
                }
            }
        });
    }

    void removeAllRecordListeners() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    void removeRecordListener(OnRecordListener onRecordListener) {
        if (mListeners != null) {
            mListeners.remove(onRecordListener);
        }
    }

    void setInternalCallback(RecordInternalCallback internalCallback) {
        mInternalCallback = internalCallback;
    }

    /**
     * Replaces every current listener, including ones added with addRecordListener, with this one.
     * The dispatch loops skip a null entry.
     */
    void setRecordListener(OnRecordListener onRecordListener) {
        if (mListeners != null) {
            mListeners.clear();
            mListeners.add(onRecordListener);
        }
    }

    interface RecordInternalCallback {
        void onErrorInternal(Nc2SdkError.Error errorCode, String errorMessage);

        void onRecordingInternal(long recordTime);
    }
}
