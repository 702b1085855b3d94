/*
 * Makes a view draggable inside its parent and, on release, flings it with a short decelerating
 * animation clamped to the parent's bounds. The constructor builds a touch listener, which the
 * caller attaches through getOnTouchListener(). On ACTION_DOWN it records the start, on
 * ACTION_MOVE it follows the pointer while sampling velocity, and on ACTION_UP it calls moveToX
 * and moveToY once the finger has travelled far enough. Events are also forwarded to a
 * GestureDetector, either the caller's or a default one. setBlockedTouch(true) turns off dragging
 * but still feeds the detector. moveToPosition places the view directly and then nudges it toward
 * its nearer sides.
 */
package com.sybenex.sdk.community.ui.live.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.utils.CLog;

public class MoveEventUtil {
    private static final String TAG = "MoveEventUtil";


    /**
     * Length in milliseconds of each axis animation.
     */
    private static final int ANIMATION_DURATION = 300;


    /**
     * Which half of the parent the view sits in, as reported by getHorizontalSide and
     * getVerticalSide.
     */
    enum SIDE {
        RIGHT, LEFT, TOP, BOTTOM
    }

    private View targetView;

    /**
     * Minimum pointer travel in pixels, on either axis, before a release triggers a fling; set
     * from 5dp.
     */
    private int distance;
    private boolean isBlockedTouch;
    private GestureDetector gestureDetector;


    /**
     * Kept so that a new ACTION_DOWN can cancel a fling that is still running.
     */
    private ValueAnimator animatorX, animatorY;


    /**
     * Set when a fling starts and cleared when either axis animation ends or is cancelled.
     */
    private boolean isMoving;

    private View.OnTouchListener onTouchListener = null;


    /**
     * MoveEventUtil 생성
     *
     * @param targetView
     * @param detector
     */
    public MoveEventUtil(View targetView, GestureDetector detector) {
        this.targetView = targetView;
        this.distance = Util.dpToPx(5.0F);

        init(detector);
        makeTouchListener();
    }

    private void init(GestureDetector detector) {
        // The cast requires the target view's context to be an Activity.
        Activity context = (Activity) targetView.getContext();
        if (detector == null) {
            gestureDetector = new GestureDetector(context, new CustomGestureListener(){
                @Override
                public boolean onSwipeDown() {
                    return false;
                }
            });
        } else {
            gestureDetector = detector;
        }

    }

