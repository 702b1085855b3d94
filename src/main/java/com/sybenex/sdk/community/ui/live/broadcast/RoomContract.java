/*
 * Pairs the live room's presenter, which takes room and media commands by room id, with the view
 * it answers through callbacks such as onJoinRoom, onStartStream and onVideoCreated.
 */
package com.sybenex.sdk.community.ui.live.broadcast;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.ui.live.BasePresenter;
import com.sybenex.sdk.community.ui.live.BaseView;

/**
 * Presenter and view of a live room, for the broadcaster and the spectator. RoomPresenter
 * implements the presenter side.
 */
public interface RoomContract {
    interface Presenter extends BasePresenter {
        void mediaRoomStop();

        void createRoom(String roomName, String hostChat);

        void joinRoom(String roomId);

        void leaveRoom(String roomId);

        void watchStream(String roomId);

        void startStream(String roomId, boolean enabledMic);

        void closeRoom(String roomId);

        void updateRoom(StreamRoomInfo roomInfo);

        void pause(String roomId);

        void setEnableMic(boolean enable);

        void setEnableSpeaker(boolean enable);
    }

    interface View extends BaseView<Presenter> {
        void onErrorMessage(String message);

        void onJoinRoom(StreamRoomInfo roomInfo, StreamRoomUserInfo roomUserInfo);

        void onStartStream();

        void onWatchStream();

        void onCloseRoom();

        /**
         * Receives an Android view that shows a video; the type is written out in full because
         * View here names the contract's own interface.
         */
        void onVideoCreated(android.view.View view);

        /**
         * A video is removed by the id of the user it belongs to.
         */
        void onVideoDestroyed(String userId);
    }
}
