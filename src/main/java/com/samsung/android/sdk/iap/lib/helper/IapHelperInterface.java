/*
 * Keeps one shared helper instance that holds an Android context. The first getInstance call
 * builds the instance with the context exactly as passed. Each later call reuses that instance and
 * swaps its context for the caller's application context.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Log;

public class IapHelperInterface {
    private static final String TAG = "IapHelperInterface";

    protected Context mContext = null;
    /**
     * Shared by every getInstance caller. It is set lazily on the first call, with no locking.
     */
    protected static IapHelperInterface mInstance;

    protected IapHelperInterface(Context context) {
        mContext = context;
    }

    public static IapHelperInterface getInstance(Context context) {
        if (mInstance == null) {
            Log.d(TAG, "getInstance new: mContext " + context);
            mInstance = new IapHelperInterface(context);
        } else {
            Log.d(TAG, "getInstance old: mContext " + context);
            mInstance._setContextAndMode(context);
        }
        return mInstance;
    }

    protected void _setContextAndMode(Context context) {
        // Unlike the constructor, this stores the application context rather than the passed one.
        mContext = context.getApplicationContext();
    }
}
