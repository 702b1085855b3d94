/*
 * Runs the broadcaster's on-stream chat overlay: a chat list, an input bar, a top menu with an
 * elapsed on-air clock, and buttons for stop, settings and chat size. The constructor starts the
 * clock and open() wires drag handling and creates a ChatPresenter that feeds messages and stream
 * status back through the ChatContract.View callbacks. The chat shows in one of three layouts
 * (default, mini, full), chosen by toggleActiveChat from the active button and the isMiniMode
 * flag. While settings are open, that choice is suspended. close() stops the clock, unregisters
 * chat notifications and removes the editor and menu views.
 */
package com.sybenex.sdk.community.ui.live.broadcaster;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.ResponseSendMessage;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.adapter.ChatListAdapter;
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.broadcast.ChatPresenter;
import com.sybenex.sdk.community.ui.live.broadcastersetting.BroadcasterSettingView;
import com.sybenex.sdk.community.ui.live.common.LiveChatEditorView;
import com.sybenex.sdk.community.ui.live.common.VerticalMenuListView;
import com.sybenex.sdk.community.ui.live.model.LiveChatData;
import com.sybenex.sdk.community.ui.live.utils.MoveEventUtil;
import com.sybenex.sdk.community.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * Used by ChatPresenter as its view; clicks from every header and footer button arrive through the
 * single onClick below.
 */
public class BroadcasterChatView extends LView implements ChatContract.View, View.OnClickListener {

    private View mainView;
    private ImageView stopBtn;
    private TextView chatEditText;

    private ChatContract.Presenter presenter;
    private RecyclerView recyclerChatView;
    private ImageView activeBtn;
    private ImageView settingBtn;
    private ImageView emoticonBtn;
    private ImageView sendBtn;
    private TextView userCount;
    private TextView liveTitle;
    private View liveCount;
    private TextView onairTime;
    private TextView chatMiniText;
    private RelativeLayout settingViewGroup;
    private ChatListAdapter chatListAdapter;
    private LiveChatEditorView liveChatEditorView;
    private VerticalMenuListView verticalMenuListView;
    private View chatEditView;
    private View chatTopMenu;
    private View chatTopTime;

    /**
     * Target user of a whisper; null means the next message goes to the whole room. It is cleared
     * after a successful send or when the editor reports no whisper header.
     */
    private StreamRoomUserInfo whisperRoomUserInfo;
    private MoveEventUtil moveEventUtil;
    /**
     * Cap for the unread counter shown in mini mode; beyond it the label reads 99 followed by a
     * plus sign.
     */
    final int MAX_NEW_MESSAGE_COUNT = 99;
    private final int listTopPadding = Util.dpToPx(33);
    private final int listBottomPadding = Util.dpToPx(36);
    /**
     * Fixed list height used by the default layout; the full layout replaces it with MATCH_PARENT.
     */
    private final int miniChatHeight = Util.dpToPx(135);
    /**
     * Messages that arrived while in mini mode with the active button off; reset by the default
     * and full layouts.
     */
    private int chatNewCount;
    /**
     * True when the list was not at its bottom as the latest message arrived, which stops
     * scrollBottom from pulling the view down while the user reads older lines.
     */
    private boolean isUserScrolled = false;
    /**
     * Remembers the last chosen compact layout so toggleActiveChat can return to mini rather than
     * default after full chat or settings.
     */
    private boolean isMiniMode = false;
    private RelativeLayout.LayoutParams miniTextLayoutParams;

    public BroadcasterView broadcasterView;

    private Handler handler;
    /**
     * Uptime base for the on-air clock; SystemClock.uptimeMillis does not advance during deep
     * sleep.
     */
    private long startTime;


