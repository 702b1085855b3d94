/*
 * Wraps a result callback so that the outcome is first recorded as a native API log through
 * ApiLogManager, when logging is active for the given metadata, and only then passed on to the
 * caller's callback.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

public class ApiLogHelper {

    public static NcCallback wrap(final NcCallback callback, final MetaData meta) {
        return new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (ApiLogManager.get().isActive(meta)) {
                    if (result.isSucceed()) {
                        ApiLogManager.get().end(true, result.getData(), meta);
                    } else {
                        ApiLogManager.get().end(false, result.getError(), meta);
                    }
                }

                // A null callback is allowed; the log is still written.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
    }
}
