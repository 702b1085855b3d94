/*
 * An ImageView that can paint a translucent fill and an outline over its image and can force a
 * square size. onLayout stores the view's bounds in mRect, and onDraw paints both overlays into
 * that rectangle after the image is drawn.
 */
package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FocusableImageView extends ImageView {
    private boolean mOutlineEnabled;
    private boolean mFilterEnabled;
    private boolean mSquareEnabled;
    private Paint mOutlinePaint;
    private Paint mFilterPaint;
    private Rect mRect;
    private int mMediaType;
    private int mStatus;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view.
     */
    private Handler handler = new Handler();
    
    public FocusableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mOutlinePaint = new Paint();
        mOutlinePaint.setStrokeWidth(1.0f);
        mOutlinePaint.setStyle(Style.STROKE);
        mOutlinePaint.setColor(Color.YELLOW);        
        
        mFilterPaint = new Paint();
        mFilterPaint.setStyle(Style.FILL);
        // The fill keeps Paint's default black colour, so alpha 127 gives roughly half-transparent
        // black.
        mFilterPaint.setAlpha(127);
        
        mRect = new Rect();
        
        mOutlineEnabled = false;
        mFilterEnabled = false;
        mSquareEnabled = false;
    }
    
    public void setOutlineColor(int color) {        
        mOutlinePaint.setColor(color);
        invalidate();
    }

    public void setOutlineWidth(float width) {
        mOutlinePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * No invalidate here, so a new alpha appears only on the next redraw.
     */
    public void setFilterAlpha(int alpha) {
        mFilterPaint.setAlpha(alpha);
    }

    public void setMediaType(int mediaType) { 
        setMediaType(mediaType, 0);
    }
    
    public void setMediaType(int mediaType, int status) {
        mMediaType = mediaType;
        mStatus = status;
        // Posting the redraw through the handler runs invalidate on the handler's thread, so this
        // setter can be called from another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });        
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setFilterEnabled(boolean enabled) {
        mFilterEnabled = enabled;
        invalidate();
    }

    public void setOutlineEnabled(boolean enabled) {
        mOutlineEnabled = enabled;
        invalidate();
    }

    public void setSquareEnabled(boolean enabled) {
        // No requestLayout here, so the change applies at the next measure pass.
        mSquareEnabled = enabled;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFilterEnabled) {
            canvas.drawRect(mRect, mFilterPaint);
        }
       
        if (mOutlineEnabled) {
            canvas.drawRect(mRect, mOutlinePaint);
        }
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mRect.left = 0;
        mRect.top = 0;
        // Subtracting 1 keeps the rectangle inside the view: a view laid out from 10 to 110 is 100
        // wide, which gives right = 99, the last pixel column.
        mRect.right = right - left - 1;
        mRect.bottom = bottom - top - 1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives the height the same constraint, e.g.
        // exactly 200 px wide measures as 200 by 200.
        if (mSquareEnabled == true) {
            // View is always to be a square
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            // Follow the layout
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
