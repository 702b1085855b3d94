/*
 * Drives the chat panel of a live room by turning screen actions into requests on the shared
 * socket client returned by LimeSocketClient.get(). It routes their responses, and the socket's
 * push notifications, back to the view. The room info given at construction supplies the roomId
 * for every request. Requests other than reporting are skipped when that info or the view is null.
 * Notifications arrive only while the presenter is registered through addChatNotification, until
 * removeChatNotification. Most responses follow one rule: a TOAST view message is shown, otherwise
 * a non-null error is reported.
 */
package com.sybenex.sdk.community.ui.live.broadcast;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.live.api.response.ResponseBanChat;
import com.sybenex.sdk.community.live.api.response.ResponseDeportRoom;
import com.sybenex.sdk.community.live.api.response.ResponseHideUser;
import com.sybenex.sdk.community.live.api.response.ResponseReportRoom;
import com.sybenex.sdk.community.live.api.response.ResponseReportUser;
import com.sybenex.sdk.community.live.api.response.ResponseSendMessage;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventCloseRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventGuildStatus;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUpdateRoomInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserEnter;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserLeave;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.NotificationSendMessage;
import com.sybenex.sdk.community.ui.live.model.LiveChatData;

public class ChatPresenter implements ChatContract.Presenter, LimeSocketClient.NotificationListener {

    /**
     * view receives every callback, and roomInfo supplies the roomId for all outgoing requests and
     * is what getRoomInfo returns.
     */
    ChatContract.View view;
    StreamRoomInfo roomInfo;

    /**
     * Neither argument is checked here; a null roomInfo turns the request methods into no-ops
     * rather than failing at construction.
     */
    public ChatPresenter(ChatContract.View view, StreamRoomInfo roomInfo) {
        this.view = view;
        this.roomInfo = roomInfo;
    }

    /**
     * Subscribe to notifications from the socket client.
     */
    // SDK가 보내는 이벤트 담당
    @Override
    public void addChatNotification() {
        // Registers this presenter as a notification listener, so the onX notification methods
        // further down start being called by the client.
        LimeSocketClient.get().addNotificationListener(this);
    }

    @Override
    public void removeChatNotification() {
        LimeSocketClient.get().removeNotificationListener(this);
    }

    /**
     * Only relays the editor text to the view; nothing is sent to the server.
     */
    @Override
    public void sendChatDataAfterTextChanged(String whisperText, String message) {
        if (null != view) {
            view.updateChatDataAfterTextChanged(whisperText, message);
        }
    }

    @Override
    public void closeEditor() {
        if (null != view) {
            view.onCloseEditor();
        }
    }

    @Override
    public void sendChatMessage(String message, String toUserId) {
        if(null != this.roomInfo && null != this.view) {
            // The message type follows from the recipient: toUserId null gives NORMAL, while a
            // recipient id such as "u1" gives WHISPER addressed to that user.
            String msgType = null == toUserId ? "NORMAL" : "WHISPER";
            LimeSocketClient.get().sendMessage(this.roomInfo.roomId, toUserId, "PUBLISH", msgType, message, null, null, new MediaApiManager.RequestCallback<ResponseSendMessage>() {
                @Override
                public void onResponse(ResponseSendMessage responseSendMessage, CommunityLiveError error) {
                    // Response and error go to the view as received; the view decides how to
                    // present success or failure.
                    view.sendChatDataResponse(responseSendMessage, error);
                }
            });
        }
    }

    @Override
    public void sendChatSticker(Sticker sticker, String toUserId) {
        if(null != this.roomInfo && null != this.view) {
            // Same NORMAL/WHISPER choice as for text messages.
            String msgType = null == toUserId ? "NORMAL" : "WHISPER";
            LimeSocketClient.get().sendSticker(this.roomInfo.roomId, toUserId, msgType, sticker, new MediaApiManager.RequestCallback<ResponseSendMessage>() {
                @Override
                public void onResponse(ResponseSendMessage responseSendMessage, CommunityLiveError error) {
                    view.sendChatDataResponse(responseSendMessage, error);
                }
            });
        }
    }

