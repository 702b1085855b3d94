/*
 * Draws a thin translucent white line under each visible RecyclerView item except the last, inset
 * by the same padding from both sides. Because it draws in onDraw, the lines go beneath the item
 * views.
 */
package com.sybenex.sdk.community.ui.live.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.iu.common.Util;

public class DividerItemDecorator extends RecyclerView.ItemDecoration {

	private Paint paint;
	private int padding;

	public DividerItemDecorator() {
		super();
		paint = new Paint();
		paint.setColor(Color.parseColor("#19ffffff"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Util.dpToPx(1));

		padding = Util.dpToPx(10);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {


		int right = parent.getWidth() - padding;

		int childCount = parent.getChildCount();
		// Stopping at childCount - 1 leaves no line under the last laid-out child. Each line sits
		// at the child's bottom plus its bottom margin.
		for (int i = 0; i < childCount - 1; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			int top = child.getBottom() + params.bottomMargin;
			float bottom = (float) top;
			c.drawLine(padding, bottom, right, bottom, paint);
		}
	}
}