    public BroadcasterChatView(BroadcasterView broadcasterView) {
        super(broadcasterView.getContext());
        this.broadcasterView = broadcasterView;

        // The clock's first tick is posted with no delay, so the label is filled at once rather
        // than one second later.
        startTime = SystemClock.uptimeMillis();
        handler = new Handler();
        handler.postDelayed(runnable, 0);
        // Reads chatMiniText, which init assigns, so init must have run before this line. The same
        // params object is later edited with addRule to move the label.
        miniTextLayoutParams = (RelativeLayout.LayoutParams) chatMiniText.getLayoutParams();
    }

    /**
     * Ticks once per second until close() removes it from the handler.
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // Time since start
            final long start = startTime;
            // Splits elapsed milliseconds into h:m:s. For example, 3,725,000 ms gives 1 hour,
            // leaving 125,000. That gives 2 minutes, leaving 5,000, which is 5 seconds, shown as
            // 01:02:05. Hours are not wrapped at 24; past 99 the field just grows wider.
            long millis = SystemClock.uptimeMillis() - start;
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            millis -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            millis -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

            // Show elapsed time and reschedule
            onairTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void init() {
        // left menu
        mainView = findViewById(R.id.broadcaster_chat_view);

        //list view
        recyclerChatView = findViewById(R.id.chat_recyclerview_list);
        // With no item animator, rows appended one per message do not animate, so frequent inserts
        // do not stack up animations.
        recyclerChatView.setItemAnimator(null);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerChatView.setLayoutManager(layoutManager);

        chatListAdapter = new ChatListAdapter(Util.dpToPx(3), new ChatListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LiveChatData data) {
                try {
                    // Tapping the broadcaster's own message does nothing; any other author opens
                    // the action menu for that user. Errors from missing user info are swallowed.
                    if (!broadcasterView.getUserId().equals(data.getGameUserInfo().gameUserId))
                        openMenuList(data.getGameUserInfo().gameUserId, data.getContent());
                } catch (Exception ex) {
                }
            }

            @Override
            public void onScrollBottom() {
                scrollBottom();
            }
        });

        chatListAdapter.setHasStableIds(true);
        recyclerChatView.setAdapter(chatListAdapter);

        // seting view
        settingViewGroup = findViewById(R.id.setting_view);

        // bottom menu
        chatEditView = findViewById(R.id.chat_edit_view);
        chatEditView.setBackgroundResource(R.drawable.m2dia_broadcaster_edit_background);

        chatMiniText = findViewById(R.id.chat_mini_btn);
        chatMiniText.setOnClickListener(this);
        // Starts selected, so the first tap on this label switches to mini mode, as onClick reads
        // the state before flipping it.
        chatMiniText.setSelected(true);

        chatEditText = findViewById(R.id.chat_edit_txt);
        chatEditText.setOnClickListener(this);

        emoticonBtn = findViewById(R.id.emoticon_btn);
        emoticonBtn.setOnClickListener(this);

        sendBtn = findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        // Input is empty at start, so the emoticon button shows and the send button is hidden.
        toggleEditorButton(false);

        liveTitle = findViewById(R.id.tv_live_title);
        chatTopMenu = findViewById(R.id.chat_top_menu);
        chatTopTime = findViewById(R.id.chat_top_time);
        // Starts selected, so the first tap shows the on-air time and hides the viewer count.
        chatTopTime.setSelected(true);
        chatTopTime.setOnClickListener(this);
        liveCount = findViewById(R.id.live_count);
        userCount = findViewById(R.id.tv_user_count);
        onairTime = findViewById(R.id.onair_time);

        activeBtn = findViewById(R.id.btn_chat_active);
        activeBtn.setOnClickListener(this);
        activeBtn.setSelected(false);

        settingBtn = findViewById(R.id.btn_setting);
        settingBtn.setOnClickListener(this);
        settingBtn.setSelected(false);

        stopBtn = findViewById(R.id.btn_stop);
        stopBtn.setOnClickListener(this);
        // Selected means on air. It is kept in step by updateStreaming and decides whether the
        // stop dialog offers pause or resume.
        stopBtn.setSelected(true); // ON_AIR; broadcast.
    }

    @Override
    protected int layout() {
        return R.layout.m2dia_broadcaster_chat;
    }

    public ChatContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        // A tap that ends a drag of the overlay is ignored, so moving the panel does not also
        // press a button.
        if (moveEventUtil != null && moveEventUtil.isMoving())
            return;

        final int id = view.getId();
        // Read before any toggle. Each branch below acts on the state the view had when tapped.
        boolean selected = view.isSelected();

        if (id == R.id.chat_edit_txt) {
            openChatEditor(whisperRoomUserInfo, chatEditText.getText().toString());
        } else if (id == R.id.btn_chat_active) {
            selected = !selected;
            view.setSelected(selected);
            toggleActiveChat();
        } else if (id == R.id.btn_stop) {
            // The dialog always offers closing the broadcast. The second button pauses when on air
            // and resumes when paused.
            IUThemeDialog.m2diaAlert(getActivity(), getActivity().getString(R.string.m2dia_alert_stop_message),
                    R.string.m2dia_alert_exit_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            broadcasterView.onClose();
                        }
                    },
                    selected ? R.string.m2dia_alert_pause_button : R.string.m2dia_alert_resume_button,
                    selected ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            broadcasterView.pause();
                        }
                    } : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            broadcasterView.resume();
                        }
                    }
            );
        } else if (id == R.id.btn_setting) {
            if (selected) {
                closeSetting();
            } else {
                openSetting();
            }
        } else if (id == R.id.chat_mini_btn) {
            view.setSelected(!selected);
            // A selected label means the list is showing: it switches to mini and the label
            // becomes unselected; the next tap restores the default list.
            if (selected) {
                onMiniChat();
            } else {
                onDefaultChat();
            }
        } else if (id == R.id.chat_top_time) {
            view.setSelected(!selected);
            if (selected) {
                onairTime.setVisibility(View.VISIBLE);
                liveCount.setVisibility(View.GONE);
            } else {
                onairTime.setVisibility(View.GONE);
                liveCount.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.emoticon_btn) {
            // Opens the editor with no text first, then copies any text already in the input bar
            // so it is not lost.
            openEmoticonEditor();
            String text = chatEditText.getText().toString();
            if (text.length() > 0)
                liveChatEditorView.setText(whisperRoomUserInfo, text);
        } else if (id == R.id.send_btn) {
            // Sends the text as currently shown in the input bar, which may include a whisper
            // header, through the editor view.
            liveChatEditorView.sendMessage(chatEditText.getText().toString());
        }
    }

    /**
     * Compact layout: a short list of fixed height with only top padding, and the input bar
     * hidden. The label sits under the list and reads as a close action. Opening it clears the
     * unread count.
     */
    private void onDefaultChat() {
        isMiniMode = false;
        chatNewCount = 0;
        moveEventUtil.setBlockedTouch(false);
        ViewGroup.LayoutParams recyclerLayoutParams = recyclerChatView.getLayoutParams();

        mainView.setBackground(null);
        chatEditView.setVisibility(View.GONE);
        chatMiniText.setVisibility(View.VISIBLE);
        recyclerChatView.setVisibility(View.VISIBLE);

        recyclerLayoutParams.height = miniChatHeight;
        recyclerChatView.setPadding(0, listTopPadding, 0, 0);
        recyclerChatView.setLayoutParams(recyclerLayoutParams);
        miniTextLayoutParams.addRule(RelativeLayout.BELOW, R.id.chat_recyclerview_list);
        chatMiniText.setText(R.string.m2dia_chat_list_close);
        scrollBottom();
    }

