/*
 * Queued request that fetches payment info for one stored payment id; process sends the task's
 * params through the payment API with the meta held by the in-app listener.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpRequestTask;
import com.sybenex.android.mop.apigate.NcJSONObject;

class PaymentInfoRequestTask extends HttpRequestTask {
    final SubsSkuDetailsListener subsListener;

    PaymentInfoRequestTask(SubsSkuDetailsListener subsListener, NcJSONObject params) {
        super(params);
        this.subsListener = subsListener;
    }

    @Override
    protected void process(BaseHttpRequest.Listener listener) {
        CommonPaymentApiManager.get().getPaymentInfo(getParams(), listener, subsListener.inAppListener.meta);
    }
}
