/*
 * Defines the contract between the chat presenter and the chat screen of a live broadcast room.
 * The view forwards user actions to the presenter, such as sending text or stickers, moderating or
 * reporting users and starting a whisper. The presenter pushes request results and incoming room
 * events back through the view's callbacks. The View is bound to this Presenter type through
 * BaseView.
 */
package com.sybenex.sdk.community.ui.live.broadcast;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.live.api.response.ResponseSendMessage;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.ui.live.BasePresenter;
import com.sybenex.sdk.community.ui.live.BaseView;
import com.sybenex.sdk.community.ui.live.model.LiveChatData;

public interface ChatContract {
    /**
     * Actions the chat screen asks for. In ChatPresenter, a null toUserId on the send methods
     * means a room-wide NORMAL message and a non-null one means a WHISPER.
     */
    interface Presenter extends BasePresenter {
        void sendChatDataAfterTextChanged(String whisperText, String message);

        void closeEditor();

        void sendChatMessage(String message, String toUserId);

        void sendChatSticker(Sticker sticker, String toUserId);

        void deportRoom(String userNo, boolean isDeport);

        void banChat(String userNo, boolean isBan);

        void hideChat(String chatId, String userNo, boolean isHide);

        void reportUser(String targetUserNo, Integer type, String etcReason);

        void reportRoom(String type, Integer reportType, String etcReason);

        void whisper(StreamRoomUserInfo user);

        StreamRoomInfo getRoomInfo();

        /**
         * These two are meant to be paired: add starts delivery of socket notifications to the
         * presenter and remove stops it.
         */
        void addChatNotification();
        void removeChatNotification();
    }

    /**
     * Callbacks fired by the presenter, either in reply to its own requests or when socket
     * notifications arrive.
     */
    interface View<T> extends BaseView<Presenter> {

        void onSendMessage(LiveChatData chatData);

        void onWhisper(StreamRoomUserInfo user);

        void onBan(EventBanChat eventBanChat);

        void onDeportRoom(EventDeportRoom eventDeportRoom);

        void onHide();

        void onCloseRoom();

        void updateStreaming(EventStreaming eventStreaming);

        void updateRoom(StreamRoomInfo roomInfo);

        /**
         * Receives the raw response and error from both text and sticker sends, which
         * ChatPresenter passes through unchanged.
         */
        void sendChatDataResponse(ResponseSendMessage responseSendMessage, CommunityLiveError communityLiveError);

        void updateChatDataAfterTextChanged(String whisperText, String message);

        void onCloseEditor();
    }

}
