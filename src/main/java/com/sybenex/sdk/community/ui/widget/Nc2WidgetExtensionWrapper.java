/*
 * Builds and animates the expandable menu panel that opens from a floating widget button. A list
 * of WidgetItem entries becomes inflated buttons whose click handlers launch capture, recording,
 * image sharing, achievements, live broadcast, community pages or widget deletion. open() fades
 * and enlarges the widget button, reveals the panel in a circle from the button's center, then
 * fades each button in and checks the home badge. close() slides the panel out, restores the
 * button and notifies listeners. Most handlers call close(), and several refuse to act while the
 * widget's status is anything but IDLE; the panel body, owning BWidget and side are fixed at
 * construction and shared by every method.
 */
package com.sybenex.sdk.community.ui.widget;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.extras.io.codetail.animation.ViewAnimationUtils;
import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BImageBottomSheets;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.utils.RFinder;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

import java.util.List;

class Nc2WidgetExtensionWrapper {

    /**
     * Length in milliseconds of the close slide, the widget button fade and each button fade-in.
     */
    private final static int ANIM_DURATION_SUB = 200;
    /**
     * Length in milliseconds of the circular reveal and of the delay before a screen capture;
     * being longer than ANIM_DURATION_SUB, it lets the close slide finish first.
     */
    private final static int ANIM_DURATION_PRIMARY = 300;

    /**
     * Panel view that is shown, hidden and animated; it must contain the nc2_widget_contents view.
     */
    private ViewGroup body;
    private BWidget nc2BWidget;
    /**
     * Which edge the widget sits on; it picks the direction of the close slide.
     */
    private BWidget.SIDE side;

    /**
     * Only stores the widget, panel and side; nothing is inflated or animated until
     * addWidgetItemsIntoExtension or open is called.
     */
    public Nc2WidgetExtensionWrapper(final BWidget nc2BWidget, final ViewGroup body, BWidget.SIDE side) {
        this.nc2BWidget = nc2BWidget;
        this.body = body;
        this.side = side;
    }

    /**
     * Looks up the button container on every call rather than caching it; its parent must be a
     * ScrollView and its layout params FrameLayout.LayoutParams, because scrollView() and open()
     * cast them.
     */
    private ViewGroup buttonBox() {
        return body.findViewById(R.id.nc2_widget_contents);
    }

    /**
     * Hides the badge view and also calls the widget's own hideBadge when a widget is present.
     */
    private void hideBadge(View badge) {
        if (nc2BWidget != null) {
            nc2BWidget.hideBadge();
        }
        badge.setVisibility(View.GONE);
    }

    /**
     * Any widget status other than IDLE blocks the clicks that check this.
     */
    private boolean isDisableClickButton() {
        return nc2BWidget.getWidget().getStatus() != Nc2WidgetStatus.IDLE;
    }

    /**
     * Runs a screen capture after the menu has closed: close() starts a 200 ms slide, and the
     * capture is posted 300 ms later, so the panel is already invisible when the widget captures
     * the screen.
     */
    private void onCapture() {
        // tapFlag blocks repeat taps during that 300 ms wait; the posted runnable clears it just
        // before capturing.
        if (tapFlag || isDisableClickButton()) {
            return;
        }
        tapFlag = true;
        close();
        this.body.postDelayed(new Runnable() {

            @Override
            public void run() {
                Nc2WidgetExtensionWrapper.this.tapFlag = false;
                nc2BWidget.captureScreen();
            }
        }, ANIM_DURATION_PRIMARY);
    }

    /**
     * True only between an accepted capture tap and its delayed run.
     */
    private boolean tapFlag;

    /**
     * Precondition: the button container's direct parent is a ScrollView, or the cast fails.
     */
    private ScrollView scrollView() {
        return (ScrollView) buttonBox().getParent();
    }

