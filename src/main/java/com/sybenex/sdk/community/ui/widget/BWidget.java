/*
 * Shows a floating widget button over the host activity's content view, with a left and a right
 * extension menu of shortcut items, and keeps one static instance that the static start methods
 * create and close clears. start attaches the view, then loads the board configuration and fills
 * both menus from defaultSet, or fills them at once from caller-supplied items. Clicks on the
 * button open the menu on the side the button sits on, stop an ongoing recording, or bring back a
 * hidden community view, depending on the button's status. The class also runs screen capture and
 * screen recording and saves their files, and animates a view shrinking into the button and
 * growing back out of it. It subscribes to SimpleEvent to react to badge and theme changes.
 */
package com.sybenex.sdk.community.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.extras.io.codetail.widget.RevealFrameLayout;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.board.api.BCallback;
import com.sybenex.sdk.community.board.api.BConfig;
import com.sybenex.sdk.community.board.api.BResponse;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.record.Nc2Record;
import com.sybenex.sdk.community.record.OnRecordListener;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.RFinder;
import com.sybenex.sdk.community.utils.permission.NotificationParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Root layout of the widget that holds the button and both extension bodies as children, and
 * receives UI events as a SimpleEventSubscriber.
 */
public class BWidget extends RevealFrameLayout implements SimpleEventSubscriber {
    static final private String TAG = BWidget.class.getSimpleName();
    /**
     * Process-wide widget instance, set in the constructor and again by start, and cleared by
     * close so that a later start builds a new widget.
     */
    private static BWidget instance;
    private Dialog dialog;
    private Nc2WidgetExtensionWrapper right;
    private Nc2WidgetExtensionWrapper left;
    /**
     * True while a side extension is open; the touch listener in init and isOpenedMenu read it,
     * and setActiveExtension writes it.
     */
    private boolean isActiveExtension;
    /**
     * Guards onMeasure so the button wrapper gets its measure hook only once.
     */
    private boolean isInitialized;
    private static String ncLive = "NC LIVE";
    /**
     * Item labels, null until makeString reads them from the activity's string resources;
     * getWidgetItem and defaultSet pass them to each WidgetItem.
     */
    private static String community;
    private static String serverBoard;
    private static String screenCapture;
    private static String videoCapture;
    private static String stream;
    private static String calendar;
    private static String guideBook;
    private static String write;
    private static String achievements;
    private static String deleteWidget;

    /**
     * Wrapper around the floating button; it holds the status, the side and the badge that most
     * methods here consult.
     */
    private Nc2WidgetButtonWrapper widget;
    /**
     * Caller options; may be null, and every use is guarded by a null check except inside the
     * openCommunity callback, which is only built when config is non-null.
     */
    private WidgetConfig config;

    private AlertDialog uploadCancelDialog;

    /**
     * Publishes this object as the static instance before init runs, then attaches it to the
     * activity, so the context must be an Activity.
     */
    protected BWidget(Context context, WidgetConfig config) {
        super(context);
        this.instance = this;
        this.config = config;
        init(null);
    }

    /**
     * Maps one key from the comma-separated WIDGET_ITEM setting to a menu item, or returns null so
     * defaultSet drops it. It returns null for an unknown key, for "guide" without a guide URL,
     * for "server" or "write" while ON_REVIEWING is set, and for "achievement_only_android" when
     * the game classes are absent. Unlike the default list, "server" falls back to the alias
     * "server" when none is configured, and "calendar" and "video_capture" are added without
     * checking CALENDAR_ENABLE or hasNc2Record.
     */
    private static WidgetItem getWidgetItem(String item) {
        switch (item) {
            case "home":
                return new WidgetItem(community, WidgetTheme.communityIcon(), WidgetType.OPEN_COMMUNITY);
            case "guide":
                if (!TextUtils.isEmpty(RuntimeEnvironment.GUIDE_BOOK_URL)) {
                    String url = String.format("nc2://webview?url=%s", RuntimeEnvironment.GUIDE_BOOK_URL);
                    return new WidgetItem(guideBook, WidgetTheme.guideBookIcon(), WidgetType.OPEN_COMMUNITY, url);
                }
                break;
            case "server":
                if (!RuntimeEnvironment.ON_REVIEWING) {
                    String alias = TextUtils.isEmpty(RuntimeEnvironment.BOARD_SERVER_ALIAS) ?
                            "server" : RuntimeEnvironment.BOARD_SERVER_ALIAS;
                    String url = String.format("nc2://board/%s", alias);
                    return new WidgetItem(serverBoard, WidgetTheme.serverBoard(), WidgetType.OPEN_COMMUNITY, url);
                }
                break;
            case "calendar":
                return new WidgetItem(calendar, WidgetTheme.calendarIcon(), WidgetType.OPEN_COMMUNITY,
                        "nc2://calendar");
            case "write":
                if (!RuntimeEnvironment.ON_REVIEWING) {
                    return new WidgetItem(write, WidgetTheme.writeIcon(), WidgetType.OPEN_COMMUNITY, Nc2WidgetFunctionType.WRITE);
                }
                break;
            case "capture":
                return new WidgetItem(screenCapture, WidgetTheme.screenCaptureIcon(), WidgetType.CAPTURE);
            case "video_capture":
                return new WidgetItem(videoCapture, WidgetTheme.screenRecordIcon(), WidgetType.VIDEO_CAPTURE);
            case "remove":
                return new WidgetItem(deleteWidget, WidgetTheme.removeIcon(), WidgetType.WIDGET_FUNCTION,
                        Nc2WidgetFunctionType.DELETE);
            case "achievement_only_android":
                if (hasMopPlayGame()) {
                    return new WidgetItem(achievements, WidgetTheme.powerAchievement(), WidgetType.ACHIEVEMENT);
                }
                break;
        }

        return null;
    }

