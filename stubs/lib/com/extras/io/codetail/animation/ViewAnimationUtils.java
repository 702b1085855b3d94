/*
 * Stand-in for the circular-reveal library's ViewAnimationUtils (com.extras.io.codetail, not
 * served): a circular reveal of a view whose parent is a RevealFrameLayout, as an animator of the
 * circle's radius.
 */
package com.extras.io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.extras.io.codetail.widget.RevealFrameLayout;

public class ViewAnimationUtils {

    public static Animator createCircularReveal(final View view, final int centerX, final int centerY,
                                                float startRadius, float endRadius) {
        if (!(view.getParent() instanceof RevealFrameLayout)) {
            throw new IllegalArgumentException("The revealed view's parent must be a RevealFrameLayout");
        }
        final RevealFrameLayout parent = (RevealFrameLayout) view.getParent();
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(animation ->
                parent.reveal(view, centerX, centerY, (Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.reveal(null, 0, 0, 0);
            }
        });
        return animator;
    }
}
