/*
 * Runs the single broadcaster overlay, from camera preview and countdown through room creation,
 * streaming, chat and teardown. onOpen creates or reuses the static instance and its
 * RoomPresenter. onStart then attaches the view, opens the camera, starts a 30 second countdown
 * and registers a socket state listener. When the countdown ends or the start button is pressed,
 * makeRoom asks the presenter to create a room, and onJoinRoom records the room, starts the stream
 * and opens chat. close reverses all of this and clears the static instance, so the next onOpen
 * builds a fresh view.
 */
package com.sybenex.sdk.community.ui.live.broadcaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindow;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.broadcast.RoomContract;
import com.sybenex.sdk.community.ui.live.broadcast.RoomPresenter;
import com.sybenex.sdk.community.ui.live.camera.Camera2View;
import com.sybenex.sdk.community.ui.live.utils.MoveEventUtil;
import com.sybenex.sdk.community.utils.ToastUtils;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.WebSocketStateListener;

public class BroadcasterView extends LView implements RoomContract.View, View.OnClickListener, IUWindow {

    private String roomName;
    private String roomType;

    private boolean isCameraOn;
    private String roomId;
    private boolean isMicOn;

    /**
     * Shared single instance: set by onOpen, cleared at the end of close, and read by the static
     * onClose, getInstance, makeRoom and the socket listener.
     */
    private static BroadcasterView broadcasterView;

    private View topPrepareView;
    private View topTimerView;
    private View topWaitingView;
    private BroadcasterChatView chatView;
    private Camera2View cameraView;
    private ImageView loadingView;
    private TextView cancelTextView;

    /**
     * Created lazily by initPresent and set to null by close, which makes onJoinRoom ignore any
     * callback that arrives after teardown.
     */
    private RoomContract.Presenter presenter;
    private CountDownTimer countDownTimer;

    private TextView readyTimerTextView;
    /**
     * Set in onJoinRoom; getUserId and the chat view both read from it, so neither works before a
     * room is joined.
     */
    private StreamRoomInfo roomInfo;

    public BroadcasterView(Context context) {
        super(context);
    }

    public static BroadcasterView getInstance() {
        return broadcasterView;
    }

    /**
     * Only builds a presenter when none exists, so calling onOpen again on the same live instance
     * keeps the current presenter and its state.
     */
    private void initPresent() {
        if (presenter == null) {
            presenter = new RoomPresenter(this);
        }
    }

