/*
 * Stores request parameters and a MetaData object. process later forwards them, together with the
 * given listener, to getPaymentInfo on the shared CommonPaymentApiManager instance, using the same
 * call as the other payment-info tasks.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpRequestTask;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class GetPaymentInfoHttpRequestTask extends HttpRequestTask {
    private static final String TAG = GetPaymentInfoHttpRequestTask.class.getSimpleName();

    private MetaData mMetaData = null;

    public GetPaymentInfoHttpRequestTask(NcJSONObject params, MetaData metaData) {
        super(params);
        mMetaData = metaData;
    }

    @Override
    public void process(BaseHttpRequest.Listener listener) {
        CommonPaymentApiManager.get().getPaymentInfo(getParams(), listener, mMetaData);
    }
}
