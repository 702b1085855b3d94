/*
 * Static helpers start 300 millisecond view animations: a slide up from below, and alpha fades in
 * or out.
 */
package com.sybenex.sdk.community.ui.live.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The live panels' show and hide animations.
 */
public class AnimationUtil {
    private static final int FADE_DURATION = 300;

    public static void slideUp(View view) {
        // Y moves from 1 to 0 of the view's own height, so the view rises from one height below
        // its place into it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(FADE_DURATION);
        view.startAnimation(animation);
    }

    public static void dissolveFadeIn(View view) {
        fade(view, 0f, 1f);
    }

    public static void dissolveFadeOut(View view) {
        fade(view, 1f, 0f);
    }

    private static void fade(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_DURATION);
        // Fill after holds the end alpha, so a faded-out view stays invisible even though its
        // visibility is unchanged.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
