/*
 * Hosts a single live-stream spectator window: the player, an overlay menu, a chat panel, error
 * and countdown panels, and a drag handle. The static onOpen, onClose and getInstance methods
 * share one SpectatorView instance that is attached to and detached from IUWindowPanel. open
 * creates the chat view and a RoomPresenter, asks to join a room, and onJoinRoom then shows the
 * room data, starts watching and opens chat. The view switches between mini, default and full
 * player modes by animating the main view's size and position. close releases the room, timer,
 * menu, player views, chat and socket listener before the window is detached.
 */
package com.sybenex.sdk.community.ui.live.spectator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindow;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.live.broadcast.RoomContract;
import com.sybenex.sdk.community.ui.live.broadcast.RoomPresenter;
import com.sybenex.sdk.community.ui.live.common.CornerRoundFrameLayout;
import com.sybenex.sdk.community.ui.live.common.VerticalMenuListView;
import com.sybenex.sdk.community.ui.live.utils.AnimationUtil;
import com.sybenex.sdk.community.ui.live.utils.MoveEventUtil;
import com.sybenex.sdk.community.utils.ToastUtils;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.WebSocketStateListener;

public class SpectatorView extends LView implements RoomContract.View, View.OnClickListener, IUWindow {
    /**
     * The one shared instance; onOpen creates it if missing and onClose or the end of
     * exitWithAnimation clears it.
     */
    private static SpectatorView spectatorView;
    private View miniButtonViews;
    private FrameLayout playerView;
    private FrameLayout playerMainView;
    private CornerRoundFrameLayout mainView;
    private ViewGroup chatView;
    private View closeButton;
    private View expandedButton;
    private View nochatButton;
    private ViewGroup overlayMenu;
    private TextView titleTxt;
    private TextView countTxt;
    private View volBtn;
    private View miniVolBtn;
    private SpectatorChatView spectatorChatView;
    private RoomContract.Presenter presenter;
    private StreamRoomInfo roomInfo;
    private StreamRoomUserInfo roomUserInfo;
    private VerticalMenuListView verticalMenuListView;
    private TextView errorText;
    private TextView errorTime;
    private View errorView;
    private int chatViewWidth;
    /**
     * Countdown shown while the stream is in ACCIDENT state; cancelled before any new status is
     * applied and on close.
     */
    private CountDownTimer countDownTimer;
    private int defaultPlayerHeight;
    private int defaultPlayerWidth;
    private int deviceHeight;
    private int deviceWidth;
    private int playerMiniHeight;
    private int playerMiniWidth;
    private int defaultPlayerMargin;
    private int miniPlayerMargin;
    /**
     * Size changes run for 200 ms and position changes for 220 ms, so the position animation ends
     * last.
     */
    private final int ANIMATE_200_DURATION = 200;
    private final int ANIMATE_220_DURATION = 220;
    private MoveEventUtil moveEventUtil;

    public SpectatorView(Context context) {
        super(context);
    }

