/*
 * Runs the lifecycle of a live room for its screen: creating or joining, starting a broadcast or
 * watching one, updating, pausing, leaving and closing. Each step is a request on the shared
 * socket client whose callback reports back to the view. A successful start or watch response
 * carries a media signalling URL and auth key, from which a factory builds the single MediaRoom
 * this presenter holds. leaveRoom, closeRoom and pause stop that room before sending their
 * requests, while the mic and speaker toggles act on it and do nothing before one exists. Media
 * errors and remote video views reach the view through the two callback fields at the end.
 */
package com.sybenex.sdk.community.ui.live.broadcast;

import android.view.View;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.ResponseCloseRoom;
import com.sybenex.sdk.community.live.api.response.ResponseCreateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseJoinRoom;
import com.sybenex.sdk.community.live.api.response.ResponseLeaveRoom;
import com.sybenex.sdk.community.live.api.response.ResponsePauseStream;
import com.sybenex.sdk.community.live.api.response.ResponseStartStream;
import com.sybenex.sdk.community.live.api.response.ResponseStopStream;
import com.sybenex.sdk.community.live.api.response.ResponseUpdateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseWatchStream;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.live.media.MediaRoomFactory;
import com.sybenex.sdk.community.live.media.ScreenShareRoomFactory;
import com.sybenex.sdk.community.live.media.VideoWatchingRoomFactory;
import com.sybenex.sdk.community.live.media.room.MediaRoom;
import com.sybenex.sdk.community.live.media.room.VideoWatchingRoom;
import com.sybenex.sdk.community.utils.CLog;

public class RoomPresenter implements RoomContract.Presenter {
    /**
     * The active media session, null until a successful startStream or watchStream assigns it;
     * every use is null-checked for that reason.
     */
    private MediaRoom mediaRoom;

    RoomContract.View view;

    public RoomPresenter(RoomContract.View view) {
        this.view = view;
    }

    @Override
    public void mediaRoomStop() {
        try {
            CLog.d("RoomPresenter", "mediaRoomStop");
            // Stops without clearing the field, so mediaRoom still references the stopped room
            // afterwards; any exception from stop is discarded.
            if (this.mediaRoom != null) {
                this.mediaRoom.stop();
            }
        } catch (Exception e) {

        }
    }