    /**
     * Returns without creating a room once close has cleared the static instance. Until the room
     * is joined, roomId stays null, so pause, resume and close skip their presenter calls.
     */
    private void makeRoom() {
        if(broadcasterView == null){
            return;
        }
        topTimerView.setVisibility(GONE);
        topWaitingView.setVisibility(VISIBLE);

        // Shows the animated waiting resource, with a static drawable as placeholder while it
        // loads; DiskCacheStrategy.ALL lets Glide cache it on disk.
        Glide.with(getContext())
                .load(R.raw.waiting)
                .apply(
                        RequestOptions.placeholderOf(R.drawable.ic_ncc_waiting)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(loadingView);

        presenter.createRoom(roomName, roomType);
    }

    @Override
    protected int layout() {
        return R.layout.m2dia_broadcaster_view;
    }

    public static void onClose() {
        if (broadcasterView != null) {
            broadcasterView.close();
        }
    }

    /**
     * Below API 21 this returns null and builds nothing, so callers must check the result. After
     * close, the static field is null, so a new view is created rather than reusing the torn-down
     * one.
     */
    public static BroadcasterView onOpen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (broadcasterView == null) {
                broadcasterView = new BroadcasterView(context);
            }
            broadcasterView.initPresent();
            return broadcasterView;
        } else {
            return null;
        }
    }

    /**
     * The camera is created only when none exists; close nulls the field so a later start opens a
     * new one. The current isCameraOn and isMicOn values are passed in at creation, so they must
     * be set before this runs.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cameraView == null) {
                cameraLayout().addView(cameraView = new Camera2View(this, isCameraOn, isMicOn));
                MoveEventUtil moveEventUtil = new MoveEventUtil(cameraView, null);
                cameraView.open(moveEventUtil);
            }
        }
    }

    /**
     * Hides the prepare area and adds the chat view once. It passes roomInfo, so it must run after
     * onJoinRoom has stored that value.
     */
    private void openChat() {
        topPrepareView.setVisibility(GONE);

        if (chatView == null) {
            chatLayout().addView(chatView = new BroadcasterChatView(this));
            chatView.open(new MoveEventUtil(chatView, null), roomInfo);
        }
    }

    private ViewGroup cameraLayout() {
        return (ViewGroup) findViewById(R.id.cameraView);
    }

    private ViewGroup chatLayout() {
        return (ViewGroup) findViewById(R.id.chatView);
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    public RoomContract.Presenter getRoomPresenter() {
        return presenter;
    }

    public ChatContract.Presenter getChatPresenter() {
        return chatView.getPresenter();
    }

    /**
     * View lookups happen only on API 21 and above, matching onOpen, which never builds the view
     * below that level. This view is the click listener for both the cancel and start buttons.
     */
    @Override
    protected void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            topPrepareView = findViewById(R.id.topPrepareView);
            topTimerView = findViewById(R.id.topTimerView);
            topWaitingView = findViewById(R.id.topWaitingView);
            loadingView = findViewById(R.id.loadingView);
            cancelTextView = findViewById(R.id.cancelTextView);
            cancelTextView.setOnClickListener(this);

            findViewById(R.id.startStreamingView).setOnClickListener(this);

            readyTimerTextView = findViewById(R.id.readyTimerTextView);

        }
    }

    /**
     * Only onError acts. It shows the error code in a toast, with any toast exception swallowed so
     * close still runs, and then tears the broadcast down.
     */
    private WebSocketStateListener webSocketStateListener = new WebSocketStateListener() {
        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onError(WebSocketError.Error error, String exception) {
            try {
                ToastUtils.showToast(broadcasterView.getContext(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.getErrorCode()));
            } catch (Exception ignored) {
            }
            close();
        }
    };

    /**
     * A touch counts as consumed when it lands in the prepare area while that area is visible, in
     * the camera view, or in the chat view once it exists. Before chat opens, isChatTouch is false
     * and only the first two areas apply.
     */
    @Override
    public boolean isConsumedTouchEvent(float x, float y) {
        boolean isChatTouch = chatView == null ? false : isViewContains(chatView, (int) x, (int) y);

        return (topPrepareView.getVisibility() == View.VISIBLE && isViewContains(topPrepareView, (int) x, (int) y))
                || isViewContains(cameraView, (int) x, (int) y)
                || isChatTouch;
    }

    /**
     * Does nothing until a room id exists, because the presenter needs the room to act on.
     */
    public void pause() {
        if (presenter != null) {
            if (roomId != null) {
                presenter.pause(roomId);
            }
        }
    }

    /**
     * Restarts the stream with the current mic setting rather than the one from onStart.
     */
    public void resume() {
        if (presenter != null) {
            if (roomId != null) {
                presenter.startStream(roomId, isMicOn);
            }
        }
    }

    /**
     * The flag is stored even when there is no presenter, so later startStream calls in onJoinRoom
     * or resume still use it.
     */
    public void setEnableMic(boolean enable) {
        isMicOn = enable;
        if (presenter != null) {
            presenter.setEnableMic(isMicOn);
        }
    }

    /**
     * The room is closed on the presenter first, while presenter and roomId are still set. After
     * that the timer, camera, chat, window and socket listener are released, and the static
     * instance and presenter are cleared last. Any exception in the teardown is swallowed, and the
     * remaining steps are skipped.
     */
    public void close() {
        if (presenter != null) {
            if (roomId != null) {
                presenter.closeRoom(roomId);
            }
        }

        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (cameraView != null) {
                    cameraView.close();
                }
            }
            cameraView = null;

            if (chatView != null) {
                chatView.close();
            }
            chatView = null;

            if (broadcasterView != null) {
                IUWindowPanel.detachView(broadcasterView);
            }

            LimeSocketClient.get().removeWebSocketStateListener(webSocketStateListener);
            broadcasterView = null;
            presenter = null;
        } catch (Exception ignored) {

        }
    }

    public StreamRoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Reads the room owner's id, so it requires roomInfo from onJoinRoom.
     */
    public String getUserId() {
        return roomInfo.ownerUserInfo.gameUserId;
    }

    public String getRoomId() {
        return roomId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancels the countdown first so that its onFinish cannot call makeRoom a second time.
        if (id == R.id.startStreamingView) {
            countDownTimer.cancel();
            makeRoom();
        } else if (id == R.id.cancelTextView) {
            close();
        }
    }

    @Override
    public void onOpenProgress() {
        openOverlayProgress();
    }

    @Override
    public void onCloseProgress() {
        closeOverlayProgress();
    }

    /**
     * Closes through the static onClose before showing the toast. SERVER_NOT_RESPONDING gets its
     * own message, and every other code uses the generic text with the code filled in.
     */
    @Override
    public void onError(CommunityLiveError error) {
        try {
            onClose();
            if (error.error == CommunityLiveError.SERVER_NOT_RESPONDING) {
                ToastUtils.showToast(getActivity(),
                        String.format(getContext().getString(R.string.m2dia_server_not_response_error), error.error));
            } else {
                ToastUtils.showToast(getActivity(),
                        String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onErrorMessage(String message) {
        try {
            onClose();
            ToastUtils.showToast(getActivity(), message);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShowMessage(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    /**
     * Ignored when close has already cleared the presenter. roomInfo and roomId are stored before
     * startStream and openChat because both depend on them.
     */
    @Override
    public void onJoinRoom(StreamRoomInfo roomInfo, StreamRoomUserInfo streamRoomUserInfo) {
        if (presenter == null) {
            return;
        }
        this.roomInfo = roomInfo;
        roomId = roomInfo.roomId;

        presenter.startStream(roomId, isMicOn);

        openChat();
    }

    /**
     * Broadcasts a "LiveRefresh" event once streaming starts; onCloseRoom sends the same event.
     */
    @Override
    public void onStartStream() {
        SimpleEvent.get().sendEvent(
                Event.EventBuilder.with("LiveRefresh").build()
        );
    }

    @Override
    public void onWatchStream() {

    }

    /**
     * Attaches the static instance, so onOpen must have run first. The settings are stored before
     * openCamera, which reads the camera and mic flags. The listener registered here is removed in
     * close.
     */
    public void onStart(String roomName, String roomType, boolean isMicOn, boolean isCameraOn) {
        IUWindowPanel.attachView(broadcasterView);
        this.roomName = roomName;
        this.roomType = roomType;
        this.isMicOn = isMicOn;
        this.isCameraOn = isCameraOn;

        openCamera();
        setupTimer();
        LimeSocketClient.get().addWebSocketStateListener(webSocketStateListener);
    }

    /**
     * Counts down from 30000 ms in 1000 ms steps. Each tick shows whole seconds remaining, for
     * example 29500 ms becomes 29, and finishing calls makeRoom just as the start button does.
     */
    @SuppressLint("StringFormatMatches")
    private void setupTimer() {
        topTimerView.setVisibility(VISIBLE);

        readyTimerTextView.setText(getContext().getString(R.string.nc2_second, "30"));
        countDownTimer = new CountDownTimer(30000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                readyTimerTextView.setText(getContext().getString(R.string.nc2_second, Long.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                makeRoom();
            }
        }.start();

    }

    @Override
    public void onVideoCreated(View view) {

    }

    @Override
    public void onVideoDestroyed(String id) {

    }

    @Override
    public void onCloseRoom() {
        SimpleEvent.get().sendEvent(
                Event.EventBuilder.with("LiveRefresh").build()
        );
    }

    /**
     * Sets the given id so that close tells the presenter to close that room, even if this view
     * never joined it.
     */
    public void onCloseRoom(String roomId) {
        this.roomId = roomId;
        close();
    }

    /**
     * Rejoins an existing room instead of creating one. It skips the countdown and goes straight
     * to the waiting state, and it needs the presenter from onOpen.
     */
    public void onReConnect(String roomId) {
        IUWindowPanel.attachView(broadcasterView);
        openCamera();
        topTimerView.setVisibility(GONE);
        topWaitingView.setVisibility(VISIBLE);
        LimeSocketClient.get().addWebSocketStateListener(webSocketStateListener);
        presenter.joinRoom(roomId);
    }
}
