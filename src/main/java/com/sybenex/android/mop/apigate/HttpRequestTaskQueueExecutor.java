/*
 * Runs queued HTTP request tasks one at a time and gives all their responses to one listener at
 * the end. Tasks are queued with add, and execute starts the first one. Each task's success or
 * error callback appends its response, then either starts the next task or, once the queue is
 * empty, reports the collected list. Responses are collected in queue order, and an empty queue
 * reports a new empty list at once.
 */
package com.sybenex.android.mop.apigate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpRequestTaskQueueExecutor {

    private static final String TAG = "HttpRequestTaskQueueExecutor";

    private BlockingQueue<HttpRequestTask> mRequestQueue = new LinkedBlockingQueue<HttpRequestTask>();

    private List<HttpResponse> mResponseList = new ArrayList<>();

    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        public void onComplete(final List<HttpResponse> responseList);

    }

    /**
     * poll takes the head task. execute calls this only when the queue is non-empty, and
     * executeNextQueueIfNeeded calls it only when isEmpty is false.
     */
    private void executeInternal() {
        HttpRequestTask requestTask = mRequestQueue.poll();
        requestTask.process(new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                executeNextQueueIfNeeded(response);
            }

            @Override
            public void onError(HttpResponse response) {
                executeNextQueueIfNeeded(response);
            }
        });
    }

    /**
     * Success and error both land here, so a failed task does not stop the chain, and its response
     * still takes its place in the list.
     */
    private void executeNextQueueIfNeeded(HttpResponse response) {
        mResponseList.add(response);

        if (mRequestQueue.isEmpty() == true) {
            if (null != mListener) {
                mListener.onComplete(mResponseList);
            }

        } else {
            executeInternal();
        }
    }

    public void add(HttpRequestTask requestTask) {
        mRequestQueue.add(requestTask);
    }

    public void execute(OnCompleteListener listener) {
        mListener = listener;

        if (null == mRequestQueue || mRequestQueue.size() == 0) {
            if (null != mListener) {
                mListener.onComplete(new ArrayList<HttpResponse>());

            }
        } else {
            executeInternal();
        }
    }

}