    private void showBadge(View badge) {
        if (nc2BWidget != null) {
            nc2BWidget.showBadge();
        }
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * WidgetItem 을 {@link Nc2WidgetExtensionWrapper}에 추가한다.
     */
    public void addWidgetItemsIntoExtension(List<WidgetItem> widgetItems, final boolean needClear) {
        // With needClear false the new buttons are appended after existing ones, so calling twice
        // with the same list shows each entry twice.
        if (needClear) {
            buttonBox().removeAllViews();
        }
        // Buttons are added in list order, and the first one later gets the home badge check in
        // showButtons.
        for (final WidgetItem item : widgetItems) {
            WidgetTheme theme = item.theme;
            // Inflated with body as parent only for layout params; attachToRoot is false because
            // the button is added to the container at the end of the loop.
            View button = LayoutInflater.from(body.getContext()).inflate(R.layout.nc2_widget_extension_menu, body, false);
            ((ImageView) button.findViewById(R.id.nc2_widget_extension_menu_icon))
                    .setImageResource(RFinder.drawable(nc2BWidget.getContext(), theme.icon));
            ((TextView) button.findViewById(R.id.nc2_widget_extension_menu_label)).setText(item.name);

            switch (item.type) {
                // Image sharing skips the status check and needs the button's context to be an
                // Activity.
                case SHARE_IMAGE:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BImageBottomSheets.start((Activity) button.getContext());
                            close();
                        }
                    });
                    break;
                case CAPTURE:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Capture asks for storage read and write permissions first; a denial
                            // does nothing, and a grant goes through onCapture's guard and delay.
                            PermissionUtils.checkRuntimePermissions(
                                    button.getContext(),
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                    },
                                    new PermissionUtils.OnRequestRuntimePermissionListener() {

                                        @Override
                                        public void onRequestRuntimePermissionResult(boolean permitted) {
                                            if (permitted) {
                                                onCapture();
                                            }
                                        }
                                    }
                            );
                        }
                    });
                    break;
                case VIDEO_CAPTURE:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isDisableClickButton()) {
                                return;
                            }
                            // While a live broadcast is on air, recording is refused with a toast
                            // and the menu stays open.
                            if (BWidget.hasLive() && LiveUI.isOnAir()) {
                                IUUtil.showToast(button.getContext(), R.string.nc2_screen_capture_duplicate_error);
                            } else {
                                close();
                                // Unlike still capture, recording starts right after close() with
                                // no delay and no tapFlag guard.
                                nc2BWidget.recordScreen();
                            }
                        }
                    });
                    break;
                case ACHIEVEMENT:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            close();
                            // The panel's context must be an Activity for the achievements screen
                            // and its result toasts.
                            final Activity context = (Activity) body.getContext();
                            _NcMobileSdkBridge.showAchievements(context,
                                    code -> {
                                        int strId;
                                        switch (code) {
                                            case ERROR_ON_CONTENTS:
                                                strId = R.string.nc2_error_on_contents;
                                                break;
                                            case UNABLE_GOOGLE_PLAY_GAME_SERVICE:
                                                strId = R.string.nc2_unable_google_play_game_service;
                                                break;
                                            default:
                                                return;
                                        }

                                        final Toast toast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                            );
                        }
                    });
                    break;
                case OPEN_BROADCASTER:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isDisableClickButton()) {
                                return;
                            }
                            close();
                            LiveUI.openLivePopup(body.getContext());
                        }
                    });
                    break;
                case OPEN_COMMUNITY:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isDisableClickButton()) {
                                return;
                            }
                            // Without a function type the item's uri is opened; with WRITE the
                            // write form opens instead and the uri is ignored; other function
                            // types do nothing on click.
                            if (item.functionType == null) {
                                close();
                                nc2BWidget.openCommunity(item.uri);
                            } else {
                                switch (item.functionType) {
                                    case WRITE:
                                        close();
                                        nc2BWidget.openCommunity("nc2://writeForm");
                                        break;
                                }
                            }
                        }
                    });
                    break;
                case WIDGET_FUNCTION:
                    // An item of this type with no function type is skipped entirely: continue
                    // jumps past addView, so no button appears for it.
                    if (item.functionType == null) {
                        continue;
                    }
                    switch (item.functionType) {
                        case DELETE:
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isDisableClickButton()) {
                                        return;
                                    }
                                    // The menu closes before the confirmation dialog shows;
                                    // choosing yes closes the widget with true, and no has no
                                    // listener attached.
                                    close();
                                    IUThemeDialog.alert((Activity) body.getContext(),
                                            R.string.nc2_widget_delete_confirm,
                                            R.string.nc2_yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    nc2BWidget.close(true);
                                                }
                                            },
                                            R.string.nc2_no,
                                            null);
                                }
                            });
                            break;
                    }
                    break;
            }

            buttonBox().addView(button);
        }
    }

    /**
     * {@link Nc2WidgetExtensionWrapper} 테마 업데이트
     */
    public void applyTheme() {
        // Applies the current IUTheme to the button container.
        IUTheme.apply(buttonBox());
    }

    /**
     * Runs only while the panel is VISIBLE. Listeners and the status callback are told at once,
     * while the panel itself becomes INVISIBLE only when the slide ends.
     */
    public void close() {
        if (body.getVisibility() == View.VISIBLE) {
            nc2BWidget.setActiveExtension(false);
            CommunityUICallback.Event.WIDGET_CLOSED_MENU.send();
            if (nc2BWidget.getConfig() != null && nc2BWidget.getConfig().getbWidgetCallback() != null) {
                nc2BWidget.getConfig().getbWidgetCallback().onChangeStatus(Nc2WidgetStatus.CLOSED_WIDGET_MENU);
            }
            // A widget on the LEFT slides out right to left, toward its own edge; any other side
            // slides left to right.
            int closeAnim = side == BWidget.SIDE.LEFT ? R.anim.nc2_fade_out_disapper_right_to_left
                    : R.anim.nc2_fade_out_disapper_left_to_right;
            Animation closeAnimation = AnimationUtils.loadAnimation(body.getContext(), closeAnim);
            closeAnimation.setDuration(ANIM_DURATION_SUB);
            closeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Buttons are hidden again so showButtons can fade them in on the next open.
                    hideButtons();
                    body.setVisibility(View.INVISIBLE);
                    nc2BWidget.setActiveExtension(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            body.startAnimation(closeAnimation);

            // The widget button reappears right away, without waiting for the slide, unless a
            // config is present and marks the widget not visible; no config counts as visible.
            if (nc2BWidget.getConfig() == null || nc2BWidget.getConfig().getVisible()) {
                nc2BWidget.getWidgetButton().setVisibility(View.VISIBLE);
            }

            nc2BWidget.getWidget().moveToSide();
        }
    }

    public ViewGroup getBody() {
        return body;
    }

    /**
     * Sets every button INVISIBLE without animation; close() runs it at the end of its slide.
     */
    public void hideButtons() {
        ViewGroup b = buttonBox();
        for (int i = 0; i < b.getChildCount(); i++) {
            b.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the panel with overlapping effects: a 200 ms fade of the widget button, a 300 ms
     * circular reveal of the body, and, once the fade ends, per-button fade-ins plus a scroll or
     * centering step.
     */
    public void open() {
        IUDeviceUtil.hideSoftKeyboard(nc2BWidget);
        CommunityUICallback.Event.WIDGET_OPENED_MENU.send();
        if (nc2BWidget.getConfig() != null && nc2BWidget.getConfig().getbWidgetCallback() != null) {
            nc2BWidget.getConfig().getbWidgetCallback().onChangeStatus(Nc2WidgetStatus.OPENED_WIDGET_MENU);
        }

        // The widget is marked active and given focus before any animation starts.
        nc2BWidget.setActiveExtension(true);
        nc2BWidget.requestFocus();
        nc2BWidget.requestFocusFromTouch();

        final View widget = nc2BWidget.getWidgetButton();
        View body = this.body;

        body.setVisibility(View.VISIBLE);
        // Counts down from 1 to 0 so the same value drives both alpha and scale.
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                widget.setAlpha(value);
                // Scale is 2 minus alpha, so the button grows as it fades: alpha 0.25 gives scale
                // 1.75, and alpha 0 at the end gives scale 2.
                widget.setScaleX(1f - value + 1);
                widget.setScaleY(1f - value + 1);
            }
        });

        alphaAnimation.addListener(new Animator.AnimatorListener() {

            // Scrolls from the current offset back to 0 over 400 ms, easing out, so the buttons
            // appear to slide into place.
            private void scrollToTop() {
                ValueAnimator scrollAnimator = ValueAnimator.ofInt(
                        scrollView().getScrollY(),
                        0);
                scrollAnimator.setDuration(400);
                scrollAnimator.setInterpolator(new DecelerateInterpolator());
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int y = (int) animation.getAnimatedValue();
                        scrollView().scrollTo(0, y);
                    }
                });
                scrollAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Starting scrolled down by the container height makes the later scroll to the top
                // visible.
                scrollView().setScrollY(buttonBox().getHeight());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Alpha and scale are reset after hiding the button so it looks normal the next
                // time close() shows it.
                widget.setVisibility(View.INVISIBLE);
                widget.setAlpha(1f);
                widget.setScaleX(1f);
                widget.setScaleY(1f);
                showButtons();

                // When the buttons overflow the scroll view they scroll in from the bottom; when
                // they fit, the container is centered vertically instead.
                if (scrollView().getHeight() < buttonBox().getHeight()) {
                    scrollToTop();
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttonBox().getLayoutParams();
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    buttonBox().setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alphaAnimation.setDuration(ANIM_DURATION_SUB);
        alphaAnimation.start();

        // The reveal center is the widget button's center in body coordinates, and the radius
        // reaches the farthest corner; a 400 by 800 body with center x 30, y 100 gives hypot(370,
        // 700), about 792.
        int x = (int) (widget.getX()) - body.getLeft() + widget.getWidth() / 2;
        int y = (int) widget.getY() + widget.getHeight() / 2;
        float finalRadius = (float) Math.hypot(Math.max(x, body.getWidth() - x), Math.max(y, body.getHeight() - y));
        try {
            // The reveal runs alongside the 200 ms fade and lasts 300 ms.
            Animator reveal = ViewAnimationUtils.createCircularReveal(body, x, y, 0, finalRadius);
            reveal.setDuration(ANIM_DURATION_PRIMARY);
            reveal.start();
        }catch(Exception ex){

        }
    }

    /**
     * Fades every button from 0 to 1 over 200 ms, making each visible as its fade starts.
     */
    public void showButtons() {
        ViewGroup b = buttonBox();
        for (int i = 0; i < b.getChildCount(); i++) {
            final View button = b.getChildAt(i);

            ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimation.setDuration(ANIM_DURATION_SUB);
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    button.setAlpha(value);
                }
            });
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    button.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            alphaAnimation.start();

            // The first button is treated as the home button; its badge depends on an asynchronous
            // bucket request.
            if (i == 0) {
                // 홈 버튼
                Nc2Buckets.getHomeBadgeCode(new Nc2ApiCallback<Nc2Buckets>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Nc2Buckets> response) {
                        View badge = button.findViewById(R.id.nc2_widget_extension_menu_badge);
                        // The badge shows only for a successful response whose code is positive
                        // and above the stored KEY_HOME_BADGE_CODE: stored 3 and received 5 shows
                        // it, received 3 hides it, and a failed request hides it.
                        if (response.isSuccess() && response.result.badgeCode > 0 && response.result.badgeCode > IUPreference.getInt(nc2BWidget.getContext(), "KEY_HOME_BADGE_CODE")) {
                            showBadge(badge);
                        } else {
                            hideBadge(badge);
                        }
                    }
                });
            }
        }
    }
}
