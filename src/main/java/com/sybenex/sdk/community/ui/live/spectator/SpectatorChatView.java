/*
 * Runs the spectator's chat panel: it lists incoming messages in a RecyclerView, lets the viewer
 * type, whisper or pick emoticons through a LiveChatEditorView, and reacts to room events that a
 * ChatPresenter delivers through ChatContract.View callbacks. init binds the child views and must
 * come before open, which sets the list's layout manager and adapter and creates the presenter,
 * editor and menu views that clicks and callbacks rely on. The hidden-user list, fetched on open
 * and on onHide, filters messages in onSendMessage. close undoes open: it closes the editor and
 * menus, removes the chat notification, clears the presenter and removes the view.
 */
package com.sybenex.sdk.community.ui.live.spectator;

import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.ResponseGetHideUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomUserInfo;
import com.sybenex.sdk.community.live.api.response.ResponseSendMessage;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.adapter.ChatListAdapter;
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.broadcast.ChatPresenter;
import com.sybenex.sdk.community.ui.live.common.HorizontalMenuListView;
import com.sybenex.sdk.community.ui.live.common.LiveChatEditorView;
import com.sybenex.sdk.community.ui.live.common.VerticalMenuListView;
import com.sybenex.sdk.community.ui.live.model.LiveChatData;
import com.sybenex.sdk.community.ui.live.spectatorsetting.SpectatorUserList;
import com.sybenex.sdk.community.utils.ToastUtils;

import java.util.List;

public class SpectatorChatView extends LView implements View.OnClickListener, ChatContract.View {
    private StreamRoomUserInfo roomUserInfo;
    private ChatContract.Presenter presenter;
    private LiveChatEditorView liveChatEditorView;
    private HorizontalMenuListView horizontalMenuListView;
    private VerticalMenuListView verticalMenuListView;
    private RecyclerView recyclerChatView;
    private ChatListAdapter chatListAdapter;
    private ImageView emoticonBtn, sendBtn;
    private TextView chatEditText;
    /**
     * Set when a message arrives, to true when the list can still scroll down, that is when the
     * viewer is not at the bottom; scrollBottom then skips auto-scrolling.
     */
    private boolean isUserScrolled = false;
    /**
     * Bound to the looper of the thread that constructs the view; it runs the delayed scroll
     * requests.
     */
    private Handler handler;

    public SpectatorView spectatorView;

    /**
     * The parent SpectatorView supplies the context and handles room-level actions such as
     * closing, exiting and title or status updates.
     */
    public SpectatorChatView(SpectatorView spectatorView) {
        super(spectatorView.getContext());
        this.spectatorView = spectatorView;
        this.handler = new Handler();
    }

    /**
     * Users whose messages onSendMessage drops; null until the first successful getHideUserList
     * response.
     */
    private List<StreamRoomUserInfo> hideUserList;
    /**
     * On a null response the progress overlay is still closed and the previous list is kept
     * unchanged.
     */
    private void getHideUserList(String roomId) {
        onOpenProgress();
        LimeSocketClient.get().getHideUserList(roomId, null, null, new MediaApiManager.RequestCallback<ResponseGetHideUserList>() {
            @Override
            public void onResponse(ResponseGetHideUserList response, CommunityLiveError error) {
                onCloseProgress();
                if (response == null) {
                    return;
                }

                hideUserList = response.streamRoomUserInfoList;
            }
        });
    }

    /**
     * Fetches fresh info for this viewer in the current room, then opens the horizontal menu with
     * it; needs presenter and roomUserInfo, which open sets.
     */
    private void getRoomUserInfo() {
        openOverlayProgress();
        LimeSocketClient.get().getRoomUserInfo(presenter.getRoomInfo().roomId, roomUserInfo.gameUserId, new MediaApiManager.RequestCallback<ResponseGetRoomUserInfo>() {
            @Override
            public void onResponse(ResponseGetRoomUserInfo response, CommunityLiveError error) {
                closeOverlayProgress();
                if (response == null) {
                    return;
                }

                onRoomUserInfo(response.streamRoomUserInfo);
            }
        });
    }

    /**
     * Clears the input in both cases and switches the hint between the enter-message and
     * chat-disabled strings; the send button is left as it is.
     */
    private void isEditorEnable(boolean isenable) {
        chatEditText.setClickable(isenable);
        chatEditText.setText("");
        emoticonBtn.setEnabled(isenable);

        if (isenable) {
            chatEditText.setHint(R.string.m2dia_chat_enter_message);
        } else {
            chatEditText.setHint(R.string.m2dia_chat_disable);
        }
    }