    /**
     * Passes the same items to both the left and the right extension, so each menu has identical
     * content whichever side is opened; the false flag is the only difference from
     * changeWidgetItems.
     */
    private void addWidgetItems(WidgetItem... items) {
        left.addWidgetItemsIntoExtension(Arrays.asList(items), false);
        right.addWidgetItemsIntoExtension(Arrays.asList(items), false);
    }

    private void applyTheme() {
        IUTheme.apply(this);
    }

    /**
     * Like addWidgetItems but passes true as the wrapper's flag, again for both sides.
     */
    private void changeWidgetItems(WidgetItem... items) {
        left.addWidgetItemsIntoExtension(Arrays.asList(items), true);
        right.addWidgetItemsIntoExtension(Arrays.asList(items), true);
    }

    /**
     * Closes only the extension on the button's current side, the same one openExtension opened.
     */
    private void closeExtension() {
        getSideExtension().close();
    }

    /**
     * Builds the menu item array, in display order, either from the WIDGET_ITEM setting or from a
     * fixed default sequence. Keys are matched exactly after splitting on commas with no trimming,
     * so "home,capture,foo" yields two items, and "home, capture" yields only home. In the default
     * sequence, each optional item appears only when its setting or library check passes. The
     * remove item appears when config is null or its visible flag is set.
     */
    private static WidgetItem[] defaultSet(WidgetConfig config) {
        List<WidgetItem> list = new ArrayList<>();
        // 위젯이 노출되는 아이템 설정
        // 설정이 없으면 기본 아이템으로 고정
        if (!TextUtils.isEmpty(RuntimeEnvironment.WIDGET_ITEM)) {
            String[] data = RuntimeEnvironment.WIDGET_ITEM.split(",");
            for (String datum : data) {
                WidgetItem item = getWidgetItem(datum);
                if (item != null) {
                    list.add(item);
                }
            }
        } else {
            list.add(new WidgetItem(community, WidgetTheme.communityIcon(), WidgetType.OPEN_COMMUNITY));
            if (!TextUtils.isEmpty(RuntimeEnvironment.GUIDE_BOOK_URL)) {
                // 지정된 URL 이 없으면 노출되지 않습니다.
                String url = String.format("nc2://webview?url=%s", RuntimeEnvironment.GUIDE_BOOK_URL);
                list.add(new WidgetItem(guideBook, WidgetTheme.guideBookIcon(), WidgetType.OPEN_COMMUNITY, url));
            }
            if (!TextUtils.isEmpty(RuntimeEnvironment.BOARD_SERVER_ALIAS)) {
                if (!RuntimeEnvironment.ON_REVIEWING) {
                    String url = String.format("nc2://board/%s", RuntimeEnvironment.BOARD_SERVER_ALIAS);
                    list.add(new WidgetItem(serverBoard, WidgetTheme.serverBoard(), WidgetType.OPEN_COMMUNITY, url));
                }
            }
            if (RuntimeEnvironment.CALENDAR_ENABLE) {
                list.add(new WidgetItem(calendar, WidgetTheme.calendarIcon(),
                        WidgetType.OPEN_COMMUNITY, "nc2://calendar"));
            }
            list.add(new WidgetItem(screenCapture, WidgetTheme.screenCaptureIcon(), WidgetType.CAPTURE));
            if (hasNc2Record()) {
                list.add(new WidgetItem(videoCapture, WidgetTheme.screenRecordIcon(), WidgetType.VIDEO_CAPTURE));
            }

            if (!RuntimeEnvironment.ON_REVIEWING) {
                list.add(new WidgetItem(write, WidgetTheme.writeIcon(), WidgetType.OPEN_COMMUNITY, Nc2WidgetFunctionType.WRITE));
            }

            if (RuntimeEnvironment.IS_USING_GOOGLE_PLAY_GAME) {
                if(hasMopPlayGame()) {
                    list.add(new WidgetItem(achievements, WidgetTheme.powerAchievement(), WidgetType.ACHIEVEMENT));
                }
            }
            // 설정값이 없거나 visible 설정값이 넘어왔을 때만 removeIcon 을 위젯에서 보여줍니다.
            if (config == null || config.getVisible()) {
                list.add(new WidgetItem(deleteWidget, WidgetTheme.removeIcon(), WidgetType.WIDGET_FUNCTION, Nc2WidgetFunctionType.DELETE));
            }
        }

        // The array has one slot per list entry, so it is empty when no key matched or every
        // default condition failed.
        return list.toArray(new WidgetItem[list.size()]);
    }

