/*
 * An HttpRequestTask that keeps the MetaData passed at construction. Its process step sends the
 * parameters, that metadata and the caller's listener to CommonPaymentApiManager's getPaymentInfo,
 * the same request the other payment-info tasks make.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpRequestTask;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class GetSamsungPaymentInfoHttpRequestTask extends HttpRequestTask {
    private static final String TAG = GetSamsungPaymentInfoHttpRequestTask.class.getSimpleName();

    private MetaData mMetaData = null;

    public GetSamsungPaymentInfoHttpRequestTask(NcJSONObject params, MetaData metaData) {
        super(params);
        mMetaData = metaData;
    }

    @Override
    public void process(BaseHttpRequest.Listener listener) {
        CommonPaymentApiManager.get().getPaymentInfo(getParams(), listener, mMetaData);
    }
}
