/*
 * Wraps four GuardianRequest calls. Each public method builds its request with a listener from
 * listener(callback, meta) and executes it with meta, so every outcome reaches the given callback
 * as a success or error result.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.requests.GuardianRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Runs GuardianDialog's requests and answers each with the response data or its error.
 */
public class GuardianManager {
    private static GuardianManager mInstance = null;

    private GuardianManager() {
    }

    /**
     * Synchronized so the lazy creation makes only one instance even when called from several
     * threads.
     */
    public static synchronized GuardianManager get() {
        if (mInstance == null) {
            mInstance = new GuardianManager();
        }
        return mInstance;
    }

    public void sendEmail(String guardianSession, String email, NcCallback callback, MetaData meta) {
        GuardianRequest.sendEmail(guardianSession, email, listener(callback, meta)).execute(meta);
    }

    public void verifyCode(String guardianSession, String emailTokenId, String code, NcCallback callback, MetaData meta) {
        GuardianRequest.verifyCode(guardianSession, emailTokenId, code, listener(callback, meta)).execute(meta);
    }

    public void agree(String guardianSession, String verifiedEmailToken, NcCallback callback, MetaData meta) {
        GuardianRequest.agree(guardianSession, verifiedEmailToken, listener(callback, meta)).execute(meta);
    }

    public void meetAgeLimit(String guardianSession, NcCallback callback, MetaData meta) {
        GuardianRequest.meetAgeLimit(guardianSession, listener(callback, meta)).execute(meta);
    }

    /**
     * callback and meta are final so the anonymous listener can capture them. callback must not be
     * null, since both branches call it directly.
     */
    private BaseHttpRequest.Listener listener(final NcCallback callback, final MetaData meta) {
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // Only the response's data goes into the success result.
                callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
            }

            @Override
            public void onError(HttpResponse response) {
                // The error result takes the API domain from meta along with the whole response.
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
            }
        };
    }
}
