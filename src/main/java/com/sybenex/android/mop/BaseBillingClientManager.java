/*
 * Base for billing managers that report outcomes through one stored callback. Every send path
 * funnels into executeCallbackInternal, which runs the pre-action hook, delivers the result and
 * then runs the post-action hook; subclasses may override the hooks, which do nothing here. The
 * AndDestroyManager variants first call the subclass's destroy and deliver the result only from
 * its listener, so delivery depends on destroy invoking onDestroy.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

abstract class BaseBillingClientManager {
    private static final String TAG = "BaseBillingClientManager";

    interface OnDestroyListener {
        void onDestroy();
    }

    protected NcCallback mCallback;

    private void executeCallbackInternal(NcResult result) {
        executeCallbackPreAction();

        if (mCallback == null) {
            /* do nothing */
        } else {
            // A null result is reported as a plain success; with no callback set, the hooks still
            // run.
            mCallback.onCompleted(result == null ? NcResultBuilder.buildSuccess() : result);
        }

        executeCallbackPostAction();
    }

    abstract void destroy(final OnDestroyListener listener);

    protected void executeCallbackPostAction() {

    }

    protected void executeCallbackPreAction() {

    }

    protected void sendErrorEvent(final NcJSONObject error) {
        executeCallbackInternal(NcResultBuilder.buildError(error));
    }

    protected void sendErrorEventAndDestroyManager(final NcJSONObject error) {
        destroy(new OnDestroyListener() {
            @Override
            public void onDestroy() {
                sendErrorEvent(error);
            }
        });
    }

    protected void sendEvent(final NcResult result) {
        executeCallbackInternal(result);
    }

    protected void sendEvent(NcJSONObject data, NcJSONObject error) {
        executeCallbackInternal(NcResultBuilder.build(data, error));
    }

    protected void sendEventAndDestroyManager(final NcResult result) {
        destroy(new OnDestroyListener() {
            @Override
            public void onDestroy() {
                sendEvent(result);
            }
        });
    }
}
