package com.sybenex.sdk.community.ui.live.camera;

public class Size implements Comparable<Size> {
	private final int mWidth;
	private final int mHeight;
	public Size(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Orders by area only, so 2x6 and 3x4 compare as equal. The width * height products overflow
	 * int once the area passes Integer.MAX_VALUE.
	 */
	@Override
	public int compareTo(Size another) {
		return mWidth * mHeight - another.mWidth * another.mHeight;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (obj instanceof Size) {
			Size size = (Size) obj;
			return mWidth == size.mWidth && mHeight == size.mHeight;
		}
		return false;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	@Override
	public int hashCode() {
		// assuming most sizes are <65536, we can move width into the upper bits and height into the lower bits without collision
		return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
