/*
 * Runs a floating button inside an overlay widget: it tells a tap from a drag, slides the button
 * to the nearer screen edge, and saves its position in shared preferences. The status (idle,
 * countdown, recording, uploading, processing, complete, hidden) decides which child views show
 * and how far the button tucks past the edge, and setStatus reports each change to the widget's
 * callback. Recording blinks a dot and keeps an ongoing notification whose time text
 * onRecordProgress rewrites. close and delete only set flags and start a slide; the end of that
 * slide closes the widget and reports the shutdown.
 */
package com.sybenex.sdk.community.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.MediaProjectionAccessService;
import com.sybenex.sdk.community.youtube.api.YouTubeVideoInfoApiResult;

import java.util.concurrent.TimeUnit;

/**
 * Wraps an already inflated FrameLayout and finds its child views by id in init, so the layout has
 * to contain those ids. Several methods cast the button's context to Activity, so the button must
 * belong to an Activity.
 */
class Nc2WidgetButtonWrapper {
    private static final String TAG = "Nc2WidgetButtonWrapper";

    /**
     * Called when the countdown reaches zero, after the status is back to IDLE and the slide to
     * the side has started.
     */
    interface OnCompleteCountDown {
        void onCompleteCountDown();
    }

    private FrameLayout button;
    private ImageView icon;
    private TextView label;
    private TextView countDown;
    private ImageView background;
    private View badge;
    private View recording;
    private ProgressBar progressBar;
    private View edge;

    /**
     * When set, the end of the next slide stores -1 for both saved coordinates, so the next
     * wrapper starts at the default position; it is also passed to onShutdownWidget.
     */
    private boolean deleteFlag;
    /**
     * When set, the end of the next slide closes the widget instead of clamping and scaling the
     * button.
     */
    private boolean endFlag;
    /**
     * True while a slide or scale animation runs, so touches are ignored and cannot fight the
     * animation.
     */
    private boolean isBlockedTouch;
    private boolean isLandscape;

    private int displayWidth;
    private int displayHeight;
    /**
     * The starting IDLE is assigned directly rather than through setStatus, so no event or
     * callback is sent for it.
     */
    private Nc2WidgetStatus status = Nc2WidgetStatus.IDLE;
    /**
     * Non-null only from startRecord until closeNotification; while it is null, notification
     * updates are skipped.
     */
    private NotificationCompat.Builder builder;

    /**
     * Records the start on DOWN, makes the button follow the finger on MOVE, and on UP treats the
     * gesture as a click or as a drag that snaps to a side.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private float velocityX;
        private float velocityY;

        // Obtained lazily and recycled on each UP, so a new tracker serves each gesture.
        private VelocityTracker mVelocityTracker;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed, so no drag can begin while an animation
            // is moving the button.
            if (isBlockedTouch) {
                return false;
            }

            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the reference point does not shift as the
                    // button itself moves under the finger.
                    initialX = (int) button.getX();
                    initialY = (int) button.getY();
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // The threshold is 5 px on each axis, e.g. 3 px right and 4 px down is a
                    // click, while 6 px right is a drag.
                    float deltaX = Math.abs(initialTouchX - event.getRawX());
                    float deltaY = Math.abs(initialTouchY - event.getRawY());

                    // A small movement counts as a click, anything else as a drag
                    if (deltaX < 5f && deltaY < 5f) {
                        // A click resets the count, so only uninterrupted runs of drags reach
                        // easterNum.
                        easterCount = 0;
                        widget.onClickWidget();
                    } else {
                        easterCount++;
                        // The target side comes from where the button was dropped, and the last
                        // vertical velocity gives the button a vertical fling.
                        moveAnimation(destination(), velocityY);
                    }

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The finger's offset from the DOWN point is added to the button's DOWN
                    // position, truncated to whole pixels.
                    button.setX(initialX + (int) (event.getRawX() - initialTouchX));
                    button.setY(initialY + (int) (event.getRawY() - initialTouchY));

                    // A units value of 1 gives velocities in pixels per millisecond, e.g. 0.5
                    // means half a pixel each millisecond.
                    mVelocityTracker.computeCurrentVelocity(1);
                    velocityX = mVelocityTracker.getXVelocity();
                    velocityY = mVelocityTracker.getYVelocity();

                    return true;
            }

            return false;
        }
    };

    /**
     * Hidden only when a config exists and says not visible; with no config the widget counts as
     * visible.
     */
    boolean isHideWidget() {
        return widget.getConfig() != null && !widget.getConfig().getVisible();
    }

