/*
 * Base for the SDK's dialogs. Every constructor stores the context and runs the same setup: it
 * applies the SDK language, removes the title bar, makes the window background transparent, blocks
 * cancel on outside touch, creates a progress spinner, reads the theme and then calls the
 * subclass's setupUi. Each time the dialog gains focus it reapplies the immersive and fullscreen
 * system UI flags.
 */
package com.sybenex.android.mop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;

public abstract class BaseNcDialog extends Dialog {
    private static final String TAG = BaseNcDialog.class.getSimpleName();

    protected Context mContext;
    protected ProgressSpinnerDialog mProgressSpinner;
    protected int mTheme;
    private Window window;

    public BaseNcDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initialize();
    }

    public BaseNcDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initialize();
    }

    protected BaseNcDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        initialize();
    }

    /**
     * Runs from the base constructor, so setupUi executes before the subclass's field initializers
     * and constructor body, and fields they set are not yet available there. requestWindowFeature
     * comes first because window features must be requested before content is added.
     */
    private void initialize() {
        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        mProgressSpinner = new ProgressSpinnerDialog(mContext);
        mTheme = PlatformSdkManager.get().getTheme();
        setupUi();
    }

    protected abstract void setupUi();

    /**
     * Exceptions from the platform dismiss are logged as warnings instead of reaching the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reapplied on every focus gain because the system clears the hide-navigation and fullscreen
     * flags after the user interacts with the bars. Notch screens get the flags without
     * LAYOUT_FULLSCREEN; other screens also lay out behind the status bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if(window != null) {
                View decorView = window.peekDecorView();
                if (decorView != null) {
                    int flag = decorView.getSystemUiVisibility();
                    if (NcEnvironment.get().isImmersiveModeEnabled()) {
                        flag = flag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        }
                    }
                    if (NcEnvironment.get().isNotchScreen()) {
                        decorView.setSystemUiVisibility(flag);
                    } else {
                        decorView.setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
