/*
 * Stand-in for the circular-reveal library's RevealFrameLayout (com.extras.io.codetail, not
 * served): a FrameLayout that, while ViewAnimationUtils reveals one of its children, draws that
 * child clipped to the growing circle.
 */
package com.extras.io.codetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    private final Path clip = new Path();
    private View revealed;
    private float centerX;
    private float centerY;
    private float radius;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Clips child to the circle at (centerX, centerY), in the child's coordinates; null ends it. */
    public void reveal(View child, float centerX, float centerY, float radius) {
        this.revealed = child;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != revealed) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int saved = canvas.save();
        clip.reset();
        clip.addCircle(child.getLeft() + centerX, child.getTop() + centerY, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return result;
    }
}
