package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Hands what GoogleBridge or a provider's fragment reports through InternalCallbackHelper to the
 * caller as its NcResult: (true[, value]) is a success, carrying the value under valueKey when one
 * is given; (false, errorCode[, message]) is that error. A fragment that waits for a finish id to
 * close gets it first.
 */
class ProviderResultCallback implements InternalCallback {

    private final NcCallback mCallback;
    private final MetaData mMetaData;
    private final String mValueKey;
    private final InternalCallbackHelper.CallbackId mFinishId;

    ProviderResultCallback(NcCallback callback, MetaData metaData) {
        this(callback, metaData, null, null);
    }

    ProviderResultCallback(NcCallback callback, MetaData metaData, String valueKey, InternalCallbackHelper.CallbackId finishId) {
        mCallback = callback;
        mMetaData = metaData;
        mValueKey = valueKey;
        mFinishId = finishId;
    }

    @Override
    public Object callback(Object... args) {
        if (mFinishId != null) {
            InternalCallbackHelper.get().executeCallback(mFinishId);
        }
        if (mCallback == null) {
            return null;
        }

        if ((boolean) args[0]) {
            NcJSONObject data = null;
            if (mValueKey != null) {
                data = new NcJSONObject();
                data.put(mValueKey, args.length > 1 ? args[1] : null);
            }
            mCallback.onCompleted(NcResultBuilder.buildSuccess(data));
        } else {
            NcError.Error error = NcError.Error.getError((int) args[1]);
            String message = args.length > 2 ? (String) args[2] : null;
            mCallback.onCompleted(TextUtils.isEmpty(message)
                    ? NcResultBuilder.buildError(mMetaData.getApiDomain(), error)
                    : NcResultBuilder.buildError(mMetaData.getApiDomain(), error, message));
        }
        return null;
    }
}
