/*
 * A TextureView that sizes itself to a stored width:height ratio, 4:3 by default, growing one side
 * so the result covers the space the parent offers.
 */
package com.sybenex.sdk.community.ui.live.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CameraTextureView extends TextureView {
	/** The local AspectRatio hold ratio of width and height. */
	private AspectRatio mAspectRatio = AspectRatio.of(4, 3);

	public CameraTextureView(Context context) {
		this(context, null);
	}

	public CameraTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// Uses integer maths. With 4:3 and a 1080x600 spec, 1080*3/4 = 810 exceeds 600, so the
		// size becomes 1080x810. With 1080x1000 the height branch gives 1333x1000.
		if (height < width * mAspectRatio.getY() / mAspectRatio.getX()) {
			setMeasuredDimension(width,
				width * mAspectRatio.getY() / mAspectRatio.getX());
		} else {
			setMeasuredDimension(height * mAspectRatio.getX() / mAspectRatio.getY(),
				height);
		}

	}

	/**
	 * Only stores the ratio; the new size applies at the next measure pass.
	 */
	public void setAspectRatio(int x, int y) {
		mAspectRatio = AspectRatio.of(x, y);
	}
}
