/*
 * A FrameLayout that clips its children to a rectangle whose chosen corners are rounded. The
 * radius is kept in dp and converted to pixels with the system display density on every draw,
 * while four flags pick which corners get it. The roundCorner setters change the radius and flags
 * and call invalidate, and dispatchDraw rebuilds the clip path from them before the children draw.
 */
package com.sybenex.sdk.community.ui.live.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sybenex.sdk.community.ui.R;

public class CornerRoundFrameLayout extends FrameLayout {

	Path mask;
	// dp unit
	int cornerRadius = 3;

	/**
	 * Uses the same corner order as the radius pairs built in dispatchDraw.
	 */
	private boolean[] roundCorner = new boolean[]{true, true, true, true};

	public CornerRoundFrameLayout(Context context) {
		super(context);
	}

	public CornerRoundFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IURoundFrameLayout);
		// Without the attribute in XML the radius becomes 0, replacing the field default of 3,
		// which only the code-only constructor keeps.
		cornerRadius = a.getInteger(R.styleable.IURoundFrameLayout_corner_radius, 0);
		a.recycle();
	}

	public CornerRoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IURoundFrameLayout);
		cornerRadius = a.getInteger(R.styleable.IURoundFrameLayout_corner_radius, 0);
		a.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (roundCorner[0] || roundCorner[1] || roundCorner[2] || roundCorner[3]) {
			// The path is created once and reused; the reset below clears it on each draw so size
			// changes are picked up.
			if (mask == null) {
				mask = new Path();
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// For versions < 18, clipPath() isn't hardware-accelerated
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}
			mask.reset();
			// The cast truncates: 3 dp at density 1.5 gives 4 px, and at density 2 gives 6 px.
			int radius = (int) (cornerRadius * Resources.getSystem().getDisplayMetrics().density);

			// x,y radii pairs for the top-left, top-right, bottom-right and bottom-left corners
			float[] radian_array = new float[8];
			int index = 0;
			for (boolean rc : roundCorner) {
				if (rc) {
					radian_array[index] = radius;
					radian_array[index + 1] = radius;
				} else {
					radian_array[index] = 0;
					radian_array[index + 1] = 0;
				}
				index += 2;
			}

			mask.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radian_array, Path.Direction.CW);
			// Clipping here, before super.dispatchDraw, limits only the children; the layout's own
			// background is drawn earlier and is not clipped.
			canvas.clipPath(mask);
		}
		super.dispatchDraw(canvas);
	}

	public void roundCornerAll(int radius) {
		cornerRadius = radius;
		for (int i = 0; i < roundCorner.length; i++) {
			roundCorner[i] = true;
		}
		invalidate();
	}

	public void roundCornerBottom(int radius) {
		cornerRadius = radius;
		roundCorner[0] = false;
		roundCorner[1] = false;
		roundCorner[2] = true;
		roundCorner[3] = true;
		invalidate();
	}

	public void roundCornerNone() {
		// Keeps all flags set, so dispatchDraw still clips, only with a zero radius.
		cornerRadius = 0;
		for (int i = 0; i < roundCorner.length; i++) {
			roundCorner[i] = true;
		}
		invalidate();
	}

	public void roundCornerTop(int radius) {
		cornerRadius = radius;
		roundCorner[0] = true;
		roundCorner[1] = true;
		roundCorner[2] = false;
		roundCorner[3] = false;
		invalidate();
	}
}
