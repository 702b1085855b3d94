package com.sybenex.sdk.community.board.ne;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.board.api.ne.Nc2NeFileWorker;
import com.sybenex.sdk.community.board.api.ne.Nc2NeWorker;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;
import com.sybenex.sdk.community.board.ne.api.NeWorker;
import com.sybenex.sdk.community.board.ne.internal.NeAsyncHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the board's API works: in the one queue (postWork waits for the answer, postWorkAsync
 * returns at once and the work's callback gets it), beside the queue (doWorkOutsideQueue), or as a
 * file upload (requestFileUpload, on the calling thread). Reached through Ne.Companion.
 */
public class Ne {

    public static final Companion Companion = new Companion();

    public static class Companion {
        private Ne instance;

        public synchronized Ne get() {
            if (instance == null) {
                instance = new Ne();
            }
            return instance;
        }

        public void postWorkAsync(NeWork work) {
            get().postWorkAsync(work);
        }
    }

    private final NeWorker worker = new Nc2NeWorker();
    private final NeWorker fileWorker = new Nc2NeFileWorker();
    private final NeAsyncHandler queue = new NeAsyncHandler();
    private final ExecutorService outsideQueue = Executors.newCachedThreadPool();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private Ne() {
    }

    /** Queues the work and waits for its response. On the queue's own thread it runs at once. */
    @SuppressWarnings("unchecked")
    public <T> NeNetworkResponse<T> postWork(NeWork<T> work) {
        work.mainThreadHandler = mainThreadHandler;
        if (queue.isQueueThread()) {
            return NeAsyncHandler.execute(work, worker);
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<NeNetworkResponse> response = new AtomicReference<>();
        queue.addWork(work, worker, finished -> {
            response.set(finished);
            done.countDown();
        });
        boolean interrupted = false;
        while (done.getCount() > 0) {
            try {
                done.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return response.get();
    }

    public void postWorkAsync(NeWork work) {
        work.mainThreadHandler = mainThreadHandler;
        queue.addWork(work, worker, null);
    }

    /** Runs the work on its own thread, so it neither waits for nor holds up the queue. */
    public void doWorkOutsideQueue(final NeWork work) {
        work.mainThreadHandler = mainThreadHandler;
        outsideQueue.execute(() -> NeAsyncHandler.execute(work, worker));
    }

    /** Sends the files of the work's request (multipart) on the calling thread. */
    public <T> NeNetworkResponse<T> requestFileUpload(NeWork<T> work) {
        work.mainThreadHandler = mainThreadHandler;
        return NeAsyncHandler.execute(work, fileWorker);
    }
}