    /**
     * The fresh copy replaces the cached viewer info, so later ban and deport checks compare
     * against it.
     */
    private void onRoomUserInfo(StreamRoomUserInfo info) {
        roomUserInfo = info;
        horizontalMenuListView.stack(this, roomUserInfo);
    }

    /**
     * Target of a whisper in progress; null means an ordinary message. It is cleared after a
     * successful send or when the editor reports no whisper prefix.
     */
    private StreamRoomUserInfo whisperRoomUserInfo;
    private void openChatEditor(StreamRoomUserInfo targetRoomUserInfo, String text) {
        whisperRoomUserInfo = targetRoomUserInfo;

        // The target is stored before this check, so it is kept even when the editor does not
        // exist yet.
        if (liveChatEditorView == null) return;
        addViewFromContent(liveChatEditorView);
        liveChatEditorView.setText(whisperRoomUserInfo, text);
        liveChatEditorView.showKeyboard();
    }

	@Override
	public void onClick(View view) {
		// Before open has run these views are null, and every click is ignored.
		if (horizontalMenuListView == null || liveChatEditorView == null) return;

		int id = view.getId();
		if (id == R.id.spectator_chat_more) {
			getRoomUserInfo();
		} else if (id == R.id.chat_edit_txt) {
			openChatEditor(whisperRoomUserInfo, chatEditText.getText().toString());
		} else if (id == R.id.send_btn) {
			// The input is not cleared here; sendChatDataResponse clears it only on success, while
			// the buttons switch back to the emoticon state at once.
			liveChatEditorView.sendMessage(chatEditText.getText().toString());
			toggleEditorButton(false);
		} else if (id == R.id.emoticon_btn) {
			// openEmoticonEditor opens the editor with null text, so any typed text is put back
			// afterwards.
			openEmoticonEditor();
			String text = chatEditText.getText().toString();
			if (text.length() > 0) {
				liveChatEditorView.setText(whisperRoomUserInfo, text);
			}
		}
	}

	@Override
	public void onCloseEditor() {
		removeViewFromContent(liveChatEditorView);
		spectatorView.closeMenuList();
	}

