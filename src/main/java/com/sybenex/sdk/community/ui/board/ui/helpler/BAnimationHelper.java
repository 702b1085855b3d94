package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.view.View;

/**
 * Short slide animations of the board's bars and menu. A view that comes is visible at once; a
 * view that goes is hidden (GONE) when its animation ends, unless another animation took it over.
 */
public class BAnimationHelper {
    private static final int DURATION = 200;

    /** Slides the view down into place from above its top edge (the main menu opening). */
    public static void topToBottom(View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-view.getHeight());
        view.animate().translationY(0).setDuration(DURATION).start();
    }

    /** Slides the view up past its top edge (the main menu closing). */
    public static void bottomToTop(final View view) {
        view.animate().cancel();
        view.animate().translationY(-view.getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setTranslationY(0);
            }
        }).start();
    }

    /** Shows the view rising from a little below. */
    public static void comingFromDown(View view) {
        coming(view, view.getHeight() / 2f);
    }

    /** Shows the view falling from a little above. */
    public static void comingFromUp(View view) {
        coming(view, -view.getHeight() / 2f);
    }

    /** Hides the view rising out of sight. */
    public static void goingToUp(View view) {
        going(view, -view.getHeight() / 2f, DURATION);
    }

    /** Hides the view sinking by a part (1/divisor) of its height in the given time. */
    public static void goingToDown(View view, int duration, int divisor) {
        going(view, divisor > 0 ? view.getHeight() / (float) divisor : 0, duration);
    }

    private static void coming(View view, float from) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(from);
        view.animate().alpha(1f).translationY(0).setDuration(DURATION).start();
    }

    private static void going(final View view, float to, int duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).translationY(to).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.setTranslationY(0);
            }
        }).start();
    }
}