    // 컷아웃 영역만큼 좌우 확장 메뉴에 여백을 줍니다.
    private void doCutOutMove() {
        try {
            DisplayCutout displayCutout = Util.getCutOut(widget.getButton());
            if (displayCutout != null) {
                if (displayCutout.getSafeInsetLeft() != 0) {
                } else if (displayCutout.getSafeInsetRight() != 0) {
                }
                // apply margin to body
                FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) left.getBody().getLayoutParams();
                leftParams.setMarginStart(displayCutout.getSafeInsetLeft());
                left.getBody().setLayoutParams(leftParams);

                FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) right.getBody().getLayoutParams();
                rightParams.setMarginEnd(displayCutout.getSafeInsetRight());
                right.getBody().setLayoutParams(rightParams);
            }
        } catch (Exception e){
            // ignore
        }
    }

    /**
     * Returns the live widget or null; it only logs when none exists and never throws, so callers
     * must null-check the result.
     */
    public static BWidget get() {
        if (instance != null) {
            return instance;
        } else {
            try {
                throw new Exception("Call Nc2WidgetView.start() first");
            } catch (Exception e) {
                CLog.e(TAG, "BWidget == null");
                return null;
            }
        }
    }

    /**
     * Finds the activity's android.R.id.content container, which this view joins and leaves; a
     * non-Activity context would fail the cast.
     */
    private ViewGroup getContentRootView() {
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        View view = window.getDecorView();
        return (ViewGroup) view.findViewById(android.R.id.content);
    }

    /**
     * Chooses the extension that matches the side the button is docked on, so the menu opens
     * toward the screen's interior.
     */
    private Nc2WidgetExtensionWrapper getSideExtension() {
        return widget.getSide() == BWidget.SIDE.LEFT ? left : right;
    }

    /**
     * Reports whether the live module is on the classpath by loading its class by name; a missing
     * class yields false instead of an error.
     */
    public static boolean hasLive() {
        try {
            Class.forName("com.sybenex.sdk.community.live.CommunityLive");
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    /**
     * True only when both game classes load, so achievements are offered only when both halves are
     * present.
     */
    private static boolean hasMopPlayGame() {
        try {
            Class.forName("com.sybenex.android.mop.NcGoogleAuth");
            Class.forName("com.sybenex.android.mop.NcGoogleAchievement");
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    /**
     * True only when the record module class loads and the device runs Lollipop or later; either
     * failing gives false.
     */
    private static boolean hasNc2Record() {
        try {
            Class.forName("com.sybenex.sdk.community.record.Nc2Record");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Asks the server for the home badge code and compares it with the code stored under
     * KEY_HOME_BADGE_CODE. It reports true only when the server code is positive and greater than
     * the stored one: stored 3 and server 5 give true, while server 3 or 0 give false. It also
     * sends WIDGET_HAS_BADGE or WIDGET_HAS_NO_BADGE. It answers false at once, without a request,
     * when a widget exists but has no context. Any exception while handling the response is caught
     * and reported as false, so a failed request never leaves the callback waiting.
     */
    public static void hasNews(final BCallback<Boolean> callback) {
        if (BWidget.get() != null) {
            if (BWidget.get().getContext() == null) {
                if(callback != null) {
                    callback.onResult(new BResponse<>(false));
                }

                return;
            }
        }

        Nc2Buckets.getHomeBadgeCode((response) -> {
            try {
                CommunityUICallback.Event event;
                if (response.isSuccess()) {
                    int thisTimeHomeBadgeCode = IUPreference.getInt(BWidget.get().getContext(), "KEY_HOME_BADGE_CODE");
                    if (response.result.badgeCode > 0 && response.result.badgeCode > thisTimeHomeBadgeCode) {
                        if (callback != null) {
                            callback.onResult(new BResponse<>(true));
                        }
                        event = CommunityUICallback.Event.WIDGET_HAS_BADGE;
                    } else {
                        if (callback != null) {
                            callback.onResult(new BResponse<>(false));
                        }
                        event = CommunityUICallback.Event.WIDGET_HAS_NO_BADGE;
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(new BResponse<>(false));
                    }
                    event = CommunityUICallback.Event.WIDGET_HAS_NO_BADGE;
                }
                event.send();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onResult(new BResponse<>(false));
                }
            }
        });
    }

    /**
     * Sets up the widget in a fixed order. The view is attached to the content root first. Then a
     * configured start position is saved synchronously with commit under keys x and y, in
     * preferences named after this class, before the button wrapper is built. The three child
     * views are inflated without attaching and then added, so the button is first in child order
     * and the extensions are drawn above it. Finally the widget subscribes to events, requests the
     * badge state and applies the theme.
     */
    private void init(AttributeSet attrs) {
        openWidgetInternal();
        if (config != null) {
            if (config.getWidgetPosition() != null) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(BWidget.class.getSimpleName(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("x", config.getWidgetPosition().x);
                edit.putInt("y", config.getWidgetPosition().y);
                edit.commit();
            }
        }

        widget = new Nc2WidgetButtonWrapper(this, (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.nc2_widget, this, false));
        left = new Nc2WidgetExtensionWrapper(this, (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.nc2_widget_left, this, false), BWidget.SIDE.LEFT);
        right = new Nc2WidgetExtensionWrapper(this, (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.nc2_widget_right, this, false), BWidget.SIDE.RIGHT);
        addView(widget.getButton());
        addView(left.getBody());
        addView(right.getBody());

        if (config != null) {
            // A false visible flag hides the button itself, not just the remove item, so
            // start(activity, false) shows no button.
            if (!config.getVisible()) {
                widget.getButton().setVisibility(GONE);
            }
        }

        // While a menu is open, any touch-down on this layout outside a consuming child closes the
        // menu and consumes the event. Otherwise the listener returns false and leaves the touch
        // unhandled.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isActiveExtension) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        closeExtension();
                        return true;
                    }
                }
                return false;
            }
        });

        SimpleEvent.get().add(BWidget.this);
        checkNewBadge();
        applyTheme();
    }

    private void liveConnection() {
        CommunityUI.Live.connection(getContext());
    }

    /**
     * Must run before defaultSet or getWidgetItem so items get real labels; only start(Activity,
     * WidgetConfig) calls it.
     */
    private static void makeString(Activity activity) {
        community = activity.getString(R.string.nc2_widget_community);
        serverBoard = activity.getString(R.string.nc2_widget_server_board);
        screenCapture = activity.getString(R.string.nc2_widget_capture);
        videoCapture = activity.getString(R.string.nc2_widget_screen_record);
        stream = activity.getString(R.string.nc2_media_broadcaster);
        calendar = activity.getString(R.string.nc2_widget_calendar);
        guideBook = activity.getString(R.string.nc2_guide);
        write = activity.getString(R.string.nc2_widget_writeform);
        achievements = activity.getString(R.string.nc2_achievement);
        deleteWidget = activity.getString(R.string.nc2_widget_remove);
    }

    /**
     * Cutout margins are updated before each opening so the menu body clears a notch on the side
     * it opens toward, and the theme is applied just before open so a changed theme shows on the
     * next opening.
     */
    private void openExtension() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            doCutOutMove();
        }

        Nc2WidgetExtensionWrapper extension = getSideExtension();
        extension.applyTheme();
        extension.open();
    }

    /**
     * Adds this view to the activity content and keeps an almost transparent black background
     * (alpha 1 of 255) for 300 ms before clearing it to fully transparent.
     */
    private void openWidgetInternal() {
        ViewGroup content = getContentRootView();
        content.addView(this);

        this.setBackgroundColor(Color.argb(1, 0, 0, 0));
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                BWidget.this.setBackgroundColor(Color.TRANSPARENT);

            }
        }, 300L);
    }

    /**
     * Static entry point for a capture path produced outside this class; it does nothing when no
     * widget exists.
     */
    static public void postScreenShot(String path) {
        if (get() != null) {
            get().onCapturedScreen(path);
        }
    }

    /**
     * Animates scale, position and alpha together, each over 300 ms, with the scale and position
     * animators started before the alpha one; only the alpha animator's end triggers the
     * follow-up. When showing, the button returns from its hidden state and moves to its side.
     * When hiding, the view is set to GONE, and the button hides and then takes the captured image
     * as a circle-cropped background at alpha 150 of 255. Any exception in that follow-up is
     * swallowed.
     */
    private void showingOrHiding(final View view, final boolean isShowing, float fromScaleXValue, float toScaleXValue, float fromScaleYValue, float toScaleYValue,
                                 float fromAnimateX, float toAnimateX, float fromAnimateY, float toAnimateY, float fromAlphaValue, float toAlphaValue, String afterImagePath, Runnable additionalAnimation) {
        ValueAnimator scaleX = ValueAnimator.ofFloat(fromScaleXValue, toScaleXValue);
        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float v = (Float) animation.getAnimatedValue();
                view.setScaleX(v);
            }
        });

        scaleX.setDuration(300L);

        ValueAnimator scaleY = ValueAnimator.ofFloat(fromScaleYValue, toScaleYValue);
        scaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float v = (Float) animation.getAnimatedValue();
                view.setScaleY(v);
            }
        });

        scaleY.setDuration(300L);

        ValueAnimator animateX = ValueAnimator.ofFloat(fromAnimateX, toAnimateX);
        animateX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float v = (Float) animation.getAnimatedValue();
                view.setX(v);
            }
        });

        animateX.setDuration(300L);

        ValueAnimator animateY = ValueAnimator.ofFloat(fromAnimateY, toAnimateY);
        animateY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float v = (Float) animation.getAnimatedValue();
                view.setY(v);
            }
        });

        animateY.setDuration(300L);

        scaleX.start();
        scaleY.start();
        animateX.start();
        animateY.start();

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(fromAlphaValue, toAlphaValue);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float v = (Float) animation.getAnimatedValue();
                view.setAlpha(v);
            }
        });

        alphaAnim.setDuration(300L);

        // The listener removes itself after its first end event, so a reused animator would not
        // repeat the follow-up.
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (isShowing) {
                        widget.showFromWidget();
                        widget.moveToSide();
                    } else {
                        view.setVisibility(View.GONE);
                        widget.hideIntoWidget();

                        // The existing tag is temporarily cleared while the captured image is loaded.
                        String orgTag = (String) widget.getBackgroundView().getTag();
                        widget.getBackgroundView().setTag(null);
                        // Memory and disk caching are skipped, so each capture path loads fresh
                        // even when a path string repeats. The load is asynchronous, so the tag is
                        // put back as soon as the request is issued, not when the image arrives.
                        Glide.with(getContext())
                                .load(afterImagePath)
                                .apply(RequestOptions.circleCropTransform()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide still set the drawable into
                                        // the view after its alpha is lowered.
                                        resource.setAlpha(150);
                                        return false;
                                    }
                                })
                                .into(widget.getBackgroundView());

                        // restore tag
                        widget.getBackgroundView().setTag(orgTag);

                        if (additionalAnimation != null) {
                            additionalAnimation.run();
                        }
                    }
                    alphaAnim.removeListener(this);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The view must be visible before the alpha animation begins, or the grow-in effect would
        // not show.
        if (isShowing) {
            view.setVisibility(VISIBLE);
        }
        alphaAnim.start();
    }

    /**
     * Returns the existing widget unchanged if one is live, so the config of a second call is
     * ignored. The constructor has already set instance, so the load callback fills the menus only
     * if the widget is still the current one and was not closed or replaced in the meantime.
     * Config version 2 uses load2 and any other version uses load. Both callbacks add the default
     * items and connect the live module whatever the response says.
     */
    public static BWidget start(Activity activity, WidgetConfig config) {
        if (instance != null) {
            return instance;
        }
        makeString(activity);

        final BWidget nc2BWidget = new BWidget(activity, config);
        if (RuntimeEnvironment.env.setting.getConfigVersion() == 2) {
            BConfig.load2(new BCallback<Boolean>() {
                @Override
                public void onResult(BResponse<Boolean> response) {
                    if (instance != nc2BWidget) {
                        return;
                    }
                    nc2BWidget.addWidgetItems(defaultSet(config));
                    instance = nc2BWidget;

                    instance.liveConnection();
                }
            });
        } else {
            BConfig.load(new Nc2ApiCallback<BConfig>() {
                @Override
                public void onResult(Nc2ApiResponse<BConfig> response) {
                    if (instance != nc2BWidget) {
                        return;
                    }
                    nc2BWidget.addWidgetItems(defaultSet(config));
                    instance = nc2BWidget;

                    instance.liveConnection();
                }
            });
        }

        return nc2BWidget;
    }

    /**
     * Skips the configuration load and fills both menus right away with the given items.
     * makeString is not called here, so the item labels come from the caller's WidgetItem objects.
     */
    public static BWidget start(Activity activity, WidgetConfig config, WidgetItem... items) {
        if (instance != null) {
            return instance;
        }

        BWidget defaultWidget = new BWidget(activity, config);
        defaultWidget.addWidgetItems(items);
        BWidget.instance = defaultWidget;
        return defaultWidget;
    }

    /**
     * The flag becomes the config's visible value, which governs both the remove item in
     * defaultSet and whether the button is shown at all in init.
     */
    public static BWidget start(Activity activity, boolean visibleRemoveButton) {

        return start(activity, new WidgetConfig.Builder().setVisible(visibleRemoveButton).build());
    }

    /**
     * A synchronous capture callback returns a path at once: an empty path shows the failure
     * toast, and any other path is saved through onCapturedScreen. An async callback only triggers
     * the capture, and its path can come back later through postScreenShot. The capture-request
     * event is sent in every case, even with no config.
     */
    void captureScreen() {
        if (config != null) {
            if (config.getScreenCaptureCallback() != null) {
                String imagePath = config.getScreenCaptureCallback().getCapturedImagePath();
                if (TextUtils.isEmpty(imagePath)) {
                    IUUtil.showToast(getContext(), R.string.nc2_widget_capture_fail);
                } else {
                    onCapturedScreen(imagePath);
                }
            } else if (config.getAsyncScreenCaptureCallback() != null) {
                config.getAsyncScreenCaptureCallback().callCaptureImage();
            }
        }

        CommunityUICallback.Event.WIDGET_REQUEST_IMAGE_CAPTURE.send();
    }

    /**
     * Mirrors the server badge state on the button: a successful true result shows the badge, and
     * anything else hides it.
     */
    public void checkNewBadge() {
        hasNews(new BCallback<Boolean>() {
            @Override
            public void onResult(BResponse<Boolean> response) {
                if (response.isSuccess() && response.result) {
                    widget.showBadge();
                } else {
                    widget.hideBadge();
                }
            }
        });
    }

    public void close() {
        close(false);
    }

    /**
     * An ongoing recording is stopped before the button goes away. A true style takes the button's
     * delete path and false takes its normal close path. Unsubscribing and clearing instance make
     * a later start create a fresh widget, and make a pending start callback skip its work.
     */
    public void close(boolean style) {
        if (widget.getStatus() == Nc2WidgetStatus.ON_GOING_RECORDING) {
            widget.stopRecord();
            Nc2Record.stopRecording(getContext());
        }

        if (style) {
            widget.delete();
        } else {
            widget.close();
        }
        SimpleEvent.get().remove(this);
        instance = null;
        CommunityUICallback.Event.WIDGET_SHUTDOWN.send();
    }

    /**
     * Detaches this view from the activity content root that openWidgetInternal added it to.
     */
    void closeInternal() {
        getContentRootView().removeView(this);
    }

    public void closeMenu() {
        closeExtension();
    }

    WidgetConfig getConfig() {
        return config;
    }

    BWidget.SIDE getSide() {
        return widget.getSide();
    }

    Nc2WidgetButtonWrapper getWidget() {
        return widget;
    }

    FrameLayout getWidgetButton() {
        return widget.getButton();
    }

    float getWidgetX() {
        return widget.getButton().getX();
    }

    float getWidgetY() {
        return widget.getButton().getY();
    }

    public void hideBadge() {
        widget.hideBadge();
    }

    /**
     * Shrinks a view into the button. When the button is not IDLE it just hides the view and runs
     * the extra action with no animation. Otherwise it captures the view to an image and animates
     * it to the button's scale and height. Example: a 1000 px tall view, a 100 px button at y 400,
     * and a view width of 301 on the left side give x = -150 (integer halving), y = 400 - 500 + 50
     * = -50 and scaleY = 0.1.
     */
    public void hideIntoWidget(final View view, final Runnable additionalAnimation) {
        if (widget.getStatus() != Nc2WidgetStatus.IDLE) {
            view.setVisibility(View.GONE);
            if (additionalAnimation != null) {
                additionalAnimation.run();
            }
            return;
        }

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        int xCoord = widget.getSide() == BWidget.SIDE.LEFT ? -view.getWidth() : view.getWidth();
        final float x = xCoord / 2;
        final float y = getWidgetY() - (viewHeight / 2) + (getWidgetButton().getHeight() / 2);

        final float toScaleX = (float) getWidgetButton().getWidth() / viewWidth;
        final float toScaleY = (float) getWidgetButton().getHeight() / viewHeight;

        BCapture.captureImage(view, new BCapture.OnCapturedCallback() {
            @Override
            public void onCapturedImage(Bitmap bitmap, String imagePath) {
                showingOrHiding(view, false, 1.0f, toScaleX, 1.0f, toScaleY, 0, x, 0, y,
                        1.0f, 0.0f, imagePath, additionalAnimation);
            }
        });
    }

    /**
     * Shows the invalid-session alert and then notifies the widget callback, if one was
     * configured.
     */
    void invalidSession() {
        IUThemeDialog.alert((Activity) getContext(), R.string.nc2_widget_invaild_session);
        if (config != null && config.getbWidgetCallback() != null) {
            config.getbWidgetCallback().onInvalidSession(this);
        }
    }

    /**
     * True when the point lies inside the button or either extension body, using each child's
     * position within this layout; a part not yet built counts as not containing the point.
     */
    public boolean isConsumedTouchEvent(float x, float y) {
        boolean consumedTouchEvent;

        boolean widgetContains = true;
        if (widget == null) {
            widgetContains = false;
        } else {
            widgetContains = isViewContains(widget.getButton(), (int) x, (int) y);
        }

        boolean leftContains = true;
        if (left == null) {
            leftContains = false;
        } else {
            leftContains = isViewContains(left.getBody(), (int) x, (int) y);
        }

        boolean rightContains = true;
        if (right == null) {
            rightContains = false;
        } else {
            rightContains = isViewContains(right.getBody(), (int) x, (int) y);
        }

        consumedTouchEvent = widgetContains || leftContains || rightContains;

        return consumedTouchEvent;
    }

    public boolean isOpenedMenu() {
        return isActiveExtension;
    }

    /**
     * Edges are inclusive: a view at x 10 with width 50 contains points from 10 to 60, and 61 is
     * outside.
     */
    protected boolean isViewContains(View view, float rx, float ry) {
        int x = (int) view.getX();
        int y = (int) view.getY();
        int w = view.getWidth();
        int h = view.getHeight();
        return !(rx < x || rx > x + w || ry < y || ry > y + h);
    }

    /**
     * Moves the file into the public Pictures directory; a non-null result from moveFile counts as
     * success for the toast.
     */
    public void onCapturedScreen(String path) {
        boolean moved = BCapture.moveFile((Activity) getContext(), path, Environment.DIRECTORY_PICTURES) != null;

        IUUtil.showToast(getContext(), moved ? R.string.nc2_widget_capture_success : R.string.nc2_widget_capture_fail);
    }

    /**
     * Does nothing while the window panel is visible. IDLE opens the side menu, an ongoing
     * recording stops it, and HIDDEN_COMMUNITY_VIEW shows the community view again if one exists.
     * Any other status is ignored.
     */
    void onClickWidget() {
        if (IUWindowPanel.isVisibility()) {
            return;
        }

        boolean openMenu = false;
        boolean onGoingRecordingStatus = false;

        switch (widget.getStatus()) {
            case IDLE: {
                openMenu = true;
                break;
            }
            case ON_GOING_RECORDING: {
                onGoingRecordingStatus = true;
                break;
            }
            case HIDDEN_COMMUNITY_VIEW: {
                if (CommunityUI.communityView() != null) {
                    CommunityUI.communityView().show();
                }
                break;
            }
        }
        if (openMenu) {
            openExtension();
        } else if (onGoingRecordingStatus) {
            Nc2Record.stopRecording(getContext());
        }
    }

    /**
     * Checks for the record module by class name first, so a build without it shows a failure
     * toast instead of failing on Nc2Record, and it returns quietly when a recording is already
     * running. The listener is registered before recording starts so that it receives onStarted.
     */
    void recordScreen() {
        try {
            Class.forName("com.sybenex.sdk.community.record.Nc2Record");
        } catch (ClassNotFoundException e) {
            IUUtil.showToast(getContext(), R.string.nc2_widget_record_fail);
            return;
        }

        if (Nc2Record.isRecording()) {
            return;
        }

        Nc2Record.setRecordListener(new OnRecordListener() {
            @Override
            public void onCompletion(final String tempFilePath, OnRecordListener.State state) {
                // The button leaves recording mode before the file is saved. A storage warning
                // only adds a toast, and the partial file is still moved.
                widget.stopRecord();

                if (state == State.NOT_ENOUGH_STORAGE) {
                    IUUtil.showToast((Activity) getContext(), R.string.nc2_widget_video_not_enough_storage_in_recording);
                }

                // The file move runs off the main thread, and its result is posted back to the
                // main handler because the toast and the events must run there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (BCapture.moveFile((Activity) getContext(), tempFilePath, Environment.DIRECTORY_MOVIES) != null) {
                            CommunityBoard.getMainThreadHandler().post(new Runnable() {
                                public void run() {
                                    CommunityUICallback.Event.WIDGET_SUCCESS_RECORDING.send();
                                    IUUtil.showToast(getContext(), R.string.nc2_widget_record_success);
                                }
                            });
                        } else {
                            CommunityBoard.getMainThreadHandler().post(new Runnable() {
                                public void run() {
                                    CommunityUICallback.Event.WIDGET_FAIL_RECORDING.send();
                                    IUUtil.showToast(getContext(), R.string.nc2_widget_record_fail);
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onError(Nc2SdkError error) {
                // Resets the button to IDLE so the next click opens the menu again. The alert is
                // chosen by matching the error's reason text, and an unmatched error only logs and
                // sends the failure event.
                widget.setStatus(Nc2WidgetStatus.IDLE);
                widget.stopRecord();
                CLog.e(BWidget.TAG, "recordScreen - onError : " + error.toString());
                if (error.reason.equals(Nc2SdkError.Error.NOT_ENOUGH_STORAGE.toString())) {
                    IUThemeDialog.alert((Activity) getContext(), R.string.nc2_widget_video_not_enough_storage);
                } else if (error.error == Nc2SdkError.Error.ENCODING_FAIL && error.reason.equals("java.lang.IllegalStateException")) {
                    IUThemeDialog.alert((Activity) getContext(), R.string.nc2_unsupported_resolution);
                } else if (error.error == Nc2SdkError.Error.ENCODING_FAIL && error.reason.contains("MediaCodec$CodecException")) {
                    // java.lang.IllegalStateException: MediaCodec$CodecException
                    IUThemeDialog.alert((Activity) getContext(), R.string.nc2_unsupported_resolution_2);
                }
                CommunityUICallback.Event.WIDGET_FAIL_RECORDING.send();
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onRecording(long currentTime) {
                widget.onRecordProgress(currentTime);
            }

            @Override
            public void onResumed() {

            }

            @Override
            public void onStarted(String path) {
                CLog.e(BWidget.TAG, "ScreenRecord TempFilePath => " + path);
                widget.startRecord();
            }
        });


        NotificationParams params = new NotificationParams();
        params.title = getContext().getString(R.string.nc2_notification_screen_record_title);
        params.text = getContext().getString(R.string.nc2_notification_screen_record_text);

        // RFinder yields 0 when the app supplies no drawable of that name, and the built-in
        // recording icon is used then.
        int iconId = RFinder.drawable(getContext(), "ic_notification_screen_record");
        if (iconId == 0) {
            iconId = R.drawable.ic_noti_recording;
        }

        params.smallIcon = iconId;
        Nc2Record.startRecording(getContext(), params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs the button's measure hook only on the first pass whose width and height specs are
        // both nonzero, so the widget is placed once its size is known.
        if (!isInitialized && widthMeasureSpec != 0 && heightMeasureSpec != 0) {
            isInitialized = true;
            widget.onMeasure();
        }
    }

    @Override
    public void onSubscribed(Event event) {
        // A badge-count update hides the badge, and a theme change re-applies the theme to this
        // layout.
        if (event.is(UIEvent.UpdatedWidgetBadgeCount)) {
            this.hideBadge();
        } else if (event.is(UIEvent.ChangedTheme)) {
            applyTheme();
        }
    }

    @Deprecated
    public void open() {
        openMenu();
    }

    /**
     * With no config no result callback is passed. Otherwise the closed view's result goes to the
     * widget callback and to the community view callback, each only if it is set.
     */
    void openCommunity(String endpoint) {
        CommunityUI.open((Activity) getContext(), endpoint, config == null? null : new BCallback<Integer>() {
            @Override
            public void onResult(BResponse<Integer> response) {
                if (config.getbWidgetCallback() != null) {
                    config.getbWidgetCallback().onClosedCommunityView(response.result);
                }

                if (config.getCommunityViewCallback() != null) {
                    config.getCommunityViewCallback().onResult(new BResponse<Integer>(response.result));
                }
            }
        });
    }

    public void openMenu() {
        onClickWidget();
    }

    /**
     * The value is read by the touch listener set in init and by isOpenedMenu.
     */
    void setActiveExtension(boolean activeExtension) {
        isActiveExtension = activeExtension;
    }

    public void showBadge() {
        widget.showBadge();
    }

    /**
     * Grows a view back out of the button, the reverse of hideIntoWidget, starting from the same
     * offsets and the button-to-view scale ratios. It animates only when the button's status is
     * HIDDEN_COMMUNITY_VIEW; otherwise it simply makes the view visible.
     */
    public void showFromWidget(final View view) {
        if (widget.getStatus() != Nc2WidgetStatus.HIDDEN_COMMUNITY_VIEW) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        int xCoord = widget.getSide() == BWidget.SIDE.LEFT ? -view.getWidth() : view.getWidth();
        final float x = xCoord / 2;
        final float y = getWidgetY() - (viewHeight / 2) + (getWidgetButton().getHeight() / 2);

        // Show widget animation
        final float fromScaleX = (float) getWidgetButton().getWidth() / viewWidth;
        final float fromScaleY = (float) getWidgetButton().getHeight() / viewHeight;
        showingOrHiding(view, true, fromScaleX, 1.0f, fromScaleY, 1.0f, x, 0, y, 0,
                0.0f, 1.0f, null, null);
    }

    public void shutdown() {
        shutdown(false);
    }

    /**
     * The flag is passed on as close's style, so true takes the button's delete path.
     */
    public void shutdown(boolean hasItem) {
        close(hasItem);
    }

    /**
     * Side of the screen the button is docked on; it selects which extension getSideExtension
     * returns and the sign of the horizontal offset in the hide and show animations.
     */
    enum SIDE {
        RIGHT,
        LEFT;
    }
}
