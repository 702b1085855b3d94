/*
 * An abstract base view for the live screens. On construction it inflates the subclass's layout
 * into itself and then runs the subclass's init hook. Subclasses get a progress overlay that they
 * can open and close on top of their content. They also get helpers that push and pop views in a
 * container used as a stack, where only the last child is visible, and helpers that add or remove
 * views on the activity's content root.
 */
package com.sybenex.sdk.community.ui.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUView;

public abstract class LView extends IUView {
    /**
     * Non-null exactly while an overlay is attached; it also stops a second overlay from being
     * opened.
     */
    private View overlayProgress;
    //constructor
    public LView(Context context) {
        super(context);
        // internalInit runs before init so the inflated children already exist when init looks
        // them up. Both run inside this constructor, before any subclass field initializers have
        // run.
        internalInit();
        init();
    }

    public LView(Context context, AttributeSet attrs) {
        super(context, attrs);
        internalInit();
        init();
    }

    public LView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        internalInit();
        init();
    }

    private void internalInit() {
        // A layout() of zero or less skips inflation, so a subclass can build its views in code
        // instead. The view is inflated with attachToRoot false and then added, so it gets layout
        // params from this view.
        if(layout() > 0)
            addView(LayoutInflater.from(getContext()).inflate(layout(), this, false));
    }

    //internal
    protected void closeOverlayProgress() {
        // Closing when nothing is open does nothing.
        if(overlayProgress == null) return;
        removeView(overlayProgress);
        overlayProgress = null;
    }

    protected void openOverlayProgress() {
        openOverlayProgress(false);
    }

    public void openOverlayProgress(final boolean canClose) {
        // A call while an overlay is already open is ignored, so the canClose value from the first
        // call still applies.
        if(overlayProgress != null) return;
        overlayProgress = LayoutInflater.from(getActivity()).inflate(R.layout.board_overlay_progress, this, false);
        overlayProgress.setBackgroundColor(Color.TRANSPARENT);
        addView(overlayProgress);
        // Tapping the overlay removes it only when canClose is set.
        overlayProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canClose) closeOverlayProgress();
            }
        });
    }

    protected void init() {

    }

    protected abstract int layout();
    protected void clear() { }

    public void addViewFromContent(View view) {
        try {
            // The view goes on the activity's content root, so it covers the whole window rather
            // than just this view. Any failure, such as a context that isn't an Activity, is
            // swallowed and the view is not added.
            ViewGroup o = activityContent(getActivity());
            o.addView(view);
        }catch(Exception ex) {
        }
    }

    public void pop(ViewGroup viewContainer, View vgLayout) {
        try {
            viewContainer.removeView(vgLayout);
            // After the removal, the last remaining child becomes the top one and is shown again,
            // reversing stack. If the container is left empty, getChildAt returns null, and the
            // exception this causes is swallowed.
            View vgNext = viewContainer.getChildAt(viewContainer.getChildCount() - 1);
            vgNext.setVisibility(View.VISIBLE);
        }catch(Exception ex) {
        }
    }

    public void removeViewFromContent(View view) {
        try {
            ViewGroup o = activityContent(getActivity());
            o.removeView(view);
        }catch(Exception ex) {
        }
    }

    /**
     * Hides the current top child, if there is one, before adding, so the new view stays visible.
     */
    public void stack(ViewGroup viewContainer, View vgLayout) {
        try {
            if (viewContainer.getChildCount() > 0) {
                viewContainer.getChildAt(viewContainer.getChildCount() - 1).setVisibility(View.GONE);
            }
            viewContainer.addView(vgLayout);
        }catch(Exception ex) {
        }
    }

    protected static ViewGroup activityContent(Context context) {
        // The cast throws ClassCastException for a non-Activity context. Every caller in this
        // class wraps the call in a try block.
        return (ViewGroup)((Activity)context).findViewById(android.R.id.content);
    }

    protected Activity getActivity() {
        // Returns null for any context that isn't itself an Activity, including a ContextWrapper
        // around one.
        if(getContext() instanceof Activity) {
            return (Activity)getContext();
        }
        return null;
    }

    public View getOverlayProgress() {
        return overlayProgress;
    }
}
