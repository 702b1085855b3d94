/*
 * Applies the SDK language to the context a dialog fragment attaches to and keeps that context in
 * mContext.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;

public abstract class BaseNcDialogFragment extends DialogFragment {
    private static final String TAG = BaseNcDialogFragment.class.getSimpleName();

    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API 23 the platform calls onAttach(Context), whose superclass form calls this
        // overload, so the check keeps the work from running twice; older versions reach only this
        // overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.mContext = activity;
            NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());
    }
}