    /**
     * Collapses the list and places the label directly under the top menu. It shows the unread
     * count if any; otherwise it shows a dimmed open label. The counter is not reset here, so
     * messages keep counting.
     */
    private void onMiniChat() {
        isMiniMode = true;
        moveEventUtil.setBlockedTouch(false);

        mainView.setBackground(null);
        chatEditView.setVisibility(View.GONE);
        recyclerChatView.setVisibility(View.GONE);
        chatMiniText.setVisibility(View.VISIBLE);
        miniTextLayoutParams.addRule(RelativeLayout.BELOW, R.id.chat_top_menu);
        if (chatNewCount > 0) {
            updateMiniText();
        } else {
            chatMiniText.setText(R.string.m2dia_chat_list_open);
            chatMiniText.setTextColor(Color.parseColor("#99ffffff"));
        }
    }

    /**
     * Full layout: snaps the panel back to the origin and blocks dragging. The list fills the
     * parent, with bottom padding leaving room for the visible input bar.
     */
    private void onFullChat() {
        moveEventUtil.moveToPosition(0, 0);
        moveEventUtil.setBlockedTouch(true);

        ViewGroup.LayoutParams recyclerLayoutParams = recyclerChatView.getLayoutParams();

        mainView.setBackgroundResource(R.drawable.m2dia_chat_background);
        chatEditView.setVisibility(View.VISIBLE);
        recyclerChatView.setVisibility(View.VISIBLE);

        recyclerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerChatView.setPadding(0, listTopPadding, 0, listBottomPadding);
        recyclerChatView.setLayoutParams(recyclerLayoutParams);
        miniTextLayoutParams.addRule(RelativeLayout.BELOW, R.id.chat_recyclerview_list);
        chatNewCount = 0;
        scrollBottom();
    }

