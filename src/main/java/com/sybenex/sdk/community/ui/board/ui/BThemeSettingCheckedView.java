/*
 * ImageView whose background becomes a filled circle in the theme's shapeContents color once
 * applyTheme is called. The inner RoundImage drawable keeps its oval rectangle in step with its
 * bounds and draws it with a single anti-aliased, dithered paint, so the circle stretches to an
 * ellipse if the view is not square. Until applyTheme runs, the view has no such background.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sybenex.sdk.community.ui.iu.theme.IUThemeHolder;

public class BThemeSettingCheckedView extends ImageView {
    private Drawable drawable;
    private Paint circleColor;
    private IUThemeHolder themeHolder = null;

    public BThemeSettingCheckedView(Context context, AttributeSet attr_, int defStype_) {
        super(context, attr_, defStype_);
        init();
    }

    public BThemeSettingCheckedView(Context context, AttributeSet attr_) {
        super(context, attr_);
        init();
    }

    public BThemeSettingCheckedView(Context context) {
        super(context);
        init();
    }

    /**
     * Empty hook run at the end of every constructor; subclasses may override it.
     */
    protected void init() {
    }

    /**
     * The holder is read once to build the drawable, so a later theme change needs another call to
     * recolor the circle.
     */
    protected void applyTheme(IUThemeHolder holder) {
        themeHolder = holder;

        setBackgroundDrawable(new RoundImage(themeHolder));
    }

    private class RoundImage extends Drawable {

        private final Paint mPaint = new Paint();
        private final RectF mRectF = new RectF();


        public RoundImage(IUThemeHolder holder) {

            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            // The color is fixed here at creation; the drawable does not follow later theme
            // changes.
            mPaint.setColor(holder.getThemeColor("shapeContents"));

        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawOval(mRectF, mPaint);
        }

        @Override
        public int getOpacity() {
            // Reported translucent because the corners outside the oval are left unpainted.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The bounds are copied because draw uses only mRectF; before the first bounds change
            // the rectangle is empty and nothing visible is drawn.
            mRectF.set(bounds);
        }

        @Override
        public void setAlpha(int alpha) {
            // Invalidates only on a real change, so repeated calls with the same alpha do not
            // trigger redraws.
            if (mPaint.getAlpha() != alpha) {
                mPaint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        public void setAntiAlias(boolean aa) {
            mPaint.setAntiAlias(aa);
            invalidateSelf();
        }
        
        @Override
        public void setDither(boolean dither) {
            mPaint.setDither(dither);
            invalidateSelf();
        }

        @Override
        public void setFilterBitmap(boolean filter) {
            mPaint.setFilterBitmap(filter);
            invalidateSelf();
        }
    }
}