    public Nc2WidgetStatus getStatus() {
        return status;
    }

    /**
     * Picks the resting x for the current side and status. On the left an idle or hidden button
     * sits at -width/10, e.g. width 100 gives -10, so a tenth stays off-screen, while active
     * states sit at 0. On the right the idle spot is displayWidth - width + width/10, e.g. 1080 -
     * 100 + 10 = 990, and active states sit at 1080 - 100 = 980. The cutout padding shifts both
     * sides inward. A right-side button not yet measured uses savedX, and any status not listed
     * gives 0.
     */
    private int destination() {
        if (getSide() == BWidget.SIDE.LEFT) {
            switch (getStatus()) {
                case IDLE:
                case HIDDEN_COMMUNITY_VIEW:
                    return -button.getWidth() / 10 + getCutOutLandscapePadding();
                case READY_TO_RECORDING:
                case ON_GOING_RECORDING:
                case ON_GOING_UPLOADING:
                case ON_GOING_YOUTUBE_PROCESSING:
                case COMPLETE_UPLOAD_VIDEO:
                    return 0 + getCutOutLandscapePadding();
            }
        } else {
            switch (getStatus()) {
                case IDLE:
                case HIDDEN_COMMUNITY_VIEW:
                    return button.getWidth() == 0
                            ? savedX
                            : getDisplayWidth() - button.getWidth() + button.getWidth() / 10 - getCutOutLandscapePadding();
                case READY_TO_RECORDING:
                case ON_GOING_RECORDING:
                case ON_GOING_UPLOADING:
                case ON_GOING_YOUTUBE_PROCESSING:
                case COMPLETE_UPLOAD_VIDEO:
                    return getDisplayWidth() - button.getWidth() - getCutOutLandscapePadding();
            }
        }

        return 0;
    }

    /**
     * Reads the app-area height from getMetrics into realHeight and the full height from
     * getRealMetrics into displayHeight, and returns the difference when it is positive. For
     * example, 2280 and 2400 give 120. Below API 17 it returns 0.
     */
    @SuppressLint("NewApi")
    private int getSoftButtonsBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            ((Activity) button.getContext()).getWindowManager().getDefaultDisplay().getMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            ((Activity) button.getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            int displayHeight = realDisplayMetrics.heightPixels;
            if (displayHeight > realHeight) {
                return (displayHeight - realHeight);
            }
        }

