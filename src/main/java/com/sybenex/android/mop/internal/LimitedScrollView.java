/*
 * ScrollView that caps its measured height at a value given through setMaxHeight, leaving width
 * measurement unchanged.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 높이를 제한하는 기능이 추가된 ScrollView
 */
public class LimitedScrollView extends ScrollView {
	private int mMaxHeight;

	public LimitedScrollView(Context context) {
		super(context);
	}

	public LimitedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LimitedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the parent offers more than the cap, the spec becomes AT_MOST the cap, so a 1200 px
		// offer with a 400 px cap lets content measure up to 400 px. Smaller offers keep their own
		// mode. The cap starts at 0, so setMaxHeight has to be called before layout.
		heightMeasureSpec = (MeasureSpec.getSize(heightMeasureSpec) > mMaxHeight) ?
				MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 최대 높이 설정
	 * @param maxHeight
	 */
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}
}
