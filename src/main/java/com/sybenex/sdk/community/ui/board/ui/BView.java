/*
 * Base view for the board screens. Each constructor inflates the subclass's layout() as the first
 * child, themes that child, and then calls the init hook. The view can clip its drawing to a
 * rectangle with rounded top, bottom or all corners. It loads images through Glide, with optional
 * circle crop and cache bypass, and shows or hides one overlay progress view that fades in and
 * out.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

public abstract class BView extends IUView {
    /**
     * Clip path, created on the first rounded draw and rebuilt on every draw from the current
     * size.
     */
    Path mask;

    View bRootView;

    /**
     * One flag per corner, in the order Path.addRoundRect reads radii: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private boolean[] roundCorner = {
            false,
            false,
            false,
            false
    };

    protected void roundCornerTop() {
        roundCorner[0] = true;
        roundCorner[1] = true;
        roundCorner[2] = false;
        roundCorner[3] = false;
        // The redraw this schedules lets dispatchDraw build the clip from the new flags.
        invalidate();
    }

    protected void roundCornerBottom() {
        roundCorner[0] = false;
        roundCorner[1] = false;
        roundCorner[2] = true;
        roundCorner[3] = true;
        invalidate();
    }

    protected void roundCornerAll() {
        for (int i = 0; i < roundCorner.length; i++) {
            roundCorner[i] = true;
        }
        invalidate();
    }


    public BView(Context context) {
        super(context);

        internalInit();
        init();
    }

    protected void init() {

    }

    private void internalInit() {
        // layout() runs during construction, before a subclass's own fields are initialized, so it
        // can rely only on constants. A value of zero or less adds no child; bRootView then stays
        // null and applyTheme receives no view at index 0.
        if (layout() > 0) {
            // The layout is inflated against this view for its layout params but added separately,
            // which makes it child 0.
            bRootView = LayoutInflater.from(getContext()).inflate(layout(), this, false);
            addView(bRootView);
        }

        applyTheme();
    }

    protected void applyTheme() {
        IUTheme.apply(getChildAt(0));
    }

    protected void clear() {
    }

    public BView(Context context, AttributeSet attrs) {
        super(context, attrs);

        internalInit();
        init();
    }

    public BView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        internalInit();
        init();
    }

    public abstract int layout();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (roundCorner[0] || roundCorner[1] || roundCorner[2] || roundCorner[3]) {
            if (mask == null) {
                mask = new Path();

                // Below API 18, clipPath does not work on hardware-accelerated canvases, so the
                // view switches to a software layer once, when the path is first made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                }
            }

            mask.reset();

            // This is 3 dp in pixels; at density 2.0 each rounded corner gets a radius of 6 px.
            int radius = (int) (3 * Resources.getSystem().getDisplayMetrics().density);

            float radii[] = new float[8];
            int temp = 0;

            // Each corner fills one x/y pair; at density 2.0, roundCornerTop gives radii of
            // 6,6,6,6,0,0,0,0.
            for (boolean value : roundCorner) {
                if (value) {
                    radii[temp] = radius;
                    radii[temp + 1] = radius;
                } else {
                    radii[temp] = 0;
                    radii[temp + 1] = 0;
                }

                temp += 2;
            }

            mask.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
            canvas.clipPath(mask);
        }

        // Children are drawn after the clip and are cut to the rounded shape; the view's own
        // background is drawn before dispatchDraw and is not clipped.
        super.dispatchDraw(canvas);
    }

    protected void loadImageCenterCrop(String fileUrl, ImageView target) {
        glide(fileUrl).apply(RequestOptions.centerCropTransform()).into(target);
    }

    /**
     * Passing zero ids means no placeholder and no error image, since both fail the > 0 checks.
     */
    protected void loadImageCircle(String fileUrl, boolean member_nocahce, ImageView target) {
        loadImageCircle(fileUrl, member_nocahce, 0, 0, target);
    }

    protected void loadImageCircle(String fileUrl, boolean member_nocahce, @DrawableRes int placeholder, @DrawableRes int error, ImageView target) {
        RequestBuilder<Drawable> request = glide(fileUrl);

        RequestOptions options = RequestOptions
                .circleCropTransform()
                .diskCacheStrategy(member_nocahce ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(member_nocahce);

        if (error > 0) {
            options = options.error(error);
        }

        if (placeholder > 0) {
            options = options.placeholder(placeholder);
        }

        request.apply(options).into(target);
    }

    protected RequestBuilder<Drawable> glide(String fileUrl) {
        return glide().load(fileUrl);
    }

    protected void loadImage(String fileUrl, ImageView target) {
        glide(fileUrl).into(target);
    }

    /**
     * Glide requests are tied to the lifecycle of the hosting Activity.
     */
    protected RequestManager glide() {
        return Glide.with(getActivity());
    }

    /**
     * The context is returned only when it is itself an Activity; any other context, including a
     * wrapper around one, gives null.
     */
    protected Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return null;
        }
    }

    public void failDefault() {
        IUUtil.showToast(getActivity(), R.string.nc2_fail);
    }

    View overlayProgress;

    protected void openOverlayProgress() {
        openOverlayProgress(false);
    }

    protected void openOverlayProgress(boolean isTransparent) {
        // At most one overlay exists. While a close fade is running the field is still set, so an
        // open call then does nothing, and the overlay is removed when the fade ends.
        if (overlayProgress != null) {
            return;
        }

        overlayProgress = LayoutInflater.from(getActivity()).inflate(R.layout.board_overlay_progress, this, false);

        if (isTransparent) {
            overlayProgress.setBackgroundColor(Color.TRANSPARENT);
        } else {
            overlayProgress.setBackgroundColor(getResources().getColor(R.color.nc2_main_back_dim));
        }

        // The overlay is added last, so it sits above the inflated content.
        addView(overlayProgress);

        overlayProgress.startAnimation(
                AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in)
        );
    }

    protected void closeOverlayProgress() {
        if (overlayProgress == null) {
            return;
        }

        Animation a = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);
        // The view is removed and the field cleared only when the fade ends, so a second close
        // call during the fade restarts the animation on the same view.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(overlayProgress);
                overlayProgress = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        overlayProgress.startAnimation(a);
    }

    protected void dimedBackground() {
        // Does nothing when layout() inflated no root view.
        if (bRootView != null) {
            bRootView.setBackgroundColor(dimedColor());
        }
    }
}
