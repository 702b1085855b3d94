package com.sybenex.android.mop.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.utils.LogUtils;

/**
 * View 대신에 텍스트가 중앙에 위치한 ProgressDialog의 지원을 위한 클래스
 */
public class ProgressSpinnerDialog extends Dialog {

    private final String TAG = ProgressSpinnerDialog.class.getSimpleName();
    private final int DEFAULT_PADDING = 10;

    /**
     * These are theme attributes, passed as defStyleAttr to the ProgressBar constructor.
     */
    public static class Style {
        public static final int INVERSE = android.R.attr.progressBarStyleInverse;
        public static final int LARGE = android.R.attr.progressBarStyleLarge;
        public static final int LARGE_INVERSE = android.R.attr.progressBarStyleLargeInverse;
        public static final int NORMAL = android.R.attr.progressBarStyle;
        public static final int SMALL = android.R.attr.progressBarStyleSmall;
        public static final int SMALL_INVERSE = android.R.attr.progressBarStyleSmallInverse;
    }

    private Context mContext;

    private ProgressBar mProgress;
    private TextView mTextView;

    private LinearLayout mLayout;

    /**
     * Creates a ProgressSpinner with the ProgressSpinner style
     *
     * @param context caller context.
     */
    public ProgressSpinnerDialog(Context context) {
        this(context, Style.NORMAL);
    }

    /**
     * Creates a ProgressSpinner with the given style
     *
     * @param context caller context.
     * @param style   progress style.
     */
    public ProgressSpinnerDialog(Context context, int style) {
        super(context);
        mContext = context;
        initialize(style);
    }

    /**
     * requestWindowFeature must run before addContentView, because Dialog rejects feature requests
     * once content exists. The transparent window background leaves only the spinner and text
     * visible over the dim.
     */
    private void initialize(int style) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setDimBehind(true);

        // This single WRAP_CONTENT instance is shared by the spinner, the text and the content
        // view.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mProgress = new ProgressBar(mContext, null, style);
        mProgress.setLayoutParams(layoutParams);

        mTextView = new TextView(mContext);
        // The text stays hidden until show() finds non-empty text.
        mTextView.setVisibility(View.GONE);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setTextColor(Color.WHITE);
        // This 10 px top gap separates the text from the spinner in the default vertical layout.
        mTextView.setPadding(0, DEFAULT_PADDING, 0, 0);

        mLayout = new LinearLayout(mContext);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(mProgress);
        mLayout.addView(mTextView);

        addContentView(mLayout, layoutParams);
    }

    /*
     * @see android.app.Dialog#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // While the SDK runs in immersive mode, the bar-hiding flags are reapplied on every focus
        // gain, so the dialog window keeps the system bars hidden.
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Window window = this.getWindow();

            if (NcEnvironment.get().isImmersiveModeEnabled() && window != null) {
                View peekView = window.peekDecorView();

                if (peekView != null) {
                    // The existing flags are kept, and the hiding flags are added to them.
                    int uiOptions = peekView.getSystemUiVisibility();
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;

                    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }

                    peekView.setSystemUiVisibility(uiOptions);
                }

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Set whether screen dims while progress is showing
     *
     * @param dim whether screen dim is showing
     */
    public void setDimBehind(boolean dim) {
        // This is also called from initialize(). An IllegalArgumentException from the window is
        // logged instead of thrown.
        try {
            if (dim) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "IllegalArgumentException : ", e);
        }
    }

    /**
     * Set the layout orientation.
     *
     * @param orientation horizontal or vertical.
     */
    public void setOrientation(int orientation) {
        // The 10 px gap moves from the top to the left, so it stays between spinner and text. Any
        // value other than HORIZONTAL gets vertical padding but is still passed to the layout
        // unchanged.
        if (orientation == LinearLayout.HORIZONTAL) {
            mTextView.setPadding(DEFAULT_PADDING, 0, 0, 0);
        } else {
            mTextView.setPadding(0, DEFAULT_PADDING, 0, 0);
        }

        mLayout.setOrientation(orientation);
    }

    /**
     * Set progress drawable.
     *
     * @param id progress drawable resource id.
     */
    public void setProgressDrawable(int id) {
        mProgress.setProgressDrawable(mContext.getResources().getDrawable(id));
    }

    /**
     * Set progress drawable.
     *
     * @param drawable progress drawable.
     */
    public void setProgressDrawable(Drawable drawable) {
        mProgress.setProgressDrawable(drawable);
    }

    /**
     * Set text (id) to the text view.
     *
     * @param id string resource id.
     */
    public void setText(int id) {
        mTextView.setText(id);
    }

    /**
     * Set text (string) to the text view.
     *
     * @param text string.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Set text color to the text view.
     *
     * @param color color.
     */
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Set text color to the text view.
     *
     * @param colors color list.
     */
    public void setTextColor(ColorStateList colors) {
        mTextView.setTextColor(colors);
    }

    /**
     * Set text size to the text view.
     *
     * @param size text size.
     */
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    /**
     * Set text size to the text view.
     *
     * @param unit text unit.
     * @param size text size.
     */
    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    @Override
    public void show() {
        // Visibility is recomputed on every show, so clearing the text before show hides the text
        // view again.
        mTextView.setVisibility(TextUtils.isEmpty(mTextView.getText()) ? View.GONE : View.VISIBLE);

        // An exception from Dialog.show, such as a BadTokenException for a window that is gone, is
        // logged and swallowed. The caller gets no signal that the dialog did not appear.
        try {
            super.show();
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
        }
    }

}