    @Override
    public void deportRoom(String userNo, boolean isDeport) {
        if(null != this.roomInfo && null != this.view) {
            LimeSocketClient.get().deportRoom(this.roomInfo.roomId, userNo, isDeport, new MediaApiManager.RequestCallback<ResponseDeportRoom>() {
                @Override
                public void onResponse(ResponseDeportRoom res, CommunityLiveError error) {
                    // A TOAST view message takes priority, and the error is then not reported. Any
                    // other message type, or no message, falls through to showing the error when
                    // it is non-null. Exceptions, such as one from a view message whose type is
                    // null, are caught and discarded, so nothing is shown.
                    try {
                        if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(res.viewMessage.message);
                        } else {
                            if (null != error) {
                                view.onError(error);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void banChat(String userNo, boolean isBan) {
        if(null != this.roomInfo && null != this.view) {
            // The response is handled exactly like deportRoom's: toast first, otherwise the error
            // if present.
            LimeSocketClient.get().banChat(this.roomInfo.roomId, userNo, isBan, new MediaApiManager.RequestCallback<ResponseBanChat>() {
                @Override
                public void onResponse(ResponseBanChat res, CommunityLiveError error) {
                    try {
                        if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(res.viewMessage.message);
                        } else {
                            if (null != error) {
                                view.onError(error);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public StreamRoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public void hideChat(String chatId, String userNo, boolean hiding) {
        if (null != this.roomInfo && null != this.view) {
            // The request is keyed by roomId and userNo, with hiding forwarded unchanged.
            LimeSocketClient.get().hideUser(this.roomInfo.roomId, userNo, hiding, new MediaApiManager.RequestCallback<ResponseHideUser>() {
                @Override
                public void onResponse(ResponseHideUser res, CommunityLiveError error) {
                    try {
                        // Success is acted on separately from the message. onHide fires on
                        // success, and then the TOAST-or-error rule still runs, so a successful
                        // hide that carries a TOAST produces both onHide and the toast.
                        if (res != null) {
                            if (res.isSucceed()) {
                                view.onHide();
                            }
                            if (null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                                view.onShowMessage(res.viewMessage.message);
                            } else {
                                if (null != error) {
                                    view.onError(error);
                                }
                            }
                        } else {
                            // With no response at all, only the error, if any, is reported.
                            if (null != error) {
                                view.onError(error);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    // 귓속말
    @Override
    public void whisper(StreamRoomUserInfo user) {
        // Only forwards the chosen user to the view; no request is sent here.
        if (null != view) {
            view.onWhisper(user);
        }
    }

    @Override
    public void reportUser(String targetUserNo, Integer type, String etcReason) {
        // Without a room there is no roomId to report against, so nothing is sent.
        if (null == this.roomInfo) {
            return;
        }
        // targetUserNo, type and etcReason are forwarded unchanged, and the response uses the same
        // TOAST-or-error handling as deportRoom.
        LimeSocketClient.get().reportUser(this.roomInfo.roomId, targetUserNo, type, etcReason, new MediaApiManager.RequestCallback<ResponseReportUser>() {
            @Override
            public void onResponse(ResponseReportUser res, CommunityLiveError error) {
                try {
                    if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        view.onShowMessage(res.viewMessage.message);
                    } else {
                        if (null != error) {
                            view.onError(error);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override

    public void reportRoom(String type, Integer reportType, String etcReason) {
        if (null == this.roomInfo) {
            return;
        }
        // Argument order: the String type comes before the Integer reportType, and both are passed
        // straight to the client after roomId.
        LimeSocketClient.get().reportRoom(this.roomInfo.roomId, type, reportType, etcReason, new MediaApiManager.RequestCallback<ResponseReportRoom>() {
            @Override
            public void onResponse(ResponseReportRoom res, CommunityLiveError error) {
                try {
                    if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        view.onShowMessage(res.viewMessage.message);
                    } else {
                        if (null != error) {
                            view.onError(error);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Socket notification callbacks, called by the client while this presenter is registered as a
     * listener.
     */
    @Override
    public void onSendMessage(NotificationSendMessage notification) {
        if (null != view) {
            // Each incoming message is wrapped into a LiveChatData, the model the view receives.
            view.onSendMessage(new LiveChatData(notification));
        }
    }

    @Override
    public void onCloseRoom(EventCloseRoom eventCloseRoom) {
        view.onCloseRoom();
    }

    @Override
    public void onStreaming(EventStreaming eventStreaming) {
        if (null != view) {
            view.updateStreaming(eventStreaming);
        }
    }

    @Override
    public void onBanChat(EventBanChat eventBanChat) {
        if (null != view) {
            view.onBan(eventBanChat);
        }
    }

    @Override
    public void onDeportRoom(EventDeportRoom eventDeportRoom) {
        if (null != view) {
            view.onDeportRoom(eventDeportRoom);
        }
    }

    @Override
    public void onGuildStatus(EventGuildStatus event) {

    }

    @Override
    public void onError(CommunityLiveError error) {
    }

    /**
     * Pushes the event's room info to the view. The presenter's own roomInfo field is not
     * replaced, so getRoomInfo and request roomIds keep the constructor value.
     */
    public void onUpdateRoomInfo(EventUpdateRoomInfo event) {
        if (null != view) {
            view.updateRoom(event.streamRoomInfo);
        }
    }

    public void onUserEnter(EventUserEnter event) {
    }

    public void onUserLeave(EventUserLeave event) {
    }

}