    private void makeTouchListener() {
        onTouchListener = new View.OnTouchListener() {
            // Per-drag state captured on ACTION_DOWN and read by later events of the same gesture.
            private float initialTouchX, initialTouchY;
            private int initialX, initialY;

            private VelocityTracker mVelocityTracker;
            private float velocityX, velocityY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tracker is obtained lazily on the first unblocked event and released on
                // ACTION_UP.
                if (!isBlockedTouch && mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Cancelling stops the running fling so the drag starts from where the
                        // view is now; the cancel callbacks also clear isMoving.
                        if (animatorY != null) {
                            animatorY.cancel();
                        }
                        if (animatorX != null) {
                            animatorX.cancel();
                        }
                        if (!isBlockedTouch) {
                            initialX = (int) targetView.getX();
                            initialY = (int) targetView.getY();
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isBlockedTouch) {

                            // The new position is the start position plus the pointer offset: a
                            // view at x 100, pressed at raw x 400 and moved to 430, goes to 130.
                            int nextX = initialX + (int) (event.getRawX() - initialTouchX);
                            int nextY = initialY + (int) (event.getRawY() - initialTouchY);
                            // Measured before setX, this is the rightward step of the current
                            // event.
                            float deltaX = nextX - targetView.getX();

                            mVelocityTracker.addMovement(event);
                            // A unit of 1 gives velocities in pixels per millisecond, which
                            // moveToX and moveToY scale by the view size.
                            mVelocityTracker.computeCurrentVelocity(1);

                            targetView.setX(nextX);
                            targetView.setY(nextY);
                            // A rightward step clears a leftward velocity left over from an
                            // earlier event, instead of reading the tracker.
                            if (deltaX > 0.0f && velocityX < 0) {
                                velocityX = 0;
                            } else {
                                velocityX = mVelocityTracker.getXVelocity();
                            }

                            velocityY = mVelocityTracker.getYVelocity();
                            // Returning here means unblocked move events never reach the gesture
                            // detector.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isBlockedTouch) {
                            float deltaX = Math.abs(initialTouchX - event.getRawX());
                            float deltaY = Math.abs(initialTouchY - event.getRawY());
                            // 터치 이동 거리가 distance 미만이면 애니메이션 없음
                            if (!((deltaX < distance) && (deltaY < distance))) {
                                // velocityX and velocityY still hold the values from the last move
                                // event.
                                moveAnimation(velocityX, velocityY);
                            }
                            if (mVelocityTracker != null) {
                                mVelocityTracker.recycle();
                                mVelocityTracker = null;
                            }
                        }

                        break;
                }

                // Every other event is passed to the detector, and its result becomes the
                // listener's return value.
                return gestureDetector.onTouchEvent(event);
            }

        };
    }

    /**
     * velocityX    양수: 오른쪽, 음수: 왼쪽
     * velocityY    양수: 아래쪽, 음수: 위쪽
     *
     * @param velocityX
     * @param velocityY
     */
    private void moveAnimation(float velocityX, float velocityY) {
        CLog.e(TAG, "--Move animation x: %f,  y: %f", velocityX, velocityY);
        moveToX(velocityX);
        moveToY(velocityY);

    }

    private void moveToX(float velocity) {
        setIsMoving(true);
        int startX = (int) targetView.getX();
        // The offset is velocity times view width: 0.5 px/ms on a 200 px view gives 100 px. With a
        // 1080 px parent and a start of 950, the target 1050 is clamped to 880.
        int delta = (int) (velocity * targetView.getWidth());
        int targetX = startX + delta;
        int maxRightX = getDisplayWidth() - targetView.getWidth();
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > maxRightX) {
            targetX = maxRightX;
        }
        animatorX = ValueAnimator.ofInt((int)targetView.getX(), targetX);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnimation) {
                int animatedValue = (int) mAnimation.getAnimatedValue();
                targetView.setX(animatedValue);
            }
        });
        animatorX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setIsMoving(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setIsMoving(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorX.setDuration(ANIMATION_DURATION);
        animatorX.setInterpolator(new DecelerateInterpolator());
        animatorX.start();
    }

    private void moveToY(float velocity) {
        setIsMoving(true);
        int startY = (int) targetView.getY();
        // The same scaling as moveToX, using the view's height, clamped between 0 and the parent's
        // height minus the view's height.
        int delta = (int) (velocity * targetView.getHeight());
        int targetY = startY + delta;
        int maxBottomY = getDisplayHeight() - targetView.getHeight();
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY > maxBottomY) {
            targetY = maxBottomY;
        }
        animatorY = ValueAnimator.ofInt((int) targetView.getY(), targetY);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnimation) {
                int animatedValue = (int) mAnimation.getAnimatedValue();
                targetView.setY(animatedValue);
            }
        });
        animatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setIsMoving(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setIsMoving(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorY.setDuration(ANIMATION_DURATION);
        animatorY.setInterpolator(new DecelerateInterpolator());
        animatorY.start();
    }

    private void setIsMoving(boolean isMoving) {
        this.isMoving = isMoving;
    }

    public boolean getBlocked() {
        return this.isBlockedTouch;
    }

    public int getDisplayHeight() {
        // Bounds come from the parent's size, so the parent must be a ViewGroup; it reports 0
        // before layout.
        ViewGroup parent = (ViewGroup) targetView.getParent();
        return parent.getHeight();
    }

    public int getDisplayWidth() {
        return ((ViewGroup) targetView.getParent()).getWidth();
    }

    public SIDE getHorizontalSide() {
        // The x at which the view would be centred: with a 1080 px parent and a 200 px view that
        // is 440, and anything less counts as LEFT.
        int middle = (getDisplayWidth() / 2) - (targetView.getWidth() / 2);
        if (targetView.getX() < middle) {
            return SIDE.LEFT;
        } else {
            return SIDE.RIGHT;
        }
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public SIDE getVerticalSide() {
        int middle = (getDisplayHeight() / 2) - (targetView.getHeight() / 2);
        if (targetView.getY() < middle) {
            return SIDE.TOP;
        } else {
            return SIDE.BOTTOM;
        }
    }

    public boolean isMoving() {
        return isMoving;
    }


    public void moveToPosition(int x, int y) {
        // A view as wide as its parent is left where it is.
        if(getDisplayWidth() == targetView.getWidth()){
            return;
        }
        // Only positive coordinates are applied per axis. If one coordinate is positive and the
        // other is 0 or negative, only the positive one is applied, except that a positive x also
        // sets y as given. Both zero places the view at the origin. A negative value paired with a
        // zero applies nothing.
        if (x > 0 && y > 0) {
            targetView.setX(x);
            targetView.setY(y);
            // A velocity of plus or minus 0.01 scales to a nudge of 2 px on a 200 px view, toward
            // the side the view is already on, clamped to the parent.
            float xTo = getHorizontalSide() == SIDE.LEFT ? -0.01f : 0.01f;
            float yTo = getVerticalSide() == SIDE.TOP ? -0.01f : 0.01f;
            moveAnimation(xTo, yTo);
        } else if (x > 0) {
            targetView.setX(x);
            targetView.setY(y);
            float xTo = getHorizontalSide() == SIDE.LEFT ? -0.01f : 0.01f;
            float yTo = 0;
            moveAnimation(xTo, yTo);
        } else if (y > 0) {
            targetView.setY(y);
            float xTo = 0;
            float yTo = getVerticalSide() == SIDE.TOP ? -0.01f : 0.01f;
            moveAnimation(xTo, yTo);
        } else if (x == 0 && y == 0) {
            targetView.setX(x);
            targetView.setY(y);
            // Zero velocities still start both animations, so isMoving is set and cleared as in a
            // fling.
            moveAnimation(0, 0);
        }
    }

    /**
     * Drag로 이동 무시
     *
     * @param blocked
     */
    public void setBlockedTouch(boolean blocked) {
        // While blocked, dragging and the fling stop, but events still reach the gesture detector.
        this.isBlockedTouch = blocked;
    }

}