        return 0;
    }

    /**
     * Computed on the first call and kept afterward, with -1 meaning not yet computed. On API 28
     * and up, when the window may draw into the cutout, it takes the cutout's left safe inset, or
     * the right one when the left is 0. Any error is logged and leaves 0.
     */
    protected int getCutOutLandscapePadding() {
        if (cutOutLandscapePadding == -1) {
            cutOutLandscapePadding = 0;
            if (button != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    if (((Activity) button.getContext()).getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                        DisplayCutout cutout = Util.getCutOut(button.getRootView());
                        if (cutout != null) {
                            cutOutLandscapePadding = cutout.getSafeInsetLeft();
                            if (cutOutLandscapePadding == 0) {
                                cutOutLandscapePadding = cutout.getSafeInsetRight();
                            }
                        }
                    }
                } catch (Exception e) {
                    CLog.e(TAG, "check cutout error.");
                }
            }
        }
        return cutOutLandscapePadding;
    }

    /**
     * Number of consecutive drags that trigger a full spin of the button.
     */
    private int easterNum = 7;
    private int easterCount = 0;
    private int cutOutLandscapePadding = -1;

    /**
     * Toggles the recording dot and reposts itself every 700 ms, so it keeps blinking until
     * stopRecord removes it from the handler.
     */
    Runnable onRecording = new Runnable() {
        @Override
        public void run() {
            recording.setVisibility(recording.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            handler.postDelayed(onRecording, 700);
        }
    };
    /**
     * The preferences file is named after BWidget's simple name. One editor is reused for every
     * write.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    /**
     * -1 means no stored position; onMeasure replaces it with a default.
     */
    private int savedX = -1;
    private int savedY = -1;
    /**
     * A Handler built without a looper binds to the constructing thread's looper, so the wrapper
     * must be created on a thread that has one.
     */
    private Handler handler = new Handler();

    private BWidget widget;

    /**
     * The saved position is read before init, so onMeasure can place the button where it was last
     * left.
     */
    public Nc2WidgetButtonWrapper(BWidget widget, FrameLayout button) {
        this.button = button;
        this.widget = widget;

        pref = button.getContext().getSharedPreferences(BWidget.class.getSimpleName(), Context.MODE_PRIVATE);
        edit = pref.edit();
        savedX = pref.getInt("x", -1);
        savedY = pref.getInt("y", -1);

        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setElevation(5);
        }

        // The cast requires the button's context to be an Activity.
        this.isLandscape = IUDeviceUtil.isLandscape((Activity) button.getContext());

        label = button.findViewById(R.id.nc2_widget_label);
        countDown = button.findViewById(R.id.nc2_widget_label_countdown);
        icon = button.findViewById(R.id.nc2_widget_icon);
        background = button.findViewById(R.id.nc2_widget_background);
        recording = button.findViewById(R.id.nc2_widget_recording);
        edge = button.findViewById(R.id.nc2_widget_edge);
        progressBar = button.findViewById(R.id.nc2_widget_progress);
        badge = button.findViewById(R.id.nc2_widget_news);

        button.setOnTouchListener(onTouchListener);
    }

    /**
     * Slides horizontally only, without any vertical fling.
     */
    private void moveAnimation(int destination) {
        moveAnimation(destination, 0);
    }

    /**
     * Blocks touches, then slides x from the current position to the target over 300 ms. When the
     * slide ends it unblocks, saves the position (or -1 when deleting), and calls
     * onEndMovedInternal. A cancelled slide only unblocks, so nothing is saved and no end handling
     * runs.
     */
    private void moveAnimation(int destination, float velocity) {
        setBlockedTouch(true);

        ValueAnimator animator = ValueAnimator.ofInt((int) button.getX(), destination);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                Nc2WidgetButtonWrapper.this.button.setX(value);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setBlockedTouch(false);
                if (deleteFlag) {
                    edit.putInt("x", -1);
                    edit.putInt("y", -1);
                } else {
                    edit.putInt("x", (int) button.getX());
                    edit.putInt("y", (int) button.getY());
                }
                // commit writes synchronously on this thread, so the position is stored before
                // onEndMovedInternal can close the widget.
                edit.commit();
                onEndMovedInternal();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setBlockedTouch(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        // The velocity in pixels per millisecond starts a parallel vertical animation.
        if (velocity != 0)
            moveToY(velocity);

        // Spin the button once after easterNum consecutive drags
        if (easterCount == easterNum) {
            easterCount = 0;
            // Rotates a full turn from 0 to 360 degrees.
            ValueAnimator xAnimator = ValueAnimator.ofFloat(0, 360);
            xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    Nc2WidgetButtonWrapper.this.button.setRotation(value);
                }
            });


            xAnimator.setDuration(777);
            xAnimator.setInterpolator(new DecelerateInterpolator());
            xAnimator.start();
        }
    }

    private void moveToY(float fling) {
        // The velocity is scaled by the button height, e.g. y 500, velocity -0.8 and height 120
        // give 500 - 96 = 404. The target is not clamped here; preventHidingY pulls the button
        // back after the horizontal slide ends.
        float finalPos = (button.getY() + (fling * button.getHeight()));

        ValueAnimator animator = ValueAnimator.ofFloat(button.getY(), finalPos);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                button.setY(value);
            }
        });

        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * With endFlag set, it closes the widget and then reports the shutdown along with the delete
     * flag. Otherwise it keeps the button on-screen vertically and scales it to 0.9 when idle or
     * to 1 in the listed states; any other status returns without scaling.
     */
    private void onEndMovedInternal() {
        if (this.endFlag) {
            widget.closeInternal();
            if (widget != null && widget.getConfig() != null) {
                BWidgetCallback callback = widget.getConfig().getbWidgetCallback();
                if (callback != null) {
                    callback.onShutdownWidget(this.isDeleteFlag());
                }
            }
        } else {
            // When a clamp is needed, the end of that clamp calls this method again. By then y is
            // in range, so the second pass only scales.
            preventHidingY();

            float scale = 1f;
            switch (getStatus()) {
                case IDLE:
                    scale = 0.9f;
                    break;
                case ON_GOING_RECORDING:
                case ON_GOING_UPLOADING:
                case ON_GOING_YOUTUBE_PROCESSING:
                case COMPLETE_UPLOAD_VIDEO:
                case READY_TO_RECORDING:
                case HIDDEN_COMMUNITY_VIEW:
                    scale = 1f;
                    break;
                default:
                    return;
            }
            scaleAnimation(scale);
        }
    }

    /**
     * Clamps y to the range from 0 to displayHeight - height. For example, a height of 1920, a
     * button of 120 and y = 1850 give 1800. A safeY of -1 means the button already fits and no
     * animation starts.
     */
    private void preventHidingY() {
        int safeY = -1;

        if (button.getY() < 0) {
            safeY = 0;
        } else if (button.getY() > getDisplayHeight() - button.getHeight()) {
            safeY = getDisplayHeight() - button.getHeight();
        }

        if (safeY != -1) {
            int finalSafeY = safeY;
            ValueAnimator animator = ValueAnimator.ofInt((int) button.getY(), finalSafeY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    Nc2WidgetButtonWrapper.this.button.setY(value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setBlockedTouch(false);
                    onEndMovedInternal();
                    // Only y changes during a clamp, so only y is saved.
                    edit.putInt("y", (int) button.getY());
                    edit.commit();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setBlockedTouch(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Scales both axes together from the current scaleX to the target over 300 ms, with touches
     * blocked until it ends or is cancelled.
     */
    private void scaleAnimation(float to) {
        setBlockedTouch(true);
        ValueAnimator animator = ValueAnimator.ofFloat(button.getScaleX(), to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                button.setScaleX(value);
                button.setScaleY(value);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setBlockedTouch(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setBlockedTouch(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(300);
        animator.start();
    }

    void startUpload() {
        // The status is set first so destination() picks the fully on-screen upload position.
        setStatus(Nc2WidgetStatus.ON_GOING_UPLOADING);
        moveToSide();
    }

    void close() {
        // Closing happens later, in onEndMovedInternal, once the slide ends.
        setEndFlag(true);
        moveToSide();
    }

    void completedUpload(YouTubeVideoInfoApiResult result) {
        // Kept for getYoutubeUploadResult.
        this.apiResult = result;
        setStatus(Nc2WidgetStatus.COMPLETE_UPLOAD_VIDEO);
        icon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        moveToSide();
    }

    void onUploadProgress(int progress) {

    }

    void waitingToYoutubeProcessing() {
        setStatus(Nc2WidgetStatus.ON_GOING_YOUTUBE_PROCESSING);
        progressBar.setVisibility(View.VISIBLE);
    }

    boolean isBlockedTouch() {
        return isBlockedTouch;
    }

    void setBlockedTouch(boolean blocked) {
        this.isBlockedTouch = blocked;
    }

    void delete() {
        // The flag must be set before close, so the end of the slide stores -1 instead of the
        // position.
        setDeleteFlag(true);
        close();
    }

    void moveToSide() {
        moveAnimation(destination());
    }

    /**
     * With no saved position, x starts at -displayWidth/2 plus the cutout padding, e.g. -540 for a
     * width of 1080, and y at displayHeight/4*3, e.g. 1920/4*3 = 1440. After 300 ms the button
     * slides in to the side its x maps to. The defaults are not written to preferences here.
     */
    protected void onMeasure() {
        if (savedX == -1)
            savedX = -getDisplayWidth() / 2 + getCutOutLandscapePadding();

        if (savedY == -1)
            savedY = getDisplayHeight() / 4 * 3;

        button.setX(savedX);
        button.setY(savedY);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToSide();
            }
        }, 300);
    }

    public BWidget.SIDE getSide() {
        // Left when the width is still unknown, or when x is left of the middle minus half the
        // button, e.g. display 1080 and button 100 give a threshold of 490, so x = 400 is LEFT and
        // x = 600 is RIGHT.
        if (getDisplayWidth() == 0 || button.getX() < getDisplayWidth() / 2 - button.getWidth() / 2)
            return BWidget.SIDE.LEFT;

        return BWidget.SIDE.RIGHT;
    }

    public int getDisplayWidth() {
        // Read from the widget on each call, so size changes are picked up.
        displayWidth = widget.getWidth();
        return displayWidth;
    }

    public int getDisplayHeight() {
        displayHeight = widget.getHeight();
        return displayHeight;
    }

    public boolean hasNews() {
        return badge.getVisibility() == View.VISIBLE;
    }

    void idle(boolean moveToSide) {
        recording.setVisibility(View.INVISIBLE);
        label.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        countDown.setVisibility(View.INVISIBLE);
        setStatus(Nc2WidgetStatus.IDLE);

        if (moveToSide) {
            moveToSide();
        }
    }

    void stopRecord() {
        // The status is set first, so the slide below uses the idle tuck position.
        setStatus(Nc2WidgetStatus.IDLE);
        if (widget.getWidgetButton().getVisibility() == View.VISIBLE && isHideWidget()) {
            widget.getWidgetButton().setVisibility(View.GONE);
        }
        closeNotification();
        // The dot is hidden after the blink stops, because the last toggle may have left it
        // visible.
        handler.removeCallbacks(onRecording);
        recording.setVisibility(View.INVISIBLE);
        label.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        moveToSide();
        widget.checkNewBadge();
    }

    void startRecord() {
        setStatus(Nc2WidgetStatus.ON_GOING_RECORDING);
        // The button is shown while recording even if the config hides it; stopRecord hides it
        // again.
        if (widget.getWidgetButton().getVisibility() != View.VISIBLE) {
            widget.getWidgetButton().setVisibility(View.VISIBLE);
        }
        moveToSide();

        // The recording service keeps its channel while a recording runs, so this notification
        // shares it from Android 8.0 on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(button.getContext(), MediaProjectionAccessService.NOTIFICATION_CHANNEL_ID);
        // Placeholder text, replaced at once by onRecordProgress(0).
        builder.setContentText("00:00");
        builder.setContentTitle(String.format(button.getContext().getString(R.string.nc2_notification_recording), RuntimeEnvironment.getGameName()));
        builder.setSmallIcon(android.R.drawable.ic_media_play);
        builder.setOngoing(true);
        this.builder = builder;

        postNotification();
        onRecordProgress(0);
        handler.post(onRecording);

        icon.setVisibility(View.INVISIBLE);
        hideBadge();
    }

    /**
     * Formats elapsed milliseconds as MM:SS, or HH:MM:SS once an hour has passed. For example,
     * 65000 gives 01:05 and 3725000 gives 01:02:05. Hours are not wrapped.
     */
    void onRecordProgress(long timestamp) {
        long second = (timestamp / 1000) % 60;
        long min = (timestamp / (1000 * 60)) % 60;
        long hour = TimeUnit.MILLISECONDS.toHours(timestamp);

        String label;
        if (hour > 0) {
            label = String.format("%02d:%02d:%02d", hour, min, second);
        } else {
            label = String.format("%02d:%02d", min, second);
        }

        if (this.label.getVisibility() != View.VISIBLE) {
            this.label.setVisibility(View.VISIBLE);
        }

        // Each update reposts the notification under the same id, replacing the previous one.
        if (builder != null) {
            builder.setContentText(label);
            postNotification();
        }
        this.label.setText(label);
    }

    void postNotification() {
        // The fixed id R.id.nc2_community lets notify replace the notification and cancel remove
        // that same one.
        if (builder != null) {
            ((NotificationManager) button.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.id.nc2_community,
                    builder.build());
        }
    }

    void closeNotification() {
        if (builder != null) {
            ((NotificationManager) button.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.id.nc2_community);
            // Clearing the builder stops later progress updates from reposting the cancelled
            // notification.
            builder = null;
        }
    }

    /**
     * Stores the count and callback, then runs the first tick at once. For example, a count of 3
     * shows 3, then 2 and 1 at 900 ms steps, and completes about 2.7 s after the start. A count of
     * 0 completes on the first tick.
     */
    void countDown(int countDown, OnCompleteCountDown onCompleteCountDown) {
        setStatus(Nc2WidgetStatus.READY_TO_RECORDING);
        moveToSide();

        this.counting = countDown;
        this.onCompleteCountDown = onCompleteCountDown;

        handler.post(onCountDown);
    }

    /**
     * The next number to display, decremented after each tick.
     */
    private int counting = 0;
    private OnCompleteCountDown onCompleteCountDown;

    Runnable onCountDown = new Runnable() {
        @Override
        public void run() {
            if (counting == 0) {
                countDown.setVisibility(View.GONE);
                setStatus(Nc2WidgetStatus.IDLE);
                moveToSide();
                if (onCompleteCountDown != null) {
                    onCompleteCountDown.onCompleteCountDown();
                }
            } else {
                icon.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                countDown.setVisibility(View.VISIBLE);
                countDown.setText(String.valueOf(counting));
                counting--;
                handler.postDelayed(onCountDown, 900);
            }
        }
    };

    void hideIntoWidget() {
        // The status is set before the slide, so the button tucks partly off the edge.
        setStatus(Nc2WidgetStatus.HIDDEN_COMMUNITY_VIEW);
        background.setVisibility(View.VISIBLE);
        edge.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        moveToSide();
    }

    void showFromWidget() {
        setStatus(Nc2WidgetStatus.IDLE);
        background.setVisibility(View.GONE);
        edge.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.VISIBLE);
        moveToSide();
    }

    FrameLayout getButton() {
        return button;
    }

    ImageView getBackgroundView() {
        return background;
    }

    public void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(View.INVISIBLE);
    }

    public YouTubeVideoInfoApiResult getYoutubeUploadResult() {
        return apiResult;
    }

    private YouTubeVideoInfoApiResult apiResult;

    public boolean isEndFlag() {
        return endFlag;
    }

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * Only IDLE and ON_GOING_RECORDING send a UI event, but every call, even with an unchanged
     * status, goes to the widget callback when a config and callback exist.
     */
    public void setStatus(Nc2WidgetStatus status) {
        this.status = status;

        switch (this.status){
            case IDLE:
                CommunityUICallback.Event.WIDGET_IDLE.send();
                break;
            case ON_GOING_RECORDING:
                CommunityUICallback.Event.WIDGET_ON_GOING_RECORDING.send();
                break;
        }

        if (widget != null && widget.getConfig() != null) {
            BWidgetCallback callback = widget.getConfig().getbWidgetCallback();
            if (callback != null) {
                callback.onChangeStatus(this.status);
            }
        }
    }
}