    /**
     * Settings take priority and freeze the chat layout. Otherwise the active button picks full
     * chat, and the compact layout falls back to mini or default by isMiniMode.
     */
    private void toggleActiveChat() {
        if (settingBtn.isSelected())
            return;

        if (activeBtn.isSelected()) {
            onFullChat();
        } else if (isMiniMode) {
            onMiniChat();
        } else {
            onDefaultChat();
        }
    }

    /**
     * Pins the panel at the origin, blocks dragging and hides all chat parts behind a newly
     * created settings view.
     */
    private void openSetting() {
        moveEventUtil.setBlockedTouch(true);

        mainView.setBackground(null);
        settingBtn.setSelected(true);

        moveEventUtil.moveToPosition(0, 0);
        recyclerChatView.setVisibility(View.GONE);
        chatEditView.setVisibility(View.GONE);
        chatMiniText.setVisibility(View.GONE);

        settingViewGroup.setVisibility(View.VISIBLE);
        // A new settings view is built on each opening; closeSetting discards it with
        // removeAllViews.
        settingViewGroup.addView(new BroadcasterSettingView(broadcasterView, settingViewGroup));
        chatTopMenu.setBackgroundResource(R.drawable.m2dia_camera_top_background);
    }

    private void closeSetting() {
        settingBtn.setSelected(false);
        settingViewGroup.removeAllViews();
        settingViewGroup.setVisibility(View.GONE);
        chatTopMenu.setBackgroundResource(R.drawable.m2dia_menu_background);
        // Restores whichever chat layout the active button and isMiniMode call for.
        toggleActiveChat();
    }

    private void updateMiniText() {
        // Only mini mode shows the count; the other layouts use the label as a close action.
        if (!isMiniMode) return;

        // Counts over the cap are clamped. For example, 150 unread renders the count string with
        // 99 and then appends a plus sign; 7 renders with 7.
        String result = chatNewCount > MAX_NEW_MESSAGE_COUNT ? String.format(getActivity().getString(R.string.m2dia_chat_new_count), MAX_NEW_MESSAGE_COUNT) + "+" : String.format(getActivity().getString(R.string.m2dia_chat_new_count), chatNewCount);
        chatMiniText.setText(result);
        chatMiniText.setTextColor(Color.WHITE);
    }

