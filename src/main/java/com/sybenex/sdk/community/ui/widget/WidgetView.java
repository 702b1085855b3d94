/*
 * Abstract base for widget views on a reveal-capable frame layout: each constructor inflates the
 * subclass's layout() resource as a child when it is positive, then calls the init() hook.
 */
package com.sybenex.sdk.community.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.extras.io.codetail.widget.RevealFrameLayout;

public abstract class WidgetView extends RevealFrameLayout {
    public WidgetView(Context context) {
        super(context);
        internalInit();
        init();
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        internalInit();
        init();
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        internalInit();
        init();
    }

    /**
     * Runs from the superclass constructor, so layout() and init() execute before subclass field
     * initializers and must not rely on those fields.
     */
    private void internalInit() {
        if (layout() > 0) {
            addView(LayoutInflater.from(getContext()).inflate(layout(), this, false));
        }
    }

    /**
     * Returns null when the context is not itself an Activity.
     */
    protected Activity getActivity() {
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    protected abstract int layout();

    protected void init() {

    }
}
