/*
 * Base for the SDK's fragments. It inflates the subclass layout for the current theme, tints the
 * system bars, owns a progress spinner, and finishes the host activity instead of restoring from
 * saved state. Subclasses supply layouts through getLayoutResId and getDiffThemeLayoutResId and
 * set up their views in the no-argument onCreateView hook.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;

public abstract class BaseNcFragment extends Fragment {
    private static final String TAG = BaseNcFragment.class.getSimpleName();
    private static final String KEY_IS_SAVED_INSTANCE_STATE = "is_saved_instance_state";

    protected View mRootView;
    protected Context mContext;
    protected ProgressSpinnerDialog mProgressSpinner;
    protected boolean isFinished = false;

    protected abstract int getLayoutResId();
    protected int getDiffThemeLayoutResId() {
        return 0;
    }
    protected void onCreateView() {}

    /**
     * Light theme with a positive alternate layout inflates that layout with a light status bar
     * and white bars; any other case inflates the default layout with dark bars. A non-positive
     * getLayoutResId returns null, so no view is created and the hook is not called. Bar colors
     * are set only on API 23 and later.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());

        int resId = getLayoutResId();
        int diffThemeResId = getDiffThemeLayoutResId();
        int theme = PlatformSdkManager.get().getTheme();
        if (resId > 0) {
            String color;
            if(theme == PlatformSdkManager.ThemeType.LIGHT_MODE.getValue() && diffThemeResId > 0) {
                mRootView = inflater.inflate(diffThemeResId, null);
                setStatusBarThemeLight();
                color = "#FFFFFF";
            }else {
                mRootView = inflater.inflate(resId, null);
                color = "#171717";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
                getActivity().getWindow().setStatusBarColor(Color.parseColor(color));
                getActivity().getWindow().setNavigationBarColor(Color.parseColor(color));
            }
            onCreateView();
        }
        return mRootView;
    }

    /**
     * setSystemUiVisibility replaces the decor view's flags with only the light-status-bar flag,
     * so flags set earlier on that view are cleared.
     */
    protected void setStatusBarThemeLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * onSaveInstanceState always stores the marker, so any recreation from saved state finishes
     * the activity. On that path no spinner is created, and the progress helpers then do nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate!");

        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_SAVED_INSTANCE_STATE)) {
            preventRestoreActivity();
            return;
        }

        mProgressSpinner = new ProgressSpinnerDialog(getActivity());
    }

    private void preventRestoreActivity() {
        onFinishActivityWhenRestoreState();
        finish();
    }

    protected void onFinishActivityWhenRestoreState() {
        // Hook for subclasses
    }

    /**
     * Does nothing when the spinner is null, as it is after onDestroy or on the restore path.
     */
    protected void showProgress(boolean dimBehind, boolean isCancelable) {
        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(dimBehind);
            mProgressSpinner.setCancelable(isCancelable);
            mProgressSpinner.show();
        }
    }

    protected void showProgress(boolean dimBehind) {
        showProgress(dimBehind, true);
    }

    protected void showProgress() {
        showProgress(true);
    }

    protected void dismissProgress() {
        if (mProgressSpinner != null) {
            Activity activity = getActivity();
            // Dismissed also while the activity is finishing, so the dialog window is not leaked.
            if (activity != null) {
                mProgressSpinner.dismiss();
            }
        }
    }

    /**
     * isFinished is set only when an activity is attached; without one the call does nothing.
     */
    protected void finish() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        isFinished = true;

        activity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SAVED_INSTANCE_STATE, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, "onStart : " + String.valueOf(getClass()));
    }

    /**
     * Nulling the spinner makes later showProgress and dismissProgress calls do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");

        if (mProgressSpinner != null) {
            mProgressSpinner.dismiss();
        }
        mProgressSpinner = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
    }

    protected boolean onBackPressed() {
        return false;
    }
}