    @Override
    public void updateStreaming(EventStreaming eventStreaming) {
        if (eventStreaming.type != null) {
            // A forced quit closes the view at once, before the status info is read.
            if (eventStreaming.type.equalsIgnoreCase("STREAM_STREAMING_FORCE_QUIT")) {
                broadcasterView.onClose();
                return;
            }
        }

        String streamStatus = eventStreaming.streamRoomUpdateStatusInfo.streamStatus;

        try {
            // Watcher count updates are best effort; a missing status object is swallowed here.
            // streamStatus was already read above without such a guard.
            userCount.setText(IUUtil.convertCount(eventStreaming.streamRoomUpdateStatusInfo.watchingCount));
            userCount.invalidate();
        } catch (Exception e) {
        }

        if (streamStatus.equalsIgnoreCase("PAUSE")) {
            liveTitle.setText("Pause");
            liveTitle.setTextColor(Color.parseColor("#e4e4e4"));
            // Unselecting the stop button makes its dialog offer resume instead of pause.
            stopBtn.setSelected(false);
        } else if (streamStatus.equalsIgnoreCase("ON_AIR")) {
            liveTitle.setText("LIVE");
            liveTitle.setTextColor(Color.parseColor("#ff0859"));
            stopBtn.setSelected(true);
        } else if (streamStatus.equalsIgnoreCase("OFF_AIR")) {
            // The broadcast ending on the server closes this view just as the stop dialog's exit
            // button does.
            broadcasterView.onClose();
        }
    }

