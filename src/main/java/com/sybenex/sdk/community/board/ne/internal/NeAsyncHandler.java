package com.sybenex.sdk.community.board.ne.internal;

import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;
import com.sybenex.sdk.community.board.ne.api.NeWorker;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queue of works: one thread runs them one at a time, in order. A work whose response asks for
 * a pause (the session must be renewed) stays at the head, and the queue waits until the work
 * resumes (it runs again) or stops (it ends with the response it got); then the works behind it
 * run.
 */
public class NeAsyncHandler {

    /** Hears when a work has ended, with its final response. */
    public interface OnFinished {
        void onFinished(NeNetworkResponse response);
    }

    private static class Entry {
        final NeWork work;
        final NeWorker worker;
        final OnFinished onFinished;
        NeNetworkResponse pending;

        Entry(NeWork work, NeWorker worker, OnFinished onFinished) {
            this.work = work;
            this.worker = worker;
            this.onFinished = onFinished;
        }
    }

    private final LinkedList<Entry> queue = new LinkedList<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread t = new Thread(runnable, "ne_works");
        t.setDaemon(true);
        return t;
    });
    private volatile Thread queueThread;
    private boolean paused;

    public void addWork(NeWork work, NeWorker worker, OnFinished onFinished) {
        synchronized (this) {
            queue.add(new Entry(work, worker, onFinished));
        }
        thread.execute(this::next);
    }

    /** True on the queue's own thread, where a work must not wait for the queue. */
    public boolean isQueueThread() {
        return Thread.currentThread() == queueThread;
    }

    /** Runs the paused work again. */
    public void resumeWork() {
        synchronized (this) {
            paused = false;
        }
        thread.execute(this::next);
    }

    /** Ends the paused work with the response that paused it; the queue goes on. */
    public void stopWorks() {
        Entry entry;
        synchronized (this) {
            if (!paused) {
                return;
            }
            paused = false;
            entry = queue.poll();
        }
        finish(entry.work, entry.pending);
        if (entry.onFinished != null) {
            entry.onFinished.onFinished(entry.pending);
        }
        thread.execute(this::next);
    }

    private void next() {
        queueThread = Thread.currentThread();
        Entry entry;
        synchronized (this) {
            if (paused || queue.isEmpty()) {
                return;
            }
            entry = queue.peek();
        }
        NeNetworkResponse response = doWork(entry.work, entry.worker);
        if (entry.work.isNeedPause(response)) {
            synchronized (this) {
                paused = true;
                entry.pending = response;
            }
            entry.work.onPauseInternal(this);
            return;
        }
        synchronized (this) {
            queue.remove(entry);
        }
        finish(entry.work, response);
        if (entry.onFinished != null) {
            entry.onFinished.onFinished(response);
        }
        thread.execute(this::next);
    }

    /** Runs a work outside the queue: its request, then its result and callback. */
    public static <T> NeNetworkResponse<T> execute(NeWork<T> work, NeWorker worker) {
        NeNetworkResponse<T> response = doWork(work, worker);
        finish(work, response);
        return response;
    }

    private static <T> NeNetworkResponse<T> doWork(NeWork<T> work, NeWorker worker) {
        try {
            return worker.doWork(work);
        } catch (RuntimeException e) {
            return worker.handleException(work, null, e);
        }
    }

    /**
     * A successful answer is read into the result; a common error (such as a lost session) is
     * handled by the work; then the callback gets the response, on the main thread unless the
     * request asked for the background.
     */
    @SuppressWarnings("unchecked")
    private static <T> void finish(final NeWork<T> work, final NeNetworkResponse<T> response) {
        if (response.getResponse() != null && response.getResponse().isSuccess()) {
            response.result = work.convert(response);
        }
        if (work.hasCommonError(response)) {
            work.doInCommonError(response);
        }
        final NeNetworkCallBack<T> callBack = work.neRequest.callBack;
        if (callBack == null) {
            return;
        }
        if (work.neRequest.callBackInBackground || work.mainThreadHandler == null) {
            callBack.onResult(response);
        } else {
            work.mainThreadHandler.post(() -> callBack.onResult(response));
        }
    }
}