    /**
     * Passing true sets the chat panel to GONE and passing false sets it to VISIBLE, so callers
     * pass the hide state rather than the show state.
     */
    private void chatViewVisible(boolean visible) {
        this.chatView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Teardown runs in this order: leaveRoom needs presenter and roomInfo, so it goes first,
     * before presenter is set to null at the end.
     */
    private void close() {
        if (presenter != null && roomInfo != null) {
            presenter.leaveRoom(roomInfo.roomId);
        }

        try {
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = null;
        } catch (Exception e) {
            // no action
        }

        // Removes any open menu list from the content so it does not outlive the window.
        closeMenuList();

        if (playerView != null) {
            playerView.removeAllViews();
        }
        if (spectatorChatView != null) {
            spectatorChatView.close();
        }

        // Unregisters the same listener that open registered, so a later socket error cannot call
        // exitWithAnimation on a closed view.
        LimeSocketClient.get().removeWebSocketStateListener(webSocketStateListener);

        this.spectatorChatView = null;
        this.presenter = null;
    }

    /**
     * Moves the player to the centred default size; calls made while already in default mode
     * return at once, and since playerMode starts as default_mode, the first call does nothing.
     */
    private void defaultPlayer(boolean withChat) {
        if (this.playerMode == PlayerMode.default_mode) return;
        this.playerMode = PlayerMode.default_mode;

        // Dragging is allowed only in mini mode, so touch moves are blocked again here.
        moveEventUtil.setBlockedTouch(true);

        LiveUI.boardExecute("nc2://set/c/sleep");

        this.miniButtonViews.setVisibility(View.GONE);

        // Chat comes back only when the caller asks for it and the no-chat toggle is not selected.
        if (withChat && !nochatButton.isSelected()) {
            this.chatViewVisible(false);
        }
        this.mainView.roundCornerAll(3);
        this.playerMainView.setPadding(0, 0, 0, 0);

        if (this.verticalMenuListView != null) this.verticalMenuListView.setVisibility(View.VISIBLE);

        // Centres the player, e.g. deviceWidth 1080 and defaultPlayerWidth 799 give x = (1080 -
        // 799) / 2 = 140.
        int x = (this.deviceWidth - this.defaultPlayerWidth) / 2;
        int y = (this.deviceHeight - this.defaultPlayerHeight) / 2;

        // The close button and overlay reappear only once the position animation ends, and the
        // expand toggle is reset so it matches the mode.
        onAnimator(mainView, defaultPlayerWidth, defaultPlayerHeight, x, y).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                closeButton.setVisibility(View.VISIBLE);
                overlayMenu.setVisibility(View.VISIBLE);
                expandedButton.setSelected(false);
            }
        });
    }

    public static void doMiniPlayer() {
        if (spectatorView != null) {
            spectatorView.miniPlayer();
        }
    }

    /**
     * Expands the player to the whole root view at the origin; no-op if already in full mode.
     */
    private void fullPlayer() {
        if (this.playerMode == PlayerMode.full_mode) return;
        this.playerMode = PlayerMode.full_mode;

        moveEventUtil.setBlockedTouch(true);

        LiveUI.boardExecute("nc2://set/c/sleep");

        this.miniButtonViews.setVisibility(View.GONE);

        this.mainView.roundCornerNone();
        this.playerMainView.setPadding(0, 0, 0, 0);


        // Fresh params drop the fixed size and top margin set by initMainView; the animation then
        // sets height and width through these params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.mainView.setLayoutParams(params);


        onAnimator(mainView, deviceWidth, deviceHeight, 0, 0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                overlayMenu.setVisibility(View.VISIBLE);
            }
        });
    }

    public static SpectatorView getInstance() {
        return spectatorView;
    }

    /**
     * Sets the starting layout: fixed default size, centred horizontally and pushed down by the
     * default margin.
     */
    private void initMainView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.height = this.defaultPlayerHeight;
        params.width = this.defaultPlayerWidth;

        params.topMargin = this.defaultPlayerMargin;

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.mainView.setLayoutParams(params);

        mainView.roundCornerAll(3);
    }

    /**
     * Animates the view's layout height and width from its current size to the targets, and at the
     * same time moves its x and y. Both sets start here; the returned set is the 220 ms position
     * animation, which ends last, so callers attach end listeners to it.
     */
    private AnimatorSet onAnimator(final View view, final int width, final int height, int x, int y) {

        AnimatorSet set = new AnimatorSet();

        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing into the live layout params and calling requestLayout is what resizes
                // the view on each frame.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofInt(view.getWidth(), width);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().width = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        set.playTogether(animator, animator2);
        set.setDuration(ANIMATE_200_DURATION).start();


        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(
                ObjectAnimator.ofFloat(
                        view, "y", y
                ),
                ObjectAnimator.ofFloat(
                        view, "x", x
                )
        );
        set2.setDuration(ANIMATE_220_DURATION).start();

        return set2;
    }

    /**
     * Closes without the slide animation: it tears down, passes the wakeup URI to
     * LiveUI.boardExecute, detaches the window and clears the shared instance.
     */
    public static void onClose() {
        if (spectatorView == null)
            return;

        spectatorView.close();

        LiveUI.boardExecute("nc2://set/c/wakeup");

        IUWindowPanel.detachView(spectatorView);

        spectatorView = null;
    }

    /**
     * Reuses the existing instance if there is one, attaches it to the window panel and asks it to
     * join the given room.
     */
    public static void onOpen(Context context, String roomId) {
        if (spectatorView == null) {
            spectatorView = new SpectatorView(context);
        }

        IUWindowPanel.attachView(spectatorView);

        spectatorView.open(roomId);
    }

    private void open(String roomId) {

        // Opening a room while minimised restores the default player and shows chat.
        if (playerMode == PlayerMode.mini_mode) {
            this.defaultPlayer(true);
        }

        // A null presenter means the view is new or was closed, so the chat view, presenter,
        // slide-up animation and socket listener are set up once here; later opens only join the
        // room.
        if (presenter == null) {
            spectatorChatView = new SpectatorChatView(spectatorView);
            chatView.addView(spectatorChatView);
            presenter = new RoomPresenter(spectatorView);

            AnimationUtil.slideUp(spectatorView);
            LimeSocketClient.get().addWebSocketStateListener(webSocketStateListener);
        }

        LiveUI.boardExecute("nc2://set/c/sleep");
        presenter.joinRoom(roomId);
    }

    private void openChat() {
        if (spectatorChatView != null) {
            spectatorChatView.open(roomInfo, roomUserInfo);
        }
    }

    private void openMenuList() {
        // Builds the menu list lazily from the chat view's presenter, so spectatorChatView must
        // already exist when the info button is pressed.
        if (verticalMenuListView == null) verticalMenuListView = new VerticalMenuListView(getContext(), spectatorChatView.getPresenter());
        verticalMenuListView.stack(this.playerMainView, VerticalMenuListView.MenuType.SpectatorInfoClick, null, null);
    }

    /**
     * Formats seconds as mm:ss, e.g. 125 gives "02:05"; minutes are not capped, so 3600 gives
     * "60:00".
     */
    private String secondsToString(int pTime) {
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }

    private void setupTimer(int remainSeconds) {
        // Ticks once per second for remainSeconds seconds; onFinish leaves the last shown text in
        // place.
        countDownTimer = new CountDownTimer(remainSeconds * 1000, 1000) {

            @SuppressLint("StringFormatMatches")
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so the remaining milliseconds become an
                // int first and then whole seconds, e.g. 59400 ms shows "00:59".
                errorTime.setText(getContext().getString(R.string.m2dia_accident_remain_time, secondsToString((int) millisUntilFinished / 1000)));
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Replaces the player with the error panel; a positive remainSeconds also shows and starts the
     * countdown, and zero or negative hides the time line.
     */
    private void updateErrorView(int messageResId, int remainSeconds) {
        errorView.setVisibility(View.VISIBLE);
        errorText.setText(messageResId);
        playerView.setVisibility(View.GONE);
        if (remainSeconds > 0) {
            errorTime.setVisibility(View.VISIBLE);
            setupTimer(remainSeconds);
        } else {
            errorTime.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the menu list, removes it from the content and drops the reference so openMenuList
     * builds a new one next time.
     */
    public void closeMenuList() {
        if (verticalMenuListView == null) return;
        verticalMenuListView.close();
        spectatorView.removeViewFromContent(this.verticalMenuListView);
        this.verticalMenuListView.removeAllViews();
        this.verticalMenuListView = null;
    }

    /**
     * Tears down at once, then plays the slide-down animation; the detach, the wakeup URI and the
     * clearing of the shared instance happen only when the animation ends.
     */
    public void exitWithAnimation() {
        if (SpectatorView.spectatorView == null)
            return;
        SpectatorView.spectatorView.close();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LiveUI.boardExecute("nc2://set/c/wakeup");
                IUWindowPanel.detachView(spectatorView);
                spectatorChatView = null;
                presenter = null;
                spectatorView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        spectatorView.startAnimation(animation);
    }

    public StreamRoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Sizes come from the root view of IUWindowPanel, so that view must already be laid out when
     * init runs or every derived size is based on zero.
     */
    @Override
    protected void init() {
        deviceWidth = IUWindowPanel.get().getRootView().getWidth();
        deviceHeight = IUWindowPanel.get().getRootView().getHeight();

        playerMiniWidth = Util.dpToPx(190);
        playerMiniHeight = Util.dpToPx(88);

        miniPlayerMargin = Util.dpToPx(12);
        defaultPlayerMargin = Util.dpToPx(22);

        chatViewWidth = Util.dpToPx(160);

        // The default player takes 74% of the width and the full height minus a 22 dp margin above
        // and below, e.g. width 1080 gives 799.
        defaultPlayerWidth = deviceWidth * 74 / 100;
        defaultPlayerHeight = deviceHeight - (defaultPlayerMargin * 2);

        mainView = (CornerRoundFrameLayout)findViewById(R.id.main_view);
        chatView = (ViewGroup) findViewById(R.id.chat_view);

        playerMainView = (FrameLayout) findViewById(R.id.spectator_player_view);
        playerMainView.setOnClickListener(this);
        playerView = (FrameLayout) findViewById(R.id.player);
        playerView.setOnClickListener(this);

        initMainView();


        errorView = findViewById(R.id.error_view);
        errorText = (TextView) findViewById(R.id.spectator_error_text);
        errorTime = (TextView) findViewById(R.id.spectator_error_time);

        // MoveEventUtil drags mainView from touches on both player frames; touch starts blocked
        // because the view starts in default mode.
        moveEventUtil = new MoveEventUtil(this.mainView, null);
        playerMainView.setOnTouchListener(moveEventUtil.getOnTouchListener());
        playerView.setOnTouchListener(moveEventUtil.getOnTouchListener());
        moveEventUtil.setBlockedTouch(true);

        miniButtonViews = findViewById(R.id.mini_player_button_view);

        closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
        expandedButton = findViewById(R.id.player_expand_btn);
        expandedButton.setOnClickListener(this);
        nochatButton = findViewById(R.id.player_nochat_btn);
        nochatButton.setOnClickListener(this);

        overlayMenu = (ViewGroup) findViewById(R.id.player_overlay_menu);

        titleTxt = (TextView) findViewById(R.id.player_title);
        countTxt = (TextView) findViewById(R.id.player_watch_count);

        volBtn = findViewById(R.id.player_volume_btn);
        // Both volume buttons start selected, and onClick passes the selected state to
        // setEnableSpeaker, so selected means the speaker is on.
        volBtn.setSelected(true);
        volBtn.setOnClickListener(this);

        miniVolBtn = findViewById(R.id.mini_player_vol);
        miniVolBtn.setSelected(true);
        miniVolBtn.setOnClickListener(this);


        View miniBtn = findViewById(R.id.player_mini_button);
        miniBtn.setOnClickListener(this);

        View infoBtn = findViewById(R.id.player_info_btn);
        infoBtn.setOnClickListener(this);

        View miniClose = findViewById(R.id.mini_player_close);
        miniClose.setOnClickListener(this);

    }

    /**
     * Claims a touch when the point is inside the main view, the visible close button or the
     * overlay progress view, if one exists.
     */
    @Override
    public boolean isConsumedTouchEvent(float x, float y) {
        boolean touch_overlay = false;
        if(getOverlayProgress() != null){
            touch_overlay = isViewContains(getOverlayProgress(), (int) x, (int) y);
        }

        boolean touch_btn_close = false;
        if(closeButton.getVisibility() == View.VISIBLE){
            touch_btn_close = isViewContains(closeButton, (int) x, (int) y);
        }

        boolean touch_main_view = isViewContains(mainView, (int) x, (int) y);

        return touch_main_view || touch_btn_close || touch_overlay;
    }

    @Override
    protected int layout() {
        return R.layout.m2dia_spectator_view;
    }

    /**
     * Shrinks the player to 190 x 88 dp in the bottom-right corner, hides chat, the overlay, the
     * menu list and the close button, shows the mini buttons and allows dragging.
     */
    public void miniPlayer() {
        if (this.playerMode == PlayerMode.mini_mode) return;
        this.playerMode = PlayerMode.mini_mode;

        moveEventUtil.setBlockedTouch(false);

        // Mini mode passes the wakeup URI to LiveUI.boardExecute, while default and full mode pass
        // sleep.
        LiveUI.boardExecute("nc2://set/c/wakeup");

        this.chatViewVisible(true);
        this.overlayMenu.setVisibility(View.GONE);

        if (this.verticalMenuListView != null) this.verticalMenuListView.setVisibility(View.GONE);

        this.miniButtonViews.setVisibility(View.VISIBLE);

        this.mainView.roundCornerAll(3);
        // The 5 dp left padding is applied only in mini mode; the other modes reset it to zero.
        this.playerMainView.setPadding(Util.dpToPx(5), 0, 0, 0);

        this.closeButton.setVisibility(View.GONE);

        // mini_mode
        final int y = this.deviceHeight - this.playerMiniHeight - this.miniPlayerMargin;
        // Places the mini player 12 dp from the right and bottom edges, e.g. 1080 width with 190
        // dp as 570 px and 12 dp as 36 px gives x = 1080 - 570 - 36 = 474.
        final int x = this.deviceWidth - this.playerMiniWidth - this.miniPlayerMargin;

        onAnimator(mainView, this.playerMiniWidth, this.playerMiniHeight, x, y);
    }

    @Override
    public boolean onBackKeyPressed() {
        if (verticalMenuListView != null) {
            this.closeMenuList();
            return true;
        }

        if (spectatorChatView != null && spectatorChatView.onCloseMenus()) {
            return true;
        }

        if (playerMode == PlayerMode.default_mode) {
            miniPlayer();
        } else if (playerMode == PlayerMode.full_mode) {
            this.defaultPlayer(false);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {

        // Clicks that end a drag are ignored, so moving the mini player does not also expand it.
        if (moveEventUtil != null && moveEventUtil.isMoving()) return;

        int id = view.getId();

        // The toggled state of the clicked view; only the volume, no-chat and expand branches use
        // it.
        boolean selected = !view.isSelected();

        if (id == R.id.button_close || id == R.id.mini_player_close) {
            this.exitWithAnimation();
        } else if (id == R.id.player || id == R.id.spectator_player_view) {
            // Tapping the minimised player restores the default one; in other modes a tap toggles
            // the overlay menu.
            if (playerMode == PlayerMode.mini_mode) {
                defaultPlayer(true);
            } else {
                overlayMenu.setVisibility(overlayMenu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        } else if (id == R.id.player_mini_button) {
            this.miniPlayer();
        } else if (id == R.id.player_volume_btn || id == R.id.mini_player_vol) {
            // Both volume buttons are kept in the same state whichever one was pressed.
            volBtn.setSelected(selected);
            miniVolBtn.setSelected(selected);
            presenter.setEnableSpeaker(selected);
        } else if (id == R.id.player_nochat_btn) {
            view.setSelected(selected);
            // A selected no-chat toggle hides the chat panel, because chatViewVisible(true) sets
            // it to GONE.
            this.chatViewVisible(selected);
        } else if (id == R.id.player_info_btn) {
            this.openMenuList();
        } else if (id == R.id.player_expand_btn) {
            view.setSelected(selected);
            // The expand toggle picks the mode: selected goes full screen, deselected returns to
            // default without changing chat.
            if (selected) {
                this.fullPlayer();
            } else {
                this.defaultPlayer(false);
            }
        }
    }

    @Override
    public void onCloseProgress() {
        this.closeOverlayProgress();
    }

    @Override
    public void onCloseRoom() {
        // Shows the closed message with no countdown and sends a LiveRefresh event; any exception
        // is swallowed.
        try {
            updateErrorView(R.string.m2dia_close_error, -1);
            SimpleEvent.get().sendEvent(Event.EventBuilder.with("LiveRefresh").build());
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(CommunityLiveError error) {
        try {
            // error.error is compared through intValue; only the emulator case also exits the
            // window, and the server and unknown cases include the code in the message.
            if (error.error.intValue() == CommunityLiveError.EMULATOR) {
                ToastUtils.showToast(getActivity(), R.string.m2dia_play_error_emulator);
                exitWithAnimation();
            } else if (error.error.intValue() == CommunityLiveError.SERVER_NOT_RESPONDING) {
                ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_server_not_response_error), error.error));
            } else if (error.error.intValue() == CommunityLiveError.DISCONNECTED) {
                ToastUtils.showToast(getActivity(), R.string.m2dia_disconnected);
            } else {
                ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // The window starts its exit before the message toast is shown.
        exitWithAnimation();
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void onJoinRoom(StreamRoomInfo roomInfo, StreamRoomUserInfo roomUserInfo) {
        this.roomUserInfo = roomUserInfo;
        this.roomInfo = roomInfo;

        updateTitle(this.roomInfo.name);
        updateStreamStatus(this.roomInfo.streamStatus, this.roomInfo.closeRemainSecond);

        presenter.watchStream(this.roomInfo.roomId);
        openChat();
    }

    @Override
    public void onOpenProgress() {
        this.openOverlayProgress(false);
    }

    @Override
    public void onShowMessage(String msg) {
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void onStartStream() {

    }

    @Override
    public void onVideoCreated(View view) {
        try {
            // The video view from the presenter goes into playerView, which close and
            // onVideoDestroyed empty again.
            playerView.addView(view);
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoDestroyed(String messages) {
        try {
            playerView.removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void onWatchStream() {

    }

    public void updateCount(int count) {
        try {
            // Shows the count as formatted by IUUtil.convertCount inside the chat count string.
            countTxt.setText(String.format(getActivity().getString(R.string.m2dia_chat_count), IUUtil.convertCount(count)));
            countTxt.invalidate();
        } catch (Exception e) {
        }
    }

    public void updateStreamStatus(String status, int remainSeconds) {
        // Any running countdown is cancelled first so an older ACCIDENT timer cannot keep writing
        // over a new status.
        try {
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = null;

            // Status matching ignores case; PAUSE and OFF_AIR show messages without a countdown,
            // ACCIDENT shows one for remainSeconds, and any other value hides the error panel and
            // shows the player.
            if (status.equalsIgnoreCase("PAUSE")) {
                updateErrorView(R.string.m2dia_pause_error, -1);
            } else if (status.equalsIgnoreCase("ACCIDENT")) {
                updateErrorView(R.string.m2dia_network_error, remainSeconds);
            } else if (status.equalsIgnoreCase("OFF_AIR")) {
                updateErrorView(R.string.m2dia_close_error, -1);
            } else {
                errorView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void updateTitle(String title) {
        try {
            titleTxt.setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * Registered in open and removed in close; a socket error shows the error code in a toast and
     * then exits the window.
     */
    private WebSocketStateListener webSocketStateListener = new WebSocketStateListener() {
        @Override
        public void onError(WebSocketError.Error error, String msg) {
            try {
                ToastUtils.showToast(spectatorView.getContext(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.getErrorCode()));
            } catch (Exception e) {
                // no action
            }
            exitWithAnimation();
        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }
    };

    /**
     * Player size states; the constructor numbers are stored in value, and the switching methods
     * compare the constants directly.
     */
    public enum PlayerMode {
        mini_mode(1),
        default_mode(2),
        full_mode(3);

        int value;

        PlayerMode(int value) {
            this.value = value;
        }
    }

    /**
     * Starts in default mode because initMainView lays the player out at the default size.
     */
    private PlayerMode playerMode = PlayerMode.default_mode;
}