    @Override
    public void onSendMessage(LiveChatData chatData) {
        try {
            //auto scrolling
            isUserScrolled = recyclerChatView.canScrollVertically(1);

            // Adding the row itself does not scroll here; the list scrolls down only through
            // scrollBottom, which the adapter's onScrollBottom callback reaches.
            chatListAdapter.addLast(chatData);

            //new chat
            if (isMiniMode && !activeBtn.isSelected()) {
                chatNewCount++;
                updateMiniText();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Delayed by 300 ms so the list has laid out newly added rows before scrolling. The target is
     * the item count, one past the last index.
     */
    private void scrollBottom() {
        if (isUserScrolled) return;

        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerChatView != null && chatListAdapter != null) {
                        recyclerChatView.smoothScrollToPosition(chatListAdapter.getItemCount());
                    }
                }
            }, 300);
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(CommunityLiveError error) {
        try {
            ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
        } catch (Exception ex) {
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
     * Stops the clock, unregisters chat notifications if open() ran, and removes the editor and
     * menu views.
     */
    public void close() {
        if (handler != null)
            handler.removeCallbacks(runnable);

        if (presenter != null)
            this.presenter.removeChatNotification();

        onCloseEditor();
    }

    @Override
    public void updateRoom(StreamRoomInfo roomInfo) {

    }

    /**
     * Must be called once after construction. Clicks on the mini label, settings and active
     * buttons rely on moveEventUtil, and the editor and menu views are created only here.
     */
    public BroadcasterChatView open(MoveEventUtil moveEventUtil, StreamRoomInfo roomInfo) {
        this.moveEventUtil = moveEventUtil;

        View.OnTouchListener onTouchListener = moveEventUtil.getOnTouchListener();

        // Only these four top controls get the drag listener, so the panel can be moved by
        // dragging them.
        chatTopTime.setOnTouchListener(onTouchListener);
        stopBtn.setOnTouchListener(onTouchListener);
        activeBtn.setOnTouchListener(onTouchListener);
        settingBtn.setOnTouchListener(onTouchListener);

        // Dragging starts blocked; the default and mini layouts unblock it once chosen, and the
        // full layout blocks it again.
        this.moveEventUtil.setBlockedTouch(true);

        // The presenter and the editor and menu views share one presenter, so sends and menu
        // actions come back through this view's callbacks.
        this.presenter = new ChatPresenter(this, roomInfo);
        this.presenter.addChatNotification();
        this.liveChatEditorView = new LiveChatEditorView(getContext(), presenter);
        this.verticalMenuListView = new VerticalMenuListView(getContext(), presenter);

        // With the active button off and isMiniMode false, the first layout is always the default
        // list.
        toggleActiveChat();

        return this;
    }

    //여기부터 컨텐츠 시작
    private void openChatEditor(StreamRoomUserInfo whisperRoomUserInfo, String text) {
        // The whisper target is stored even when the editor is not created yet, so a later opening
        // still addresses the same user.
        this.whisperRoomUserInfo = whisperRoomUserInfo;

        if (liveChatEditorView == null) return;
        addViewFromContent(liveChatEditorView);
        liveChatEditorView.setText(this.whisperRoomUserInfo, text);
        liveChatEditorView.showKeyboard();
    }


    private void openEmoticonEditor() {
        if (liveChatEditorView == null) return;
        // Reuses the chat editor with empty text, then opens the emoticon window on top of it.
        openChatEditor(whisperRoomUserInfo, null);
        liveChatEditorView.showEmoticonWindow();
    }

    private void openMenuList(String gameUserId, String content) {
        if (verticalMenuListView == null) return;
        verticalMenuListView.open(VerticalMenuListView.MenuType.BroadcasterChatItemClick, gameUserId, content);
    }

    private void closeMenuList() {
        if ((verticalMenuListView != null) && (broadcasterView != null)) {
            verticalMenuListView.pop();
            removeViewFromContent(verticalMenuListView);
        }
    }

    /*
     *	Chat Editor Contract : View
     */
    @Override
    public void onShowMessage(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void onWhisper(StreamRoomUserInfo whisperRoomUserInfo) {
        // Any open settings view is dismissed first so the editor is not covered; closeSetting is
        // harmless when settings were not open.
        closeSetting();
        openChatEditor(whisperRoomUserInfo, null);
    }

    @Override
    public void updateChatDataAfterTextChanged(String whisperText, String message) {
        // Whitespace-only input counts as empty, so the send button stays hidden.
        if (message != null)
            message = message.trim();

        toggleEditorButton(message != null && message.length() > 0);

        CharSequence sentText;

        if (whisperText != null) {
            // Without a target or its theme color there is no way to color the header, so the
            // input bar is left unchanged.
            if (whisperRoomUserInfo == null || whisperRoomUserInfo.userThemeColor == null)
                return;
            // Joins the header and message with a space and colors only the header. For example,
            // header "@abc" and message "hi" give "@abc hi" with the span covering characters 0 to
            // 4.
            sentText = whisperText + " ";
            if (message != null) {
                sentText = sentText + message;
            }
            Spannable spannableBuilder = new SpannableStringBuilder(sentText);
            // header 색 변경합니다.
            int endIndex = whisperText.length();
            spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(whisperRoomUserInfo.userThemeColor)), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sentText = spannableBuilder;
        }else {
            // No header means the user deleted it, so the message goes back to the whole room.
            whisperRoomUserInfo = null;
            sentText = message;
        }

        chatEditText.setText(sentText);
    }

    private void toggleEditorButton(boolean validTyping) {
        if (validTyping) {
            sendBtn.setVisibility(View.VISIBLE);
            emoticonBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.GONE);
            emoticonBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sendChatDataResponse(ResponseSendMessage response, CommunityLiveError error) {
        try {
            if (response != null) {
                // On success the input and whisper target are cleared and the bar switches back to
                // the emoticon button.
                if (response.isSucceed()) {
                    toggleEditorButton(false);
                    chatEditText.setText("");
                    whisperRoomUserInfo = null;
                }

                if (response.viewMessage != null) {
                    if (response.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        ToastUtils.showToast(getActivity(), response.viewMessage.message);
                        // A server toast replaces the generic error toast, so that one is skipped.
                        return;
                    }
                }
            }

            if (error != null) {
                ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCloseEditor() {
        // Closes both the chat editor and the user action menu, leaving only the overlay.
        removeViewFromContent(liveChatEditorView);
        closeMenuList();
    }

    /**
     * Deport, ban and room-close events cause no change in this view.
     */
    @Override
    public void onDeportRoom(EventDeportRoom event) {
    }

    @Override
    public void onBan(EventBanChat event) {
    }

    @Override
    public void onCloseRoom() {
    }

    @Override
    public void onHide() {

    }
}
