/*
 * Linear layout counterpart of IURoundFrameLayout: it reads corner_radius from the
 * IURoundFrameLayout styleable and clips its children to a rounded rectangle matching the view's
 * size. The clip Path is built lazily in dispatchDraw, discarded in onSizeChanged, and applied to
 * the canvas on every draw before the children are drawn.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sybenex.sdk.community.ui.R;

public class IURoundLinearLayout extends LinearLayout {
    Path mask;
    /**
     * Corner radius in dp; a value of 0 becomes 3 at first draw.
     */
    int cornerRadius;

    /**
     * No attribute set is read here, so the 3 dp default applies.
     */
    public IURoundLinearLayout(Context context) {
        super(context);
    }

    public IURoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same styleable and attribute as the frame layout, so both take corner_radius the same
        // way in XML; a missing value means 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IURoundFrameLayout);
        cornerRadius = a.getInteger(R.styleable.IURoundFrameLayout_corner_radius, 0);
        a.recycle();
    }

    public IURoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IURoundFrameLayout);
        cornerRadius = a.getInteger(R.styleable.IURoundFrameLayout_corner_radius, 0);
        a.recycle();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Writes the default into the field, so later draws see 3 as well.
        if (cornerRadius == 0) {
            cornerRadius = 3;
        }
        // The mask is built from the current size and is rebuilt after the size changes.
        if(mask == null) {
            mask = new Path();
            // Scaled by the system density and truncated: radius 4 at density 1.5 gives 6 px, and
            // at 2.625 gives 10 px (10.5 truncated).
            int dipRadius = (int) (cornerRadius * Resources.getSystem()
                    .getDisplayMetrics().density);
            // The array holds an x and a y radius for each corner, all set to the same value.
            mask.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()),
                    new float[]{dipRadius, dipRadius, dipRadius, dipRadius, dipRadius, dipRadius, dipRadius,
                            dipRadius}, Path.Direction.CW);
            int version = android.os.Build.VERSION.SDK_INT;
            // API 11 to 17 cannot clip paths with hardware acceleration, hence the software layer.
            if (version < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        // Children are drawn through the clip; the background, drawn before dispatchDraw, is not.
        canvas.clipPath(mask);
        super.dispatchDraw(canvas);
    }
}
