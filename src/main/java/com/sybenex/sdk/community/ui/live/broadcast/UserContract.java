/*
 * The presenter asks for one of four user lists of a streaming room by its index string, and the
 * view gets each list back through the matching callback, so getBannedUserList is answered by
 * onBannedUserList.
 */
package com.sybenex.sdk.community.ui.live.broadcast;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.ui.live.BasePresenter;
import com.sybenex.sdk.community.ui.live.BaseView;

import java.util.List;

/**
 * Presenter and view of a room's user lists. UserPresenter implements the presenter side.
 */
public interface UserContract {
    interface Presenter extends BasePresenter {
        void getBannedUserList(String streamingRoomIdx);

        void getDeportedUserList(String streamingRoomIdx);

        void getHideUserList(String streamingRoomIdx);

        void getRoomUserList(String streamingRoomIdx);
    }

    /**
     * Errors and progress come through the BaseView callbacks, not through the list callbacks.
     */
    interface View extends BaseView<Presenter> {
        void onBannedUserList(List<StreamRoomUserInfo> users);

        void onDeportedUserList(List<StreamRoomUserInfo> users);

        void onHideUserList(List<StreamRoomUserInfo> users);

        void onRoomUserList(List<StreamRoomUserInfo> users);
    }
}
