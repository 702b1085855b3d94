/*
 * A login provider button whose inflated child layout holds an icon, a title, a spacer view and a
 * bordered background view. The constructors only inflate and look up these children, and setUI()
 * then styles them for one provider. Call setNcIcon() before setUI(), because setUI() reads the
 * flag when it picks the icon. getProviderName() returns null until setUI() has run with a
 * non-empty name.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * 아이디 연동 버튼
 */
public class LoginItemView extends LinearLayout {

    /**
     * Each constant carries the drawable resource name that setUI() resolves through ResourceUtils
     * and applies to the background view.
     */
    public enum BackgroundColor {

        White("ncmop_login_select_item_border_white"),
        Gray("ncmop_login_select_item_border_gray");

        private String drawableName;

        BackgroundColor(String drawableName) {
            this.drawableName = drawableName;
        }

    }

    private static final String TAG = LoginItemView.class.getSimpleName();

    /**
     * These limits are applied only when a title is given: the title shows on one line, at most 11
     * ems wide, and is cut off at the end with an ellipsis.
     */
    private static final int BUTTON_TEXT_MAX_EMS = 11;
    private static final int BUTTON_TEXT_MAX_LINES = 1;

    private ImageView mImageView;
    private TextView mTextView;
    private View mMarginView;
    private RelativeLayout mLayout;
    private View mBackgroundView;
    private String mProviderName;

    /**
     * When this is true, setUI() uses the key "nc" in place of the provider name to pick the icon.
     */
    private boolean mNcIcon = false;


    public LoginItemView(Context context) {
        super(context);

        init();
    }

    public LoginItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LoginItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * The layout is inflated with a null parent and then added as this view's only child. Every
     * resource id is found by name through the SDK's application context. The fields stay null if
     * no inflater is returned.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View childView = inflater.inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_login_item"), null);

            mImageView = (ImageView) childView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "login_item_button_icon_image"));
            mTextView = (TextView) childView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "login_item_button_icon_text"));
            mMarginView = childView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "login_item_button_icon_margin"));
            mLayout = (RelativeLayout) childView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "login_item_layout"));
            mBackgroundView = childView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "login_item_background"));

            addView(childView);
        }
    }

    public RelativeLayout getLayout() {
        return mLayout;
    }

    public String getProviderName() {
        return mProviderName;
    }

    /**
     * The cast works only while mLayout sits in a LinearLayout, because LayoutParams here means
     * LinearLayout.LayoutParams.
     */
    public LayoutParams getViewLayoutParams() {
        return (LayoutParams) mLayout.getLayoutParams();
    }

    public void setNcIcon(boolean ncIcon) {
        mNcIcon = ncIcon;
    }

    /**
     * An empty or null providerName returns at once and leaves the views and mProviderName as they
     * were. height is in pixels and goes to the background view.
     */
    public void setUI(String providerName, BackgroundColor backgroundColor, int height, String providerTitle, boolean showProviderInfo) {
        if (TextUtils.isEmpty(providerName)) {
            return;
        }

        // Example: "Foo" becomes the key "foo" and the icon name "ncmop_btn_login_foo".
        // Locale.ROOT keeps the lowercasing the same in every locale.
        String providerKey = providerName.toLowerCase(Locale.ROOT);
        if (mNcIcon) {
            providerKey = "nc";
        }

        if (showProviderInfo) {
            String providerImageName = "ncmop_btn_login_" + providerKey;
            mImageView.setImageResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), providerImageName));
        } else {
            // With no icon, the spacer is hidden too, and the title widens to MATCH_PARENT to fill
            // the row.
            mImageView.setVisibility(GONE);
            mMarginView.setVisibility(GONE);

            LayoutParams layoutParams = (LayoutParams) mTextView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mTextView.setLayoutParams(layoutParams);
        }

        // A null title hides the text and the spacer. An empty string is still set as text and
        // stays visible.
        if (providerTitle == null) {
            mTextView.setVisibility(GONE);
            mMarginView.setVisibility(View.GONE);
        } else {
            mTextView.setText(providerTitle);

            mTextView.setEllipsize(TextUtils.TruncateAt.END);
            mTextView.setMaxEms(BUTTON_TEXT_MAX_EMS);
            mTextView.setMaxLines(BUTTON_TEXT_MAX_LINES);
        }

        mBackgroundView.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), backgroundColor.drawableName));

        // The cast needs the background view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBackgroundView.getLayoutParams();
        layoutParams.height = height;
        mBackgroundView.setLayoutParams(layoutParams);

        // This is stored last, so only a call that gets past the empty-name check records the
        // provider.
        mProviderName = providerName;
    }

}
