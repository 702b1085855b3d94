/*
 * Holds request parameters and a MetaData object as an HttpRequestTask. When process runs, it
 * passes the parameters, the caller's listener and the stored metadata to getPaymentInfo on the
 * shared CommonPaymentApiManager instance.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpRequestTask;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class GetOneStorePaymentInfoHttpRequestTaskV2 extends HttpRequestTask {
    private static final String TAG = GetOneStorePaymentInfoHttpRequestTaskV2.class.getSimpleName();

    private MetaData mMetaData = null;

    public GetOneStorePaymentInfoHttpRequestTaskV2(NcJSONObject params, MetaData metaData) {
        super(params);
        mMetaData = metaData;
    }

    @Override
    public void process(BaseHttpRequest.Listener listener) {
        CommonPaymentApiManager.get().getPaymentInfo(getParams(), listener, mMetaData);
    }
}
