package com.sybenex.sdk.community.ui.iu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sybenex.sdk.community.board.BEnvironment;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.CommunityUI;

/**
 * It is a basic class for making UI view.<br>
 * Provides convenience functions for drawing common view.
 */
public class IUView extends FrameLayout {
    public IUView(Context context) {
        super(context);
    }

    public IUView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IUView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the color mattering to the dimming level.
     *
     * @return the color mattering to the dimming level.
     */
    public static int dimedColor() {
        // The default alpha is 204 of 255, i.e. 80% black.
        int dimValue = 204;
        if (RuntimeEnvironment.env != null && RuntimeEnvironment.env.theme != null) {
            // backgroundOpacity is a percentage. For example, 50 gives 50 * 255 / 100 = 127
            // (integer division). Zero or negative keeps the default.
            if (RuntimeEnvironment.env.theme != null && RuntimeEnvironment.env.theme.backgroundOpacity > 0) {
                dimValue = RuntimeEnvironment.env.theme.backgroundOpacity * 255 / 100;
            }
        }

        return Color.argb(dimValue, 0, 0, 0);
    }

    /**
     * Scale settings.
     *
     * @param view  View to set scale
     * @param scale scale value
     */
    public static void setScale(final View view, final float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Scale setting. Can be improved together with the value of time to make it smooth.
     *
     * @param view  View to set scale
     * @param scale scale value
     * @param time  time value (milliseconds). Use to adjust animation speed
     */
    public static void setScale(final View view, final float scale, int time) {
        // Starts from the current X scale only. Y is set to the same value each frame, so any
        // different starting Y scale is replaced.
        ValueAnimator va = ValueAnimator.ofFloat(view.getScaleX(), scale);
        int mDuration = time;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        va.start();
    }

    /**
     * Determines whether the event occurs within the coordinates of the view.
     *
     * @param v View for completing event coordinates
     * @param x event x coordinates
     * @param y event y coordinates
     * @return The event occurs within the coordinates of the view
     */
    protected boolean isViewContains(View v, float x, float y) {
        // getX/getY include translation and are in the parent's coordinates, so x and y must be in
        // that space too. The edges count as inside.
        int l = (int) v.getX();
        int t = (int) v.getY();
        int w = v.getWidth();
        int h = v.getHeight();
        if (x < l || x > l + w || y < t || y > t + h) {
            return false;
        }
        return true;
    }

    /**
     * Strings come from the community UI's own resources, not from the given context's resources.
     */
    public String localizingString(Context context, int id) {
        return CommunityUI.getLocalResources(context).getString(id);
    }

    /**
     * This is a clicklistener which is anti-click for highly clicked UI.
     * If the time since the previous click is not more than the specified value (750 milliseconds),
     * the event is not triggered by clicking.
     * Subclasses must implement an onSingleClick() instead of onClick().
     */
    public static abstract class OnSingleClickListener implements OnClickListener {
        private static final long CLICK_INTERVAL = 750;
        private long lastClickedTime;

        /**
         * Callback method to be invoked when the view is clicked.
         *
         * @param v The view that was clicked.
         */
        public abstract void onSingleClick(View v);

        /**
         * Implemented so that the callback does not occur when the click is triggered
         * within the specified interval (750 milliseconds) of the previous click.
         */
        @Override
        public final void onClick(View v) {
            // uptimeMillis is not affected by changes to the wall clock.
            long current = SystemClock.uptimeMillis();
            long interval = current - lastClickedTime;
            // The time is updated even for swallowed clicks. Taps every 500 ms therefore keep
            // suppressing one another until a pause longer than 750 ms.
            lastClickedTime = current;
            if (interval <= CLICK_INTERVAL) {
                return;
            }

            onSingleClick(v);
        }
    }
}