	/**
	 * Closes only the top-most overlay, judged by the last child added, and returns true when it
	 * closed one; returns false when nothing it handles is on top.
	 */
	public boolean onCloseMenus() {
		int childCount = getChildCount();
		if (childCount > 0 && horizontalMenuListView != null) {
			View topMostChild = getChildAt(childCount - 1);
			if (topMostChild instanceof VerticalMenuListView) {
				verticalMenuListView.close();
				horizontalMenuListView.closeMenuList();
				return true;
			} else if(topMostChild instanceof HorizontalMenuListView) {
				horizontalMenuListView.close();
				return true;
			} else if(topMostChild instanceof SpectatorUserList) {
				horizontalMenuListView.closeUserList();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onCloseProgress() {
		closeOverlayProgress();
	}

	@Override
	public void onCloseRoom() {
		spectatorView.onCloseRoom();
	}

	@Override
	public void onDeportRoom(EventDeportRoom eventDeportRoom) {
		if (eventDeportRoom == null) return;

		// Acts only when the deport names this viewer and the type is STREAM_ROOM_DEPORT; a
		// failing toast is ignored so the exit still runs.
		if (roomUserInfo != null
			&& roomUserInfo.gameUserId.equals(eventDeportRoom.streamRoomUserInfo.gameUserId)
				&& eventDeportRoom.type.equals("STREAM_ROOM_DEPORT")) {
			try {
				ToastUtils.showToast(getContext(), eventDeportRoom.viewMessage.message);
			} catch (Exception e) {
				// ignore
			}

			spectatorView.exitWithAnimation();
		}
	}

	@Override
	public void onError(CommunityLiveError error) {
		try {
			// Fills the error text into the generic error string; any exception, such as from a
			// null error, is swallowed.
			ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
		} catch (Exception ignore) {}
	}

	@Override
	public void onHide() {
		getHideUserList(presenter.getRoomInfo().roomId);
	}

	@Override
	public void onBan(EventBanChat eventBanChat) {
		if (roomUserInfo != null
			&& roomUserInfo.gameUserId.equals(eventBanChat.streamRoomUserInfo.gameUserId)) {
			// Disables the editor for a STREAM_ROOM_BAN aimed at this viewer and enables it for
			// any other type aimed at this viewer.
			isEditorEnable(!eventBanChat.type.equals("STREAM_ROOM_BAN"));
		}
	}

	@Override
	public void onOpenProgress() {
		openOverlayProgress();
	}

	@Override
	public void onSendMessage(final LiveChatData data) {
        try {
            // Read before the item is added, so it reflects where the viewer was scrolled when the
            // message arrived.
            isUserScrolled = recyclerChatView.canScrollVertically(1);

            // Messages from hidden users are dropped, with ids compared ignoring case; any
            // exception, such as a missing sender, also drops the message silently.
            if(hideUserList != null && hideUserList.size() > 0) {
                for (StreamRoomUserInfo userInfo : hideUserList) {
                    if(userInfo.gameUserId.equalsIgnoreCase(data.getGameUserInfo().gameUserId)) {
                        return;
                    }
                }
            }

            chatListAdapter.addLast(data);
        } catch(Exception ignore) {
        }

	}

	@Override
	public void onShowMessage(String message) {
		try {
			ToastUtils.showToast(getContext(), message);
		} catch (Exception e) {
			//ignore
		}
	}

	@Override
	public void onWhisper(StreamRoomUserInfo targetRoomUserInfo) {
		// Menus close first so the editor opens on top with the chosen target and no text.
		closeMenuList();
		openChatEditor(targetRoomUserInfo, null);
	}

	@Override
	public void sendChatDataResponse(ResponseSendMessage response, CommunityLiveError error) {
		// Success resets the input and whisper target; a TOAST view message returns early, so the
		// error toast below is not also shown.
		try {
			if (response != null) {
				if (response.isSucceed()) {
					chatEditText.setText("");
					whisperRoomUserInfo = null;
				}
				if (response.viewMessage != null && response.viewMessage.type.equalsIgnoreCase("TOAST")) {
					ToastUtils.showToast(getActivity(), response.viewMessage.message);
					return;
				}
			}

			if (error != null) {
				ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
			}
		} catch (Exception ignore) {}
	}

	@Override
	public void updateChatDataAfterTextChanged(String whisperText, String message) {
		// For example, " hi " trims to "hi" and shows the send button, while "   " trims to empty
		// and shows the emoticon button.
		if(message != null) {
			message = message.trim();
		}
		toggleEditorButton(message != null && message.length() > 0);

		CharSequence editorText = message;
		if (whisperText != null) {
			// With a whisper prefix but no target or theme colour, the text field is left
			// unchanged.
			if (whisperRoomUserInfo == null || whisperRoomUserInfo.userThemeColor == null) {
				return;
			} else {
				// For example, whisperText "To:A" and message "hi" give "To:A hi". The span 0..4
				// colours only the prefix. Color.parseColor throws on a malformed colour string.
				String text = whisperText + " ";
				if(message != null)
					text += message;
				SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
				editorText = spannableBuilder;
				// colour only the whisper target prefix
				spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(whisperRoomUserInfo.userThemeColor)), 0, whisperText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			// No prefix means the whisper was removed, so the target is dropped and the plain text
			// is shown.
			whisperRoomUserInfo = null;
		}

		chatEditText.setText(editorText);
	}

	@Override
	public void updateRoom(StreamRoomInfo room) {
		spectatorView.updateTitle(room.name);
	}

	@Override
	public void updateStreaming(EventStreaming streaming) {
		// A forced quit exits at once; otherwise the status update uses 0 seconds when
		// closeRemainSecond is null, and a failing count update is ignored.
		if (streaming.type != null && streaming.type.equalsIgnoreCase("STREAM_STREAMING_FORCE_QUIT")) {
			spectatorView.exitWithAnimation();
		} else if (streaming.streamRoomUpdateStatusInfo != null) {
			spectatorView.updateStreamStatus(streaming.streamRoomUpdateStatusInfo.streamStatus,
				streaming.streamRoomUpdateStatusInfo.closeRemainSecond == null ? 0 : streaming.streamRoomUpdateStatusInfo.closeRemainSecond.intValue());
			try {
				spectatorView.updateCount(streaming.streamRoomUpdateStatusInfo.watchingCount);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * The presenter is set to null after its notification is removed, so a later open creates a
	 * new presenter and registers again.
	 */
	public void close() {
		onCloseEditor();
		closeMenuList();
		if (recyclerChatView != null) recyclerChatView.removeAllViews();
		if (presenter != null) {
			presenter.removeChatNotification();
			presenter = null;
		}
		removeViewFromContent(this);
	}

	public void closeMenuList() {
		if (horizontalMenuListView != null) {
			horizontalMenuListView.pop();
			horizontalMenuListView.closeUserList();
		}
	}

	private void openEmoticonEditor() {
		if (liveChatEditorView == null) return;
		openChatEditor(whisperRoomUserInfo, null);
		liveChatEditorView.showEmoticonWindow();
	}

	private void openMenuList(String gameUserId, String text) {
		if (verticalMenuListView == null) return;
		verticalMenuListView.stack(this, VerticalMenuListView.MenuType.SpectatorChatItemClick, gameUserId, text);
	}

	/**
	 * Skipped when the viewer had scrolled up; otherwise a scroll to position getItemCount() is
	 * posted 300 ms later, and the runnable checks the list and adapter for null first.
	 */
	private void scrollBottom() {
		if (isUserScrolled) {
			return;
		}

		try {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (recyclerChatView != null && chatListAdapter != null) {
						recyclerChatView.smoothScrollToPosition(chatListAdapter.getItemCount());
					}
				}
			}, 300);
		} catch (Exception ignore) {}
	}

	/**
	 * Exactly one of the send and emoticon buttons is visible after this call.
	 */
	private void toggleEditorButton(boolean show) {
		if (show) {
			sendBtn.setVisibility(View.VISIBLE);
			emoticonBtn.setVisibility(View.GONE);
		} else {
			sendBtn.setVisibility(View.GONE);
			emoticonBtn.setVisibility(View.VISIBLE);
		}
	}

	public ChatContract.Presenter getPresenter() {
		return presenter;
	}

	@Override
	protected void init() {
		recyclerChatView = (RecyclerView)findViewById(R.id.chat_recyclerview_list);
		recyclerChatView.setItemAnimator(null);
		findViewById(R.id.spectator_chat_more).setOnClickListener(this);
		findViewById(R.id.chat_text_editor_view).setBackgroundResource(R.drawable.m2dia_spectator_edit_background);

		chatEditText = (TextView)findViewById(R.id.chat_edit_txt);
		chatEditText.setOnClickListener(this);

		emoticonBtn = (ImageView)findViewById(R.id.emoticon_btn);
		emoticonBtn.setOnClickListener(this);

		sendBtn = (ImageView)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	protected int layout() {
		return R.layout.m2dia_spectator_chat;
	}

	/**
	 * Can run again: an existing presenter is reused, but the hidden-user list is fetched again
	 * and the editor, menu views and adapter are created anew.
	 */
	public SpectatorChatView open(StreamRoomInfo roomInfo, StreamRoomUserInfo roomUserInfo) {
		this.roomUserInfo = roomUserInfo;
		if (presenter == null) {
			presenter = new ChatPresenter(this, roomInfo);
			presenter.addChatNotification();
		}
		getHideUserList(roomInfo.roomId);

		liveChatEditorView = new LiveChatEditorView(getContext(), this.presenter);
		verticalMenuListView = new VerticalMenuListView(getActivity(), this.presenter);


		recyclerChatView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Tapping another user's message opens the vertical menu with that user's id and text;
		// taps on the viewer's own messages or with missing sender data do nothing.
		chatListAdapter = new ChatListAdapter(0, new ChatListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(LiveChatData chatData) {
				try {
					String gameuserId = chatData.getGameUserInfo().gameUserId;
					if (!SpectatorChatView.this.roomUserInfo.gameUserId.equals(gameuserId)) {
						openMenuList(gameuserId, chatData.getContent());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onScrollBottom() {
				scrollBottom();
			}
		});
		chatListAdapter.setHasStableIds(true);
		recyclerChatView.setAdapter(chatListAdapter);
		toggleEditorButton(false);

		// A viewer already banned on entry starts with the editor disabled.
		if (this.roomUserInfo.banned) {
			isEditorEnable(false);
		}

		// Created last, so onClick and onCloseMenus, which check it for null, stay inert until
		// open has finished.
		horizontalMenuListView = new HorizontalMenuListView(getContext(), this.presenter);
		return this;
	}
}
