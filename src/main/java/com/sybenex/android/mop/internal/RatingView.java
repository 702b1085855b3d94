/*
 * A five-star rating control that draws its stars itself and sets the rating from the x position
 * of the last touch. onMeasure() centres the row of stars and seeds the touch position. onDraw()
 * then turns that position into lit stars and stores the count in mRatingPoint, so
 * getRatingPoint() returns the value from the last draw. After a configuration change, onMeasure()
 * rebuilds the touch position from the stored rating so the stars survive a new width.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * 별점 뷰입니다.
 */
public class RatingView extends View {

    private static final String TAG = RatingView.class.getSimpleName();

    private final static int ORIENTATION_WIDTH = 0;
    private final static int ORIENTATION_HEIGHT = 1;
    private static final int RATING_COUNT = 5;
    private static final int DEFAULT_RATING = 3;

    private int mRatingWidth;
    private int mRatingHeight;
    /**
     * Each star's slot is the bitmap width plus mRatingPadding on both sides. The layout maths in
     * onMeasure() and onDraw() both work in these slots.
     */
    private int mRatingRealWidth;
    private int mRatingPadding;
    private int mFirstRatingStartX;
    private int mRatingPoint;
    /**
     * This stays false until the first measure. That measure places the touch at the centre of
     * star DEFAULT_RATING.
     */
    private boolean mIsFirst;
    private boolean mConfigurationChanged;

    private Bitmap mRatingOnBitmap;
    private Bitmap mRatingOffBitmap;

    private float mLastTouchX;

    public RatingView(Context context) {
        super(context);

        init();
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * For wrap_content, the width is exactly five slots, without the view's left or right padding.
     * The height is one bitmap plus the top and bottom padding. For EXACTLY and UNSPECIFIED, the
     * spec size is returned.
     */
    private int getAdaptedSize(int orientation, int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        switch (mode) {
            case MeasureSpec.AT_MOST:
                // wrap_content 처리: 별 크기에 맞춘다.
                if (orientation == ORIENTATION_WIDTH) {
                    return mRatingRealWidth * RATING_COUNT;
                } else if (orientation == ORIENTATION_HEIGHT) {
                    return mRatingHeight + getPaddingTop() + getPaddingBottom();
                } else {
                    return 0;
                }
            case MeasureSpec.UNSPECIFIED:
                // 정의되지 않을 경우, mode == UNSPECIFIED 값을 그대로 반환.
                return size;
            default:
                // EXACTLY 인 경우, 지정된 크기를 반환.
                return size;
        }
    }

    /**
     * Returns the centre x of the star with this 1-based number. Example: 64-pixel slots with
     * mFirstRatingStartX 40 give star 3 at 40 + 128 + 32 = 200.
     */
    private float calculateRatingPointToTouchX(int ratingPoint) {
        int centerX = mRatingRealWidth / 2;

        return (mFirstRatingStartX + (mRatingRealWidth * (ratingPoint - 1)) + centerX);
    }

    public int getRatingPoint() {
        return mRatingPoint;
    }

    public void init() {
        mRatingOnBitmap = ResourceUtils.getBitmapFromResource(getContext(), "ncmop_ic_star_on");
        mRatingOffBitmap = ResourceUtils.getBitmapFromResource(getContext(), "ncmop_ic_star_off");

        mRatingWidth = mRatingOnBitmap.getWidth();
        mRatingHeight = mRatingOnBitmap.getHeight();

        mRatingPadding = getResources().getDimensionPixelSize(ResourceUtils.getDimenResId(getContext(), "ncmop_dp_12.5"));
        mRatingRealWidth = mRatingWidth + mRatingPadding + mRatingPadding;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only sets a flag. The next onMeasure() reads it and clears it.
        mConfigurationChanged = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int size = 0;
        Bitmap bitmap;

        // A star is lit when the touch x lies past its slot's left edge. Star 0 is lit for any x,
        // so the rating is never below 1. Because lit stars are contiguous, mRatingPoint ends as
        // their count. Example: x 200 with slot edges 40, 104, 168, 232 and 296 gives 3.
        for (int i = 0; i < RATING_COUNT; i++) {
            size = mFirstRatingStartX + (mRatingRealWidth * i);
            size += mRatingPadding;

            // 터치 위치보다 앞에 있는 별과 첫 번째 별은 항상 켜진다.
            if ((mLastTouchX > size - mRatingPadding)
                    || ((i == 0) && (mLastTouchX <= size - mRatingPadding))) {
                mRatingPoint = i + 1;
                bitmap = mRatingOnBitmap;
            } else {
                bitmap = mRatingOffBitmap;
            }

            // Each bitmap is drawn one padding in from its slot's left edge and at the top
            // padding.
            canvas.drawBitmap(bitmap, size, getPaddingTop(), null);
        }
    }

    /*
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getAdaptedSize(ORIENTATION_WIDTH, widthMeasureSpec);
        int heightSize = getAdaptedSize(ORIENTATION_HEIGHT, heightMeasureSpec);

        // This centres the five slots. Example: width 400 with 64-pixel slots gives (400 - 320) /
        // 2 = 40.
        mFirstRatingStartX = (widthSize - (mRatingRealWidth * RATING_COUNT)) / 2;

        if (!mIsFirst) {
            mLastTouchX = calculateRatingPointToTouchX(DEFAULT_RATING);
            mIsFirst = true;
        }

        // Recomputing from mRatingPoint puts the touch back at the same star's centre under the
        // new mFirstRatingStartX.
        if (mConfigurationChanged) {
            mLastTouchX = calculateRatingPointToTouchX(mRatingPoint);
            mConfigurationChanged = false;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /*
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so each move event also moves the rating and
        // redraws.
        mLastTouchX = event.getX();
        invalidate();

        return true;
    }

}
