/*
 * Dialog that shows an indeterminate spinner with an optional line of text below or beside it, on
 * a transparent, dimmed window. The constructor builds the spinner, the text view and a centering
 * LinearLayout that holds them. The setters then restyle those views. show decides whether the
 * text is visible from what the text view holds at that moment.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.annotation.TargetApi;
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

public class IUProgressSpinnerDialog extends Dialog {
    private final String TAG = IUProgressSpinnerDialog.class.getSimpleName();
    private Context mContext;
    private LinearLayout mLayout;
    private TextView mTextView;
    private ProgressBar mProgress;

    /**
     * Gap in raw pixels between spinner and text; setPadding does not scale it by density.
     */
    private final int DEFAULT_PADDING = 10;

    public IUProgressSpinnerDialog(Context context) {
        // Defaults to the platform's normal progress bar style.
        this(context, Style.NORMAL);
    }

    /**
     * style is a theme attribute id from Style, later used as the ProgressBar's defStyleAttr.
     */
    public IUProgressSpinnerDialog(Context context, int style) {
        super(context);
        this.mContext = context;
        initialize(style);
    }

    @SuppressWarnings("deprecation")
    private void initialize(int style) {
        // A window feature must be requested before content is added, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the spinner and text visible over the dimmed
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setDimBehind(true);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With null attributes and the style as defStyleAttr, the spinner takes its look from that
        // theme attribute, e.g. Style.LARGE for a large spinner.
        mProgress = new ProgressBar(mContext, null, style);
        mProgress.setLayoutParams(params);
        mTextView = new TextView(mContext);
        // Hidden until show finds text in it.
        mTextView.setVisibility(View.GONE);
        mTextView.setLayoutParams(params);
        mTextView.setTextColor(Color.WHITE);
        // Top padding suits the default vertical stacking; setOrientation moves the gap to the
        // left for horizontal.
        mTextView.setPadding(0, DEFAULT_PADDING, 0, 0);

        mLayout = new LinearLayout(mContext);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(mProgress);
        mLayout.addView(mTextView);

        addContentView(mLayout, params);
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.DONUT)
    public void setDimBehind(boolean dim) {
        try {
            // Adds or clears the dim flag on the window; an IllegalArgumentException from the
            // window is caught, and the call then does nothing more.
            if (dim) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @SuppressWarnings("unused")
    public void setOrientation(int orientation) {
        // Horizontal puts the text to the right of the spinner, so the gap goes on its left; any
        // other value is treated as vertical, with the gap on top.
        if (orientation == LinearLayout.HORIZONTAL) {
            mTextView.setPadding(DEFAULT_PADDING, 0, 0, 0);
        } else {
            mTextView.setPadding(0, DEFAULT_PADDING, 0, 0);
        }
        mLayout.setOrientation(orientation);
    }

    public void setProgressDrawable(int id) {
        // Looks the drawable up in the resources of the context passed to the constructor.
        mProgress.setIndeterminateDrawable(mContext.getResources().getDrawable(id));
    }

    public void setProgressDrawable(Drawable d) {
        mProgress.setIndeterminateDrawable(d);
    }

    @SuppressWarnings("unused")
    public void setText(int resid) {
        mTextView.setText(resid);
    }

    @SuppressWarnings("unused")
    public void setText(String txt) {
        mTextView.setText(txt);
    }

    @SuppressWarnings("unused")
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    @SuppressWarnings("unused")
    public void setTextColor(ColorStateList color) {
        mTextView.setTextColor(color);
    }

    @SuppressWarnings("unused")
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    @SuppressWarnings("unused")
    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    @Override
    public void show() {
        // From API 28 the window is passed to Util.setCutOutMode before showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Util.setCutOutMode(getWindow());
        }
        // Visibility is decided only here, so text set after show stays hidden if the view was
        // empty at the time, until show is called again.
        mTextView.setVisibility(!TextUtils.isEmpty(mTextView.getText()) ? View.VISIBLE : View.GONE);
        // An exception thrown by super.show is caught, so the caller gets no error and the dialog
        // may simply not appear.
        try {
            super.show();
        } catch (Exception ignored) { }
    }

    /**
     * Theme attribute ids, not style resources, meant for the style constructor argument.
     */
    public static class Style {
        public static final int LARGE = android.R.attr.progressBarStyleLarge;
        public static final int INVERSE = android.R.attr.progressBarStyleInverse;
        public static final int LARGE_INVERSE = android.R.attr.progressBarStyleLargeInverse;
        public static final int NORMAL = android.R.attr.progressBarStyle;
        public static final int SMALL = android.R.attr.progressBarStyleSmall;
        public static final int SMALL_INVERSE = android.R.attr.progressBarStyleSmallInverse;
    }
}