    // 방생성
    @Override
    public void createRoom(String roomName, String hostChat) {
        if (view == null) {
            return;
        }
        LimeSocketClient.get().createRoom(roomName, hostChat, "", null, new MediaApiManager.RequestCallback<ResponseCreateRoom>() {
            @Override
            public void onResponse(ResponseCreateRoom res, CommunityLiveError error) {
                try {
                    // Create and join share this rule. Success calls onJoinRoom first, so a
                    // creator enters the room the same way a joiner does. Then a TOAST is shown as
                    // info on success or as an error message on failure, and a non-null error is
                    // reported only when there is no TOAST. Example: a failed create with a TOAST
                    // gives onErrorMessage only.
                    if (res != null) {
                        if (res.isSucceed()) {
                            view.onJoinRoom(res.streamRoomInfo, res.streamRoomUserInfo);
                        }
                        if (null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            if (res.isSucceed()) {
                                view.onShowMessage(res.viewMessage.message);
                            } else {
                                view.onErrorMessage(res.viewMessage.message);
                            }
                        } else {
                            if (null != error) {
                                view.onError(error);
                            }
                        }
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

    // 방참가
    @Override
    public void joinRoom(String roomId) {
        if (view == null) {
            return;
        }
        // Progress opens before the request and closes as the first step of the callback, before
        // any parsing, so it closes even if later handling throws.
        view.onOpenProgress();
        LimeSocketClient.get().joinRoom(roomId, "", new MediaApiManager.RequestCallback<ResponseJoinRoom>() {
            @Override
            public void onResponse(ResponseJoinRoom res, CommunityLiveError error) {
                view.onCloseProgress();

                try {
                    if (res != null) {
                        if (res.isSucceed()) {
                            view.onJoinRoom(res.streamRoomInfo, res.streamRoomUserInfo);
                        }
                        if (null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            if (res.isSucceed()) {
                                view.onShowMessage(res.viewMessage.message);
                            } else {
                                view.onErrorMessage(res.viewMessage.message);
                            }
                        } else {
                            if (null != error) {
                                view.onError(error);
                            }
                        }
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
    public void leaveRoom(String roomId) {
        // Local media is torn down and the remote-view callback detached before asking the server,
        // whatever the outcome of the leave request.
        mediaRoomStop();

        if(null != mediaRoom && mediaRoom instanceof VideoWatchingRoom) {
            ((VideoWatchingRoom)mediaRoom).removeRemoteViewCallback();
        }

        // The TOAST is split into info or error message by success, and a non-null error is
        // reported only when no TOAST arrived.
        LimeSocketClient.get().leaveRoom(roomId, new MediaApiManager.RequestCallback<ResponseLeaveRoom>() {
            @Override
            public void onResponse(ResponseLeaveRoom res, CommunityLiveError error) {
                try {
                    if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        if (res.isSucceed()) {
                            view.onShowMessage(res.viewMessage.message);
                        } else {
                            view.onErrorMessage(res.viewMessage.message);
                        }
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
    public void watchStream(String roomId) {
        if (view == null) {
            return;
        }
        view.onOpenProgress();
        LimeSocketClient.get().watchStream(roomId, new MediaApiManager.RequestCallback<ResponseWatchStream>() {
            @Override
            public void onResponse(ResponseWatchStream res, CommunityLiveError error) {
                // Progress closes and onWatchStream fires for every response, even a failed one,
                // before the result is examined.
                view.onCloseProgress();
                view.onWatchStream();

                try {
                    if (res != null) {
                        if (res.isSucceed()) {
                            // A successful response supplies the signalling websocket URL and auth
                            // key; one lacking mediaSignalServer throws here and is turned into an
                            // INVALID_RESPONSE error in the catch.
                            mediaRoom = MediaRoomFactory.create(new VideoWatchingRoomFactory(
                                    res.mediaSignalServer.webSocketUrl,
                                    res.authKey,
                                    mediaRoomCallback));
                            if (mediaRoom != null) {
                                ((VideoWatchingRoom) mediaRoom).setRemoteViewCallback(remoteViewCallback);
                                mediaRoom.start();
                            }
                        }
                        if (null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(res.viewMessage.message);
                        }
                    }
                    // Here the error is checked on its own rather than in an else branch, so a
                    // TOAST and an error can both be shown for one response.
                    if (null != error) {
                        view.onError(error);
                    }
                } catch (Exception e) {
                    CLog.d("RoomPresenter", "watchStream failed: " + e);
                    // Exceptions while reading the response or starting media become a
                    // MEDIA-domain INVALID_RESPONSE error carrying the roomId and the exception
                    // text.
                    view.onError(new CommunityLiveError(CommunityLiveError.Domain.MEDIA, roomId, CommunityLiveError.INVALID_RESPONSE, e.toString()));
                }
            }
        });
    }

    @Override
    public void startStream(String roomId, boolean enabledMic) {
        if (view == null) {
            return;
        }

        LimeSocketClient.get().startStream(roomId, new MediaApiManager.RequestCallback<ResponseStartStream>() {
            @Override
            public void onResponse(ResponseStartStream res, CommunityLiveError error) {
                try {
                    if (res != null) {
                        if (res.isSucceed()) {
                            // Broadcasting builds its session with ScreenShareRoomFactory, from
                            // the same URL and auth key fields that watching uses.
                            mediaRoom = MediaRoomFactory.create(new ScreenShareRoomFactory(
                                    res.mediaSignalServer.webSocketUrl,
                                    res.authKey,
                                    mediaRoomCallback));
                            if (mediaRoom != null) {
                                // Mic state is applied to the new room after start(), then the
                                // view is told the stream has started; if the factory returns
                                // null, neither happens.
                                mediaRoom.start();
                                setEnableMic(enabledMic);
                                view.onStartStream();
                            }
                        }
                        if (null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            if (res.isSucceed()) {
                                view.onShowMessage(res.viewMessage.message);
                            } else {
                                view.onErrorMessage(res.viewMessage.message);
                            }
                        } else {
                            if (null != error) {
                                view.onError(error);
                            }
                        }
                    } else {
                        if (null != error) {
                            view.onError(error);
                        }
                    }
                } catch (Exception e) {
                    CLog.d("RoomPresenter", "startStream failed: " + e);
                    view.onError(new CommunityLiveError(CommunityLiveError.Domain.MEDIA, roomId, CommunityLiveError.INVALID_RESPONSE, e.toString()));
                }
            }
        });
    }

    // 방닫기
    @Override
    public void closeRoom(String roomId) {
        // Local media stops before the view check, so it stops even when no view is attached.
        mediaRoomStop();

        if (view == null) {
            return;
        }

        // Two separate requests are sent back to back, stopStream and then closeRoom; the second
        // does not wait for the first's callback.
        LimeSocketClient.get().stopStream(roomId, new MediaApiManager.RequestCallback<ResponseStopStream>() {
            @Override
            public void onResponse(ResponseStopStream res, CommunityLiveError error) {
                try {
                    if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        if (res.isSucceed()) {
                            view.onShowMessage(res.viewMessage.message);
                        } else {
                            view.onErrorMessage(res.viewMessage.message);
                        }
                    } else {
                        if (null != error) {
                            view.onError(error);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        LimeSocketClient.get().closeRoom(roomId, new MediaApiManager.RequestCallback<ResponseCloseRoom>() {
            @Override
            public void onResponse(ResponseCloseRoom res, CommunityLiveError error) {
                // onCloseRoom runs for any response, including a failed one or an error, before
                // messages are handled.
                view.onCloseRoom();

                try {
                    if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        if (res.isSucceed()) {
                            view.onShowMessage(res.viewMessage.message);
                        } else {
                            view.onErrorMessage(res.viewMessage.message);
                        }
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
    public void updateRoom(StreamRoomInfo roomInfo) {
        // A null roomInfo or view sends nothing. Only roomId, name, type and description are taken
        // from the given info.
        if (null != roomInfo && null != view) {
            view.onOpenProgress();
            LimeSocketClient.get().updateRoom(roomInfo.roomId, roomInfo.name, roomInfo.type, roomInfo.description, new MediaApiManager.RequestCallback<ResponseUpdateRoom>() {
                @Override
                public void onResponse(ResponseUpdateRoom res, CommunityLiveError error) {
                    // Only a TOAST message reaches the view; an error without a TOAST is not
                    // reported.
                    view.onCloseProgress();

                    try {
                        if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(res.viewMessage.message);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public void pause(String roomId) {
        // The local media session stops before the view check and the pause request, and the field
        // keeps the stopped room.
        mediaRoomStop();

        if (view == null) {
            return;
        }

        LimeSocketClient.get().pauseStream(roomId, new MediaApiManager.RequestCallback<ResponsePauseStream>() {
            @Override
            public void onResponse(ResponsePauseStream res, CommunityLiveError error) {
                try {
                    if (res != null && null != res.viewMessage && res.viewMessage.type.equalsIgnoreCase("TOAST")) {
                        view.onShowMessage(res.viewMessage.message);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void setEnableMic(boolean enable) {
        // Does nothing until startStream or watchStream has built a media room, and exceptions
        // from the media layer are discarded.
        try {
            if (this.mediaRoom != null) {
                this.mediaRoom.setEnabledMic(enable);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setEnableSpeaker(boolean enable) {
        // Same guard as setEnableMic: no media room means no change, and exceptions are discarded.
        try {
            if (this.mediaRoom != null) {
                this.mediaRoom.setEnabledSpeaker(enable);
            }
        } catch (Exception e) {

        }

    }

    /*
     * Media Room
     */
    private MediaRoom.Callback mediaRoomCallback = new MediaRoom.Callback() {
        @Override
        public void onError(MediaRoom room, CommunityLiveError error) {
            CLog.d("RoomPresenter", "MediaRoomError");
            // Media errors are forwarded only when both the error and the view are non-null.
            if (error != null && null != view) {
                view.onError(error);
            }
        }

        @Override
        public void onStarted(MediaRoom room) {
            CLog.d("mediaRoomCallback start", "Start Broadcasting...");
        }

        @Override
        public void onStopped(MediaRoom room) {
            CLog.d("mediaRoomCallback stop", "Start Broadcasting...");
        }

    };
    /**
     * Relays remote video surfaces to the screen: a created View is handed over for display,
     * destruction is reported by userId, and disposeAll takes no action.
     */
    private VideoWatchingRoom.RemoteViewCallback remoteViewCallback = new VideoWatchingRoom.RemoteViewCallback() {
        @Override
        public void onCreated(final String userId, View view) {
            // RoomPresenter.this.view is needed because the parameter named view shadows the
            // presenter's field here.
            RoomPresenter.this.view.onVideoCreated(view);
        }

        @Override
        public void onDestroyed(String userId) {
            RoomPresenter.this.view.onVideoDestroyed(userId);
        }

        @Override
        public void disposeAll() {
        }
    };
}
