/*
 * Hosts the community board as a panel view and keeps the live instance in a static field that
 * open, close and the status checks share. The static open path either reshows that instance or
 * runs a maintenance check, then a prepare call and a board cache build, and only then creates the
 * view, attaches it and navigates to home or a given URI. Screens are stacked as children of one
 * frame layout whose last child is the current screen. Each push, swap or pop notifies the
 * outgoing and incoming screens and updates the floating buttons and navigation bar. Open, hide,
 * close and failure are reported through toCallback, and while attached the view posts an
 * AutoScroll event every 2500 ms.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.BConstants.BUIStatusCode;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.Crypto;
import com.sybenex.sdk.community.board.api.BCallback;
import com.sybenex.sdk.community.board.api.BConfig;
import com.sybenex.sdk.community.board.api.BResponse;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.editor.WebEditorType;
import com.sybenex.sdk.community.ui.board.ui.helpler.BAnimationHelper;
import com.sybenex.sdk.community.ui.board.ui.helpler.BBackKeyControllable;
import com.sybenex.sdk.community.ui.iu.IUView;
import com.sybenex.sdk.community.ui.iu.IUWindow;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.widget.BWidget;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Also serves as the event subscriber for theme changes and as the window whose back key and touch
 * handling the panel asks about through onBackKeyPressed and isConsumedTouchEvent.
 */
public class BCommunityView extends BView implements SimpleEventSubscriber, IUWindow {
    private static final String TAG = BCommunityView.class.getSimpleName();

    /**
     * Callback from the most recent open call; each open replaces it, even with null, so only the
     * latest caller receives the codes sent by toCallback.
     */
    private static BCallback<Integer> callback;

    /**
     * Duration in milliseconds for the alpha change and for the fade and slide of the close, hide
     * and alpha buttons.
     */
    private final int ANIMATION_SPEED = 150;

    public static boolean NO_SERVER = false;

    /**
     * Live instance, assigned in openInternal once the board cache is built and cleared in
     * close(int); isRunning, isHiding and the reopen path in open all read it.
     */
    public static BCommunityView bCommunityView;

    public static BCommunityView get() {
        return bCommunityView;
    }

    /**
     * Keys of the floatingButtons map; each screen returns the subset it wants from
     * floatingButtons(), and onChangedContents shows exactly those.
     */
    public enum FloatingButton {
        Back,
        ToTheTop,
        WriteArticle, //글쓰기
        WriteComment, //댓글쓰기
        OnAir, //생방
        CreateSchedule //일정 만들기
    }

    /**
     * Snapshot taken in init: width is the board width in pixels and orientation is 0 for
     * landscape, 1 otherwise. close(int) sets the instance's status to null.
     */
    public static class Status {
        private int orientation;
        private int width;

        public int getOrientation() {
            return orientation;
        }

        public int getWidth() {
            return width;
        }
    }

    private Status status;
    /**
     * Filled once at the end of init with one view per enum value, so floatingButtons.get never
     * returns null for a requested button.
     */
    private Map<FloatingButton, View> floatingButtons;
    private View goBack;
    private View toTheTop;
    private View boardMain;
    private View boardMainAlpha;
    private View boardMainHide;
    private View boardMainClose;
    private View boardBackgroundDimed;
    private View boardFloatings;
    private BNavigationView boardNavigationView;
    private View menuDimmed;
    private BMainMenuView menu;

    /**
     * The two margins are the left margins onChangedContents gives the to-the-top button,
     * depending on whether the back button is visible. Subscribing here is what delivers theme
     * events to onSubscribed; close() removes the subscription.
     */
    public BCommunityView(Context context) {
        super(context);
        floatingLeftMargin1 = context.getResources().getDimensionPixelOffset(R.dimen.boardFloatingButtonMargin);
        floatingLeftMargin2 = context.getResources().getDimensionPixelOffset(R.dimen.boardFloatingButtonsGap);

        SimpleEvent.get().add(this);
    }

    /**
     * Only the SERVER cache is built here; the BOARD cache is built asynchronously in openInternal
     * before the view exists.
     */
    private void buildCache() {
        BCache.buildCache(BCache.CacheType.SERVER);
    }

