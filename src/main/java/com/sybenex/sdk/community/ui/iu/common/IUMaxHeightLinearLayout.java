/*
 * Linear layout that caps its measured height at a limit read in dp from the maxHeightDp XML
 * attribute or set in pixels through setMaxHeight. onMeasure swaps the parent's height spec for an
 * AT_MOST spec of that limit whenever it is positive; a limit of 0 leaves measuring to the plain
 * LinearLayout.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sybenex.sdk.community.ui.R;

public class IUMaxHeightLinearLayout extends LinearLayout {
    /**
     * The max height should be measured for its children views.
     */
    private int maxHeight;

    /**
     * This and the three-argument constructor read no attribute, so maxHeight stays 0 and no cap
     * applies until setMaxHeight is called.
     */
    public IUMaxHeightLinearLayout(Context context) {
        super(context);
    }
    public IUMaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public IUMaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.IUMaxHeightLinearLayout,
                0, 0
        );

        try {
            // A missing attribute gives 0 dp, which means no cap; Util.dpToPx turns the dp count
            // into pixels.
            maxHeight = Util.dpToPx(a.getInteger(R.styleable.IUMaxHeightLinearLayout_maxHeightDp, 0));
        } finally {
            a.recycle();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec is replaced, not combined: with maxHeight 300 a parent spec of EXACTLY
        // 500 becomes AT_MOST 300, and a parent spec of EXACTLY 200 also becomes AT_MOST 300.
        int heightMeasureSpec_ = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_);
    }

    /**
     * Max Linear Layout 의 최대 높이값을 변경한다.
     * @param maxHeight 새로운 최대 높이.
     */
    public void setMaxHeight(int maxHeight) {
        // Takes pixels, unlike the dp XML attribute; requestLayout makes the new cap apply at the
        // next measure pass.
        this.maxHeight = maxHeight;
        requestLayout();
    }
}