    /**
     * Looks up the child views, sizes the board, wires every click listener and fills
     * floatingButtons. The listeners call getCurrentContents and the navigation view, so they rely
     * on a screen having been added before a user can tap them.
     */
    @Override
    public void init() {
        status = new Status();

        buildCache();

        boardMain = findViewById(R.id.boardMain);

        // Tapping the area around the board only dismisses the soft keyboard.
        findViewById(R.id.boardBackground).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IUDeviceUtil.hideSoftKeyboard(v);
            }
        });
        boardBackgroundDimed = findViewById(R.id.boardBackgroundDimed);
        boardBackgroundDimed.setBackgroundColor(IUView.dimedColor());
        // The default focus highlight exists from API 26 on, which is why the call is guarded; it
        // is turned off for the background and dimmed views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.boardBackground).setDefaultFocusHighlightEnabled(false);
            boardBackgroundDimed.setDefaultFocusHighlightEnabled(false);
        }

        ViewGroup.LayoutParams params = boardMain.getLayoutParams();
        // Integer math, e.g. a 1080 px screen gives 1080 * 74 / 100 = 79920 / 100 = 799 px, which
        // is also stored as the status width.
        params.width = IUDeviceUtil.getScreenWidth(getActivity()) * 74 / 100;
        status.width = params.width;
        status.orientation = IUDeviceUtil.isLandscape(getActivity()) ? 0 : 1;
        boardMain.setLayoutParams(params);

        // The board navigation view is created once and kept, so checkCustomNavigation can put it
        // back after a screen that used its own bar.
        navigationLayout().addView(boardNavigationView = new BNavigationView(this));

        menu = findViewById(R.id.boardMainMenu);
        // The menu closes first. For an internal URI the stack is cut back to home before the URI
        // runs, so the new screen lands on home; external links leave the stack as it is.
        menu.setOnMenuSelected(new BMainMenuView.OnMenuSelected() {
            @Override
            public void onMenuSelected(String uri) {
                closeMenu();
                if (!IUri.isExternalLink(uri))
                    clearExceptHome();
                IUri.execute(uri);
            }
        });
        menuDimmed = findViewById(R.id.boardMainContentsDimmed);
        // Tapping the dim layer over the contents closes the menu and takes focus back to the root
        // view.
        menuDimmed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                keepFocus();
            }
        });

        boardFloatings = findViewById(R.id.boardFloatings);
        goBack = findViewById(R.id.boardFloatingBack);
        goBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKeyPressed();
            }
        });
        toTheTop = findViewById(R.id.boardFloatingTop);
        toTheTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentContents().toTheTop();
            }
        });

        View btnWrite = findViewById(R.id.boardFloatingWrite);//글쓰기
        btnWrite.setOnClickListener(new IUView.OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                getCurrentContents().openEditor();
            }
        });

        View btnWriteComment = findViewById(R.id.boardFloatingWriteComment);//댓글쓰기
        btnWriteComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //이벤트 댓글 제한
                if (getCurrentContents() instanceof BArticleDetailView) {
                    // Comment writing is blocked when the article's meta tags contain
                    // CommentWriteOFF, compared case-insensitively; a null tag array allows
                    // writing. Screens other than the article detail view skip the check.
                    String[] metaTags = ((BArticleDetailView) getCurrentContents()).webView.getArticle().metaTags;
                    if (metaTags != null) {
                        for (String metaTag : metaTags) {
                            if (metaTag.equalsIgnoreCase("CommentWriteOFF")) {
                                IUUtil.alert(getContext(), R.string.nc2_alarm_title, R.string.nc2_comment_event_end);
                                return;
                            }
                        }
                    }
                }
                // Opens the comment editor on the current screen with COMMENT, 0 and false; the
                // meaning of the last two arguments lies in BContentsView.
                getCurrentContents().openEditor(WebEditorType.COMMENT, 0, false);
            }
        });
        View btnOnAir = findViewById(R.id.boardFloatingOnAir);//생방
        btnOnAir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveUI.openLivePopup(getContext());
            }
        });
        View btnCreateSchedule = findViewById(R.id.boardFloatingCreateSchedule);//일정 만들기 버튼
        btnCreateSchedule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://schedules");
            }
        });

        // 닫기, 숨기기, 알파값 버튼
        boardMainClose = findViewById(R.id.boardMainClose);
        boardMainHide = findViewById(R.id.boardMainHide);
        boardMainAlpha = findViewById(R.id.boardMainAlpha);
        // The alpha button stays in the layout but is gone unless CommunityUI enables it; its
        // listener is still attached.
        if (!CommunityUI.isIsBoardAlphaButton()) {
            boardMainAlpha.setVisibility(View.GONE);
        }
        boardMainClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        boardMainHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        boardMainAlpha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles 100 -> 50 -> 10 -> 100 percent, reading the dimmed background's alpha.
                // Any other value, including 0.1 after the 10 step, goes back to 100. The button
                // is disabled while the animation runs, so a tap never lands on an in-between
                // value.
                if (boardBackgroundDimed.getAlpha() == 1.0F) {  //100%일 때는 50%로 바꿈
                    bCommunityView.setAlphaPercent(50);
                } else if (boardBackgroundDimed.getAlpha() == 0.5F) {  //50%일 때는 10%로 바꿈
                    bCommunityView.setAlphaPercent(10);
                } else {   //나머지 경우에는 100%로 바꿈
                    bCommunityView.setAlphaPercent(100);
                }

            }
        });

        // Built after every button is found; onChangedContents hides all values of this map and
        // then shows the ones the new screen asks for.
        floatingButtons = new HashMap<>();
        floatingButtons.put(FloatingButton.Back, goBack);
        floatingButtons.put(FloatingButton.ToTheTop, toTheTop);
        floatingButtons.put(FloatingButton.WriteArticle, btnWrite);
        floatingButtons.put(FloatingButton.WriteComment, btnWriteComment);
        floatingButtons.put(FloatingButton.OnAir, btnOnAir);
        floatingButtons.put(FloatingButton.CreateSchedule, btnCreateSchedule);
    }

    @Override
    public int layout() {
        return R.layout.board_main;
    }

    /**
     * Forwards a category change only when the top child is a BContentsView; otherwise it is
     * dropped.
     */
    public void onChangedCategory(int id, int middleCategoryId, int highCategoryId, int middleCategoryTagId) {
        if (getCurrentContents() != null)
            getCurrentContents().onChangedCategory(id, middleCategoryId, highCategoryId, middleCategoryTagId);
    }

    public FrameLayout contentsLayout() {
        return findViewById(R.id.boardMainContents);
    }

    private ViewGroup navigationLayout() {
        return findViewById(R.id.boardMainNavigationBar);
    }

    /**
     * Counts every child of the contents frame, BContentsView or not; getCurrentContents and
     * canGoBack depend on this count.
     */
    public int getContentsCount() {
        return contentsLayout().getChildCount();
    }

    public Status status() {
        return status;
    }

    public Map<FloatingButton, View> getFloatingButtons() {
        return floatingButtons;
    }

    /**
     * Pushes a screen. Every existing child is set GONE first. The previous top is read before the
     * add, so it gets onBackground rather than onStopped, because it stays in the stack for back
     * navigation. With an empty stack getChildAt(-1) returns null and checkContents skips the
     * outgoing step.
     */
    public void addContents(View contentsView) {
        if (getContentsCount() > 0) {
            hideContents();
        }
        //TODO inflate Actionbar
        View lastContents = contentsLayout().getChildAt(contentsLayout().getChildCount() - 1);

        contentsLayout().addView(contentsView);
        checkContents(contentsView, lastContents, false);
    }

    /**
     * Replaces the whole stack. All current children get onStopped before removal, and
     * checkContents then gets no previous screen because none is left to notify.
     */
    public void setContents(View contentsView) {
        childAllViewOnStoped();

        contentsLayout().removeAllViews();
        contentsLayout().addView(contentsView);

        checkContents(contentsView, null, true);
    }

    /**
     * Replaces only the top screen; the removed one gets onStopped and the hidden screens below
     * are left untouched.
     */
    public void swapContents(View contentsView) {
        View lastContents = contentsLayout().getChildAt(contentsLayout().getChildCount() - 1);

        contentsLayout().removeViewAt(contentsLayout().getChildCount() - 1);
        contentsLayout().addView(contentsView);

        checkContents(contentsView, lastContents, true);
    }

    /**
     * Pops a screen and makes the new top visible again, since addContents had set it GONE. At
     * least one child must remain: callers such as onBackKeyPressed only call this when the count
     * is above one.
     */
    public void removeContents(View contentsView) {
        contentsLayout().removeView(contentsView);
        View showLastContents = contentsLayout().getChildAt(contentsLayout().getChildCount() - 1);
        showLastContents.setVisibility(VISIBLE);

        checkContents(showLastContents, contentsView, true);
    }

    /**
     * Returns null when the stack is empty (getChildAt(-1) is null) or when the top child is not a
     * BContentsView.
     */
    public BContentsView getCurrentContents() {
        return ((contentsLayout().getChildAt(getContentsCount() - 1) instanceof BContentsView)) ? (BContentsView) contentsLayout().getChildAt(getContentsCount() - 1) : null;
    }

    private void hideContents() {
        for (int i = 0; i < contentsLayout().getChildCount(); i++)
            contentsLayout().getChildAt(i).setVisibility(GONE);
    }

    /**
     * Any exception, such as a child that is not a BContentsView, ends the loop and is ignored, so
     * setContents always goes on to clear the layout.
     */
    private void childAllViewOnStoped() {
        try {
            for (int i = 0; i < contentsLayout().getChildCount(); i++) {
                ((BContentsView) contentsLayout().getChildAt(i)).onStopped();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Popups live in the background layer above the board; removing one wakes the board from the
     * sleep state set by popup.
     */
    public void closePopup(View view) {
        ((ViewGroup) findViewById(R.id.boardBackground)).removeView(view);

        wakeUp();
    }

    /**
     * Putting the board to sleep shrinks and dims it, hides its outside buttons and clears focus,
     * so onBackKeyPressed declines until closePopup runs.
     */
    public void popup(View view) {
        ((ViewGroup) findViewById(R.id.boardBackground)).addView(view);

        goSleep();
    }

    /**
     * Common step after every stack change. The order is: notify the outgoing screen, choose the
     * navigation bar for the new top, refresh the floating buttons, deliver a pending result, call
     * onForeground, set the title, and restore focus.
     */
    private void checkContents(View currentContents, View lastContents, boolean isStoped) {
        // isStoped picks onStopped for screens leaving the stack and onBackground for ones that
        // stay hidden under a pushed screen.
        if (lastContents instanceof BContentsView) {
            BContentsView contentsView = (BContentsView) lastContents;

            if (isStoped)
                contentsView.onStopped();
            else
                contentsView.onBackground();
        }

        checkCustomNavigation();

        if (currentContents instanceof BContentsView) {
            BContentsView contentsView = (BContentsView) currentContents;
            onChangedContents(contentsView);

            // A pending result from setResult is handed to exactly one screen, the first
            // BContentsView to become current afterwards, before its onForeground, and then
            // cleared.
            if (resultUri != null) {
                contentsView.onResult(resultUri);
                resultUri = null;
            }
            contentsView.onForeground();

            // An empty or null title keeps whatever title the navigation bar already shows.
            if (!TextUtils.isEmpty(contentsView.getTitle()))
                setTitle(contentsView.getTitle());
        }

        keepFocus();
    }

    //검색 모드가 아니면 컨텐츠의 Custom Navigation을 쓰고, 없으면 BOARD NAVIGATION 사용
    private void checkCustomNavigation() {

        // In search mode the bar currently shown is left exactly as it is.
        if (getCurrentContents().navigationAttributes().contains(NavigationAttribute.SearchMode)) {
            return;
        }

        // The screen's own bar replaces everything at navigation index 0, and getNavigationView
        // then returns that bar.
        if (getCurrentContents().getCustomNavigationView() != null) {
            navigationLayout().removeAllViews();
            navigationLayout().addView(getCurrentContents().getCustomNavigationView());

            getCurrentContents().getCustomNavigationView().checkAttributes();
        } else {
            // Index 0 is treated as a BNavigationView and cleared before the board bar is
            // restored; it is skipped when the board bar is already in place.
            if (navigationLayout().getChildAt(0) != boardNavigationView) {
                ((BNavigationView) navigationLayout().getChildAt(0)).onClear();
                navigationLayout().removeAllViews();
                navigationLayout().addView(boardNavigationView);
            }

            boardNavigationView.checkAttributes();
        }
    }

    /**
     * Goes to whichever bar is at navigation index 0, which may be a screen's custom bar rather
     * than the board bar.
     */
    public void setCategory(Nc2Category category, boolean isInit, int categoryCount, int currentCategoryDepth) {
        getNavigationView().setCategory(category, isInit, categoryCount, currentCategoryDepth);
    }

    /**
     * Rebuilds the floating buttons for a new top screen. ToTheTop is never shown here, even if
     * requested; onScrollContents shows it once the screen scrolls.
     */
    public void onChangedContents(BContentsView view) {
        //모든 버튼을 닫고
        for (View button : floatingButtons.values())
            button.setVisibility(GONE);

        //컨텐츠에 있는 버튼들을 다시 보여줌 (ToTheTop은 스크롤에 따라 처리)
        for (FloatingButton floating : view.floatingButtons()) {
            if (floating == FloatingButton.ToTheTop)
                continue;

            floatingButtons.get(floating).setVisibility(VISIBLE);
        }
        boardFloatings.setVisibility(VISIBLE);

        //TODO 어딘가 맟지 않는 버튼을 조정하는 방안 ( 지금은 최대한 간단한 방법 + 썡방을 0,1만 고려)
        MarginLayoutParams params = (MarginLayoutParams) toTheTop.getLayoutParams();
        // When the back button is visible the to-the-top button gets the gap margin so it sits
        // beside it; otherwise it takes the first slot margin. Only these two layouts are handled.
        params.leftMargin = goBack.getVisibility() == VISIBLE ? floatingLeftMargin2 : floatingLeftMargin1;
        toTheTop.setLayoutParams(params);
    }

    /**
     * Maps a percent to an alpha with a floor of 0.1: 50 gives 0.5, and 5 gives 0.05, raised to
     * 0.1, while the label still shows 5.
     */
    public void setAlphaPercent(int alpha) {
        float toAlpha = alpha * 1.0F / 100.0F;
        if (toAlpha < 0.1F)
            toAlpha = 0.1F;

        startAlphaAnimation(boardBackgroundDimed, toAlpha);
        startAlphaAnimation(boardMain, toAlpha);

        ((TextView) boardMainAlpha).setText(String.valueOf(alpha));
    }

    /**
     * Animates from the view's current alpha, so a new call starts from wherever the last one
     * stopped. Both animators started by setAlphaPercent re-enable the button, so it comes back
     * when the first one ends.
     */
    private void startAlphaAnimation(final View v, final float alpha) {
        boardMainAlpha.setEnabled(false);
        ValueAnimator animator = ValueAnimator.ofFloat(v.getAlpha(), alpha);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setAlpha((float) animation.getAnimatedValue());
            }
        });
        // The button is re-enabled on cancel as well as end, so an interrupted animation never
        // leaves it disabled.
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                boardMainAlpha.setEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boardMainAlpha.setEnabled(true);

            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_SPEED);
        animator.start();
    }

    /**
     * The menu's own visibility is the only open state; openMenu and closeMenu change it.
     */
    public boolean isOpenedMenu() {
        return menu.getVisibility() == VISIBLE;
    }

    /**
     * Returns the board bar or a screen's custom bar, whichever checkContents last put at index 0.
     */
    public BNavigationView getNavigationView() {
        return (BNavigationView) navigationLayout().getChildAt(0);
    }

    public ViewGroup mainLayout() {
        return findViewById(R.id.boardMain);
    }


    /**
     * The navigation bar is told about the menu so it can react; the dim layer under the menu
     * catches outside taps.
     */
    public void openMenu() {
        menuDimmed.setVisibility(VISIBLE);
        menu.open();
        BAnimationHelper.topToBottom(menu);
        getNavigationView().onOpenedMenu();
    }

    public void closeMenu() {
        menuDimmed.setVisibility(GONE);
        menu.setVisibility(GONE);
        BAnimationHelper.bottomToTop(menu);
        getNavigationView().onClosedMenu();
    }

    /**
     * All open overloads lead to the four-argument form with null for any missing URI or callback.
     */
    public static void open(Activity activity) {
        open(activity, (String) null, (BCallback<Integer>) null);
    }

    public static void open(Activity activity, String uri) {
        open(activity, uri, (BCallback<Integer>) null);
    }

    public static void open(Activity activity, BCallback<Integer> callback) {
        open(activity, (String) null, callback);
    }

    public static void open(Activity activity, String uri, BCallback<Integer> callback) {
        // The callback is stored before branching, so even the reopen path reports OPENED to the
        // new callback through show.
        BCommunityView.callback = callback;

        // An existing instance, even a hidden one, is only shown again and the URI runs at once;
        // no maintenance check or prepare happens.
        if (bCommunityView != null) {
            bCommunityView.show();

            if (!TextUtils.isEmpty(uri)) {
                IUri.execute(uri);
            }
        } else {
            // Only the first open after a close loads the app group code and runs the maintenance
            // check.
            BConfig.loadAppGroupCode();
            checkMaintenance(activity, uri);
        }
    }

    private static void openDialog(BCommunityView bCommunityView) {
        IUWindowPanel.attachView(bCommunityView, -1);
    }

    /**
     * One progress dialog shared by the maintenance check and openInternal; openProgress reuses it
     * while the field is set.
     */
    private static Dialog progressDialog;

    /**
     * True from the start of checkMaintenance until the flow ends with success, a maintenance
     * alert or an error.
     */
    private static boolean isNowOpening = false;

    private static void openProgress(Activity activity) {
        if (progressDialog == null)
            progressDialog = IUUtil.progressDialog(activity);
    }

    /**
     * Dismissal is posted to the main thread whichever thread calls this. The field is cleared at
     * once, so a later openProgress builds a new dialog.
     */
    private static void closeProgress() {
        final Dialog dialog = progressDialog;
        progressDialog = null;
        CommunityBoard.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Ends the flow without an instance: clears the opening flag and reports FAIL_TO_OPEN, which
     * toCallback also sends as an event when its code falls in its switch.
     */
    private static void unknownErrorOnMaintenance() {
        isNowOpening = false;
        CLog.force(TAG, "FAIL_TO_OPEN");
        toCallback(BUIStatusCode.FAIL_TO_OPEN.getCode());
    }

    /**
     * Same outcome as unknownErrorOnMaintenance; it is reached when the second config response
     * cannot be turned into a map.
     */
    private static void decryptErrorOnMaintenance() {
        isNowOpening = false;
        CLog.force(TAG, "FAIL_TO_OPEN");
        toCallback(BUIStatusCode.FAIL_TO_OPEN.getCode());
    }

    /**
     * Guards against overlapping opens: a second call while a maintenance check or prepare is in
     * flight returns at once. The flag is cleared when the check ends without opening, and
     * openInternal clears it on finish or failure.
     */
    private static void checkMaintenance(final Activity activity, final String uri) {
        if (isNowOpening)
            return;

        isNowOpening = true;

        // The dialog is closed in each response callback before any alert or further request runs.
        openProgress(activity);

        // Configs other than version 2 use the plain maintenance API; version 2 uses two encrypted
        // requests.
        if (RuntimeEnvironment.env.setting.getConfigVersion() != 2) {
            BConfig.load();
            BConfig.Nc2Maintenance.load(new Nc2ApiCallback<BConfig.Nc2Maintenance>() {
                @Override
                public void onResult(Nc2ApiResponse<BConfig.Nc2Maintenance> nc2ApiResponse) {
                    closeProgress();
                    if (nc2ApiResponse.isSuccess()) {
                        // A non-null result means a community maintenance is active; null lets the
                        // open go ahead.
                        final BConfig.Nc2Maintenance maintenance = BConfig.Nc2Maintenance.isInCommunityMaintenance();
                        if (maintenance != null) {
                            if (!BConfig.Nc2Maintenance.isInWhiteList(activity)) {
                                // The flag is cleared before the alert so a later open can retry,
                                // and FAIL_TO_OPEN is reported only when the user confirms the
                                // dialog.
                                isNowOpening = false;
                                // Looks up the message by the default locale string, e.g. ko_KR,
                                // and falls back to the en_US entry when that is missing or empty.
                                String message = maintenance.message.get(Locale.getDefault().toString());
                                if (TextUtils.isEmpty(message)) {
                                    message = maintenance.message.get("en_US");
                                }
                                IUThemeDialog.alert(activity, message, R.string.nc2_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                toCallback(BUIStatusCode.FAIL_TO_OPEN.getCode());
                                            }
                                        }, -1, null, false);

                                return;
                            } else {
                                // Devices on the white list are told about the maintenance but go
                                // on to openInternal.
                                IUUtil.showToast(activity, "Now On Maintenance But You Are In White Lists");
                            }
                        }

                        openInternal(activity, uri);
                    } else {
                        unknownErrorOnMaintenance();
                    }
                }
            });
        } else {
            BConfig.load2();

            // First request: fetches the encrypted key used to read the maintenance response that
            // follows.
            Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ConfigCryptoKey);
            builder.addParams("url", RuntimeEnvironment.env.getNetwork().getConfigUrl());
            builder.addParams("app_id", CommunityBoard.getAppIdOrServiceAlias());
            builder.addParams("app_config_type", RuntimeEnvironment.APP_CONFIG_TYPE);
            builder.setCallBack(new NeNetworkCallBack<String>() {
                @Override
                public void onResult(NeNetworkResponse<String> aResponse) {
                    closeProgress();
                    if (aResponse.isSuccess()) {
                        // The community locale wins when set. Otherwise the default locale is used
                        // with any script part removed, e.g. zh_CN_#Hans becomes zh_CN.
                        String locale;
                        if (TextUtils.isEmpty(CommunityCore.getLocale())) {
                            locale = Locale.getDefault().toString();
                            if (!TextUtils.isEmpty(locale) && locale.contains("_#")) {
                                locale = locale.split("_#")[0];
                            }
                        } else {
                            locale = CommunityCore.getLocale();
                        }

                        String publicKey = "RSA_PRIVATE_KEY_PLACEHOLDER";
                        // The first response is Base64 text; it is decrypted with RSA using the
                        // key held in publicKey, and the resulting string is the AES key for the
                        // second response.
                        final String aesKey = new String(Crypto.decryptRSA(Base64.decode(aResponse.getResult(), Base64.NO_WRAP), Base64.decode(publicKey, Base64.NO_WRAP)));

                        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ConfigMaintenance);
                        builder.addParams("url", RuntimeEnvironment.env.getNetwork().getConfigUrl());
                        builder.addParams("app_id", CommunityCore.getAppId());
                        builder.addParams("app_config_type", RuntimeEnvironment.APP_CONFIG_TYPE);
                        builder.addParams("language_code", locale);
                        String checkValue;
                        // The check value is the MAC address and the local IP address joined by a
                        // pipe.
                        checkValue = DeviceUtils.getMacAddress(activity) + "|" + DeviceUtils.getLocalIpAddress(1);
                        builder.addParams("check_value", checkValue);
                        // The Calendar only supplies the current instant; SimpleDateFormat formats
                        // it in the device's default time zone, so the offset sent is the local
                        // one.
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                        Date currentLocalTime = cal.getTime();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ZZZZZZ", Locale.getDefault());
                        String localTime = simpleDateFormat.format(currentLocalTime);
                        // A compact offset such as +0900 (5 chars) gets a colon after the sign and
                        // hour digits, giving +09:00.
                        if (!localTime.contains(":") && localTime.length() < 6) {
                            localTime = localTime.substring(0, 3) + ":" + localTime.substring(3);
                        }
                        // Only a signed six-character offset with a colon, e.g. +09:00 or -05:30,
                        // is sent; any other form leaves time_zone out.
                        if ((localTime.startsWith("+") || localTime.startsWith("-")) && localTime.length() == 6 && localTime.contains(":")) {
                            builder.addParams("time_zone", localTime);
                        }
                        // Ne Call
                        builder.setCallBack(new NeNetworkCallBack<String>() {
                            @Override
                            public void onResult(NeNetworkResponse<String> aResponse) {
                                if (aResponse.isSuccess()) {
                                    // Only a JSON syntax error is caught; it leaves map null,
                                    // which leads to decryptErrorOnMaintenance.
                                    Map map = null;
                                    try {
                                        String decAresponse = Crypto.decryptAES(aResponse.getResult(), aesKey);
                                        map = Nc2Parser.gson().fromJson(decAresponse, Map.class);
                                    } catch (JsonSyntaxException e) {
                                        //do nothing
                                    }

                                    if (map == null) {
                                        decryptErrorOnMaintenance();
                                        return;
                                    }

                                    // Gson reads numbers in an untyped Map as Double, so a status
                                    // of 1 arrives as 1.0; any other value shows the server
                                    // message and ends with FAIL_TO_OPEN once confirmed.
                                    if (Float.valueOf(map.get("service_status").toString()) != 1.0F) {
                                        isNowOpening = false;
                                        IUThemeDialog.alert(activity, map.get("message").toString(),
                                                R.string.nc2_confirm,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        toCallback(BUIStatusCode.FAIL_TO_OPEN.getCode());
                                                    }
                                                }, -1, null, false);
                                    } else {
                                        openInternal(activity, uri);
                                    }

                                } else {
                                    unknownErrorOnMaintenance();
                                }
                            }
                        });
                        // The second request is posted from the first one's callback, so the two
                        // always run in order.
                        Ne.Companion.get().postWorkAsync(builder.toWork());


                    } else {
                        unknownErrorOnMaintenance();

                    }
                }
            });
            // Starts the version 2 chain; nothing more happens here until the key response
            // arrives.
            Ne.Companion.get().postWorkAsync(builder.toWork());
        }
    }

    /**
     * Runs only after maintenance clears. Prepare, then the BOARD cache build, then view creation
     * happen strictly in that order through callbacks, and the opening flag is cleared only at the
     * end of either outcome.
     */
    private static void openInternal(final Activity activity, final String uri) {
        // closeProgress already set the field to null, so this shows a new dialog for the prepare
        // step.
        openProgress(activity);
        CommunityBoard.prepare(new Nc2ApiCallback<Nc2Auth>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Auth> response) {
                if (response.isSuccess()) {
                    BCoreWebView.initSSO(activity);
                    // The profile image signature is set to the current time on every successful
                    // open.
                    BCache.CacheType.PROFILE_IMAGE_SIGNATURE.cache = System.currentTimeMillis();

                    BCache.buildCache(BCache.CacheType.BOARD, new BCache.OnCompletedBuildCache() {
                        @Override
                        public void onCompletedBuildCache(boolean cached) {
                            // The board cache built just above is handed to Nc2Board as a raw Map.
                            Nc2Board.setCache((Map) BCache.CacheType.BOARD.cache);

                            closeProgress();

                            // The instance is created only here; the static field is assigned
                            // before the panel is attached and the home URI runs.
                            bCommunityView = new BCommunityView(activity);
                            openDialog(bCommunityView);

                            bCommunityView.liveConnection();
                            toCallback(BUIStatusCode.OPENED.getCode());

                            if (!TextUtils.isEmpty(uri)) {
                                // A write-form URI runs on its own. Other URIs run 200 ms after
                                // home, so they are pushed on top of the home screen.
                                if (IUri.getHost(Uri.parse(uri)) == IUri.Host.WriteForm) {
                                    IUri.execute(uri);
                                } else {
                                    //open있으면 Home 위에 붙이기
                                    IUri.execute("nc2://home");
                                    // A Handler created without a Looper posts to the current
                                    // thread's looper, which must exist here.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            IUri.execute(uri);
                                        }
                                    }, 200);
                                }
                            } else {
                                IUri.execute("nc2://home");
                            }

                            // Cleared last, so an open call that arrives during view setup still
                            // returns early.
                            isNowOpening = false;
                        }
                    });
                } else {
                    closeProgress();

                    // The API error code is sent first and FAIL_TO_OPEN second; if the error code
                    // happens to be 0 to 3, toCallback also sends the matching event.
                    toCallback(response.apiError.error);
                    toCallback(BUIStatusCode.FAIL_TO_OPEN.getCode());

                    isNowOpening = false;
                }
            }
        });
    }

    private void liveConnection() {
        CommunityUI.Live.connection(getContext());
    }

    /**
     * Hiding and showing act on the whole panel, not on this view, so isHiding reads this view's
     * visibility separately.
     */
    private void hideInternal() {
        IUWindowPanel.setVisibility(false);
    }

    private void showInternal() {
        IUWindowPanel.setVisibility(true);
        toCallback(BUIStatusCode.OPENED.getCode());
    }

    /**
     * Reports OPENED each time the panel is shown again, and lets a present widget run its show
     * from the widget.
     */
    public void show() {
        showInternal();

        if (BWidget.get() != null)
            BWidget.get().showFromWidget(this);
    }

    /**
     * The keyboard goes first. With a widget the panel is hidden only when the widget's runnable
     * runs, but HIDED is reported at once in both cases.
     */
    public void hide() {
        IUDeviceUtil.hideSoftKeyboard(this);

        if (BWidget.get() != null) {
            BWidget.get().hideIntoWidget(this, new Runnable() {
                @Override
                public void run() {
                    hideInternal();
                }
            });
        } else {
            hideInternal();
        }
        toCallback(BUIStatusCode.HIDED.getCode());
    }

    /**
     * Every code goes to the stored callback if there is one. Codes 0 to 3 also send the closed,
     * hided, opened or fail-to-open event; any other code reaches only the callback.
     */
    private static void toCallback(int code) {
        if (callback != null)
            callback.onResult(new BResponse<>(code));

        switch (code) {
            case 0:
                CommunityUICallback.Event.COMMUNITY_CLOSED.send();
                break;
            case 1:
                CommunityUICallback.Event.COMMUNITY_HIDED.send();
                break;
            case 2:
                CommunityUICallback.Event.COMMUNITY_OPENED.send();
                break;
            case 3:
                CommunityUICallback.Event.COMMUNITY_FAIL_TO_OPEN.send();
                break;
        }
    }

    /**
     * Only this overload removes the event subscription; close(int) alone leaves it.
     */
    public void close() {
        SimpleEvent.get().remove(this);
        close(BUIStatusCode.CLOSED.getCode());
    }

    /**
     * Stops the interval, detaches the view and clears the static instance, so isRunning turns
     * false and the next open runs the whole maintenance flow again.
     */
    public void close(int code) {
        // 주기 이벤트 중지
        stopEventInterval2500();

        IUWindowPanel.detachView(this);
        status = null;
        bCommunityView = null;
        toCallback(code);
    }

    /**
     * Set by goSleep and cleared by wakeUp; repeated calls are ignored, and onBackKeyPressed
     * declines while it is set.
     */
    private boolean isDoingSleep = false;

    public void goSleep() {
        if (isDoingSleep)
            return;
        isDoingSleep = true;

        // Shrinks the board to 95% over 150 ms, a separate literal from ANIMATION_SPEED though
        // equal to it.
        IUView.setScale(boardMain, 0.95F, 150);
        hideOutsideButtons();

        underDimmed();
        clearFocus();
    }

    /**
     * Reverses goSleep in the same steps, except that focus is not requested here.
     */
    public void wakeUp() {
        if (!isDoingSleep)
            return;
        isDoingSleep = false;

        IUView.setScale(boardMain, 1.0f, 150);
        showOutsideButtons();

        clearDimmed();
    }

    private void underDimmed() {
        findViewById(R.id.boardMainDimmed).setVisibility(VISIBLE);
    }

    private void clearDimmed() {
        findViewById(R.id.boardMainDimmed).setVisibility(GONE);
    }

    /**
     * Fades the close, hide and alpha buttons from 1 to 0 while sliding each 50 px to the left;
     * showOutsideButtons undoes both.
     */
    private void hideOutsideButtons() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boardMainClose.setAlpha((float) animation.getAnimatedValue());
                boardMainHide.setAlpha((float) animation.getAnimatedValue());
                boardMainAlpha.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_SPEED);
        animator.start();

        boardMainClose.animate().translationX(-50.0F) //왼쪽으로 50만큼 이동
                .translationY(0)
                .setDuration(ANIMATION_SPEED)
                .setInterpolator(new LinearInterpolator())
                .start();

        boardMainHide.animate().translationX(-50.0F) //왼쪽으로 50만큼 이동
                .translationY(0)
                .setDuration(ANIMATION_SPEED)
                .setInterpolator(new LinearInterpolator())
                .start();

        boardMainAlpha.animate().translationX(-50.0F) //왼쪽으로 50만큼 이동
                .translationY(0)
                .setDuration(ANIMATION_SPEED)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    private void showOutsideButtons() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boardMainClose.setAlpha((float) animation.getAnimatedValue());
                boardMainHide.setAlpha((float) animation.getAnimatedValue());
                boardMainAlpha.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_SPEED);
        animator.start();

        boardMainClose.animate().translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_SPEED)
                .setInterpolator(new LinearInterpolator())
                .start();
        boardMainHide.animate().translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_SPEED)
                .setInterpolator(new LinearInterpolator())
                .start();

        boardMainAlpha.animate().translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_SPEED)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    /**
     * Attaching always takes focus. The interval is started once, and isStartedIntervalEvent stays
     * true until stopEventInterval2500, so reattaching does not post a second chain.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        keepFocus();

        //주기 이벤트 시작
        if (!isStartedIntervalEvent) {
            sendEventInterval2500();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Any direct child added to this view, such as a popup layer, triggers a focus request.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        keepFocus();

        CLog.e(TAG, " onViewAdded: " + child);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            keepFocus();
        }
    }

    /**
     * requestFocusFromTouch also takes focus while the device is in touch mode, where requestFocus
     * alone can fail for a view that is not focusable in touch mode.
     */
    public void keepFocus() {
        this.requestFocus();
        this.requestFocusFromTouch();
    }

    public void setResult(String... parameters) {
        if (parameters.length % 2 != 0) {
            CLog.e(TAG, "Parameter count always should be Even" + parameters.toString());
            return;
        }
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < parameters.length; i += 2) {
            if (i > 0)
                builder.append("&");
            builder.append(parameters[i]);
            builder.append("=");
            builder.append(parameters[i + 1]);
        }
        resultUri = Uri.parse(String.format("nc2://result?%s", builder.toString()));
    }

    /**
     * Pending result; checkContents delivers it to the next screen that becomes current and then
     * sets it back to null.
     */
    private Uri resultUri = null;

    public void setTitle(String title) {
        getNavigationView().setTitle(title);
    }


    /**
     * Sign of the last scroll direction that was accepted; 0 means none has been stored yet.
     */
    private int directionCheckSum = 0;
    private boolean upIng;
    private boolean downIng;

    /**
     * Shows the to-the-top button whenever a screen that requests it is scrolled below the top.
     * Floating buttons slide only on the second same-signed call. E.g. starting from 0: 5 stores
     * 5; 3 hides; -2 is a sign flip and is only stored; -1 shows.
     */
    public void onScrollContents(int scrollY, int directionCheckSum) {
        if (getCurrentContents().floatingButtons().contains(FloatingButton.ToTheTop)) {
            if (scrollY > 0) {
                toTheTop.setVisibility(VISIBLE);
            } else {
                toTheTop.setVisibility(GONE);
            }
        }


        // The first call and every sign flip only record the new sign; a later call with the same
        // sign, or with 0, falls into the action branch.
        if (this.directionCheckSum == 0 || this.directionCheckSum > 0 && directionCheckSum < 0 || this.directionCheckSum < 0 && directionCheckSum > 0) {

            this.directionCheckSum = directionCheckSum;
        } else {
            if (directionCheckSum <= 0) {
                // When showing, the container is made visible first in case onChangedContents or a
                // layout change left it hidden.
                if (boardFloatings.getVisibility() != VISIBLE)
                    boardFloatings.setVisibility(VISIBLE);

                // upIng and downIng stop the same slide from restarting on every scroll event in
                // one direction.
                if (!upIng) {
                    upIng = true;
                    downIng = false;
                    showFloatingButtons();
                }
            } else {
                if (!downIng) {
                    upIng = false;
                    downIng = true;
                    hideFloatingButtons();
                }
            }
        }
    }

    public void onStartedLoadContents(BContentsView contents) {
        CLog.i(TAG, "onStartedLoadContents: " + contents);
    }

    private ValueAnimator verticalAnimator;
    private int floatingLeftMargin1;
    private int floatingLeftMargin2;

    /**
     * Slides a view's Y to a target over the platform's medium animation time. Only one slide runs
     * at a time: a running one is cancelled first, and its listener clears the field.
     */
    private void verticalValueAnimation(final View target, int verticalPoint) {
        if (verticalAnimator != null) {
            verticalAnimator.cancel();
        }

        verticalAnimator = ValueAnimator.ofFloat((float) target.getY(),
                (float) verticalPoint);
        verticalAnimator.setDuration(getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        verticalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                verticalAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                verticalAnimator = null;
            }
        });
        verticalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (float) animation.getAnimatedValue();
                target.setY((float) value);
            }
        });
        verticalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        verticalAnimator.start();
    }

    /**
     * Moves the container's top to a Y equal to its own height; showFloatingButtons returns it to
     * 0.
     */
    private void hideFloatingButtons() {
        verticalValueAnimation(boardFloatings, boardFloatings.getHeight());

    }

    private void showFloatingButtons() {
        verticalValueAnimation(boardFloatings, 0);
    }

    /**
     * Walks the stack from the end and removes every child that is not a BHomeView. The loop stops
     * before index 0, so the bottom child is kept whatever its type.
     */
    public void clearExceptHome() {
        for (int i = contentsLayout().getChildCount(); i > 0; i--) {
            View view = contentsLayout().getChildAt(i);

            if (!(view instanceof BHomeView)) {
                contentsLayout().removeView(view);
            }
        }
    }

    /**
     * The panel's decor view, where spinners and banner popups are added above the board.
     */
    public ViewGroup dialogRootView() {
        return (ViewGroup) IUWindowPanel.get().getWindow().getDecorView();
    }

    /**
     * Returns true whenever it handled the key. The order is: a top spinner or banner popup gets
     * the key, then an open menu is closed, then the current screen may handle it itself, and
     * otherwise the top screen is popped or, if it is the last one, the board closes.
     */
    @Override
    public boolean onBackKeyPressed() {
        // While asleep under a popup or while hidden, the key is left unconsumed.
        if (isDoingSleep || isHiding())
            return false;

        // Applies only when the decor view has more than one child and the topmost is a spinner or
        // banner popup.
        if (dialogRootView().getChildCount() > 1 && (dialogRootView().getChildAt(dialogRootView().getChildCount() - 1) instanceof BSpinnerView ||
                dialogRootView().getChildAt(dialogRootView().getChildCount() - 1) instanceof BHomeBannerPopupView)) {

            View view = dialogRootView().getChildAt(dialogRootView().getChildCount() - 1);

            if (view instanceof BSpinnerView) {
                ((BSpinnerView) view).onBackKeyPressed();
            } else if (view instanceof BHomeBannerPopupView) {
                ((BHomeBannerPopupView) view).onBackKeyPressed();
            } else {
                dialogRootView().removeView(dialogRootView().getChildAt(dialogRootView().getChildCount() - 1));
            }

        } else {
            if (isOpenedMenu()) {
                closeMenu();
            }else if (!(getCurrentContents() instanceof BBackKeyControllable) || !((BBackKeyControllable) getCurrentContents()).onBackKeyPressed()) {
                if (getContentsCount() > 1)
                    removeContents(getCurrentContents());
                else
                    close();
            }
        }

        return true;
    }

    /**
     * Touches are always consumed on the three outside buttons. Elsewhere a touch counts as
     * consumed only when this view is visible and the board is fully opaque, so at 50% or 10% it
     * is reported as not consumed.
     */
    @Override
    public boolean isConsumedTouchEvent(float touchX, float touchY) {
        if (!IUWindowPanel.isVisibility()) {
            return false;
        }

        if (isViewContains(boardMainAlpha, touchX, touchY)) {
            return true;
        }

        if (isViewContains(boardMainClose, touchX, touchY)) {
            return true;
        }

        if (isViewContains(boardMainHide, touchX, touchY)) {
            return true;
        }

        return this.getVisibility() == VISIBLE && boardMain.getAlpha() == 1.0F;
    }

    public static Dialog getDialog() {
        return IUWindowPanel.get();
    }

    /**
     * True when a pop is possible, the same test onBackKeyPressed uses before removeContents.
     */
    public boolean canGoBack() {
        return contentsLayout().getChildCount() > 1;
    }

    public static boolean isRunning() {
        return bCommunityView != null;
    }

    /**
     * False when no instance exists; otherwise true while this view is not VISIBLE.
     */
    public static boolean isHiding() {
        if (bCommunityView == null) {
            return false;
        }
        return bCommunityView.getVisibility() != VISIBLE;
    }

    /**
     * Only theme-change events are acted on; every other event is ignored.
     */
    @Override
    public void onSubscribed(Event event) {
        if (event.is(UIEvent.ChangedTheme)) {
            applyTheme();
        }
    }

    /**
     * 2500ms마다 AutoScroll 이벤트 전송
     */
    private boolean isStartedIntervalEvent = false;

    /**
     * Each run of eventInterval2500 calls this again, so one post keeps the 2500 ms chain going
     * until removeCallbacks stops it.
     */
    private void sendEventInterval2500() {
        if (!isStartedIntervalEvent) {
            isStartedIntervalEvent = true;
        }
        postDelayed(eventInterval2500, 2500);
    }

    /**
     * Sends AutoScroll through SimpleEvent and schedules the next run, so subscribers get a tick
     * every 2500 ms while the chain is live.
     */
    Runnable eventInterval2500 = new Runnable() {
        @Override
        public void run() {
            SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.AutoScroll.toString()).build());
            sendEventInterval2500();
        }
    };


    private void stopEventInterval2500() {
        if (isStartedIntervalEvent) {
            isStartedIntervalEvent = false;
        }
        // Removes the pending run, which ends the chain; close(int) calls this before detaching.
        removeCallbacks(eventInterval2500);
    }
}
