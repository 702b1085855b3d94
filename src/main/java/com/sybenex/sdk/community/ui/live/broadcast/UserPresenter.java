/*
 * Loads four user lists for a live stream room (banned, deported, hidden and all room users)
 * through the shared socket client and hands the results to the view. Each public method opens a
 * progress indicator, sends an asynchronous request with the room index and two null arguments,
 * and handles the reply in a callback. Every callback closes progress first, delivers the list
 * when the body reports success, shows a TOAST message and stops if one is present, and otherwise
 * reports any error.
 */
package com.sybenex.sdk.community.ui.live.broadcast;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.ResponseGetBannedUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetDeportedUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetHideUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomUserList;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;

public class UserPresenter implements UserContract.Presenter {

    /**
     * Set once by the constructor and read by every callback; a null view makes onOpenProgress
     * throw before any request is sent, since that call sits outside the try block.
     */
    UserContract.View view;

    public UserPresenter(UserContract.View view) {
        this.view = view;
    }

    @Override
    public void getBannedUserList(String streamingRoomIdx) {
        // Paired with onCloseProgress as the callback's first step, so the indicator closes
        // whether the reply carries a body, an error, both or neither.
        view.onOpenProgress();
        LimeSocketClient.get().getBannedUserList(streamingRoomIdx, null, null, new MediaApiManager.RequestCallback<ResponseGetBannedUserList>() {
            @Override
            public void onResponse(ResponseGetBannedUserList body, CommunityLiveError error) {
                view.onCloseProgress();
                try {
                    if (body != null) {
                        // Success and the toast check are independent, so a succeeded body
                        // carrying a TOAST message both delivers the list and shows the message.
                        if (body.isSucceed()) {
                            view.onBannedUserList(body.streamRoomUserInfoList);
                        }

                        // The type is matched ignoring case, so "toast" also counts; a null type
                        // throws inside the try and is swallowed, skipping the error report below.
                        if (body.viewMessage != null && body.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(body.viewMessage.message);
                            // Returning here means a toast takes the place of onError when the
                            // reply carries both.
                            return;
                        }
                    }

                    // Reached when the body is null or has no TOAST message; an error is still
                    // reported even after a successful list was delivered.
                    if (error != null) {
                        view.onError(error);
                    }
                } catch (Exception e) {
                    // failures while updating the view are ignored
                }
            }
        });
    }

    @Override
    public void getDeportedUserList(String streamingRoomIdx) {
        view.onOpenProgress();
        // Same callback flow as the banned list, delivering the deported users instead.
        LimeSocketClient.get().getDeportedUserList(streamingRoomIdx, null, null, new MediaApiManager.RequestCallback<ResponseGetDeportedUserList>() {
            @Override
            public void onResponse(ResponseGetDeportedUserList body, CommunityLiveError error) {
                view.onCloseProgress();
                try {
                    if (body != null) {
                        if (body.isSucceed()) {
                            view.onDeportedUserList(body.streamRoomUserInfoList);
                        }

                        // As with the banned list, a TOAST message suppresses any error report for
                        // this reply.
                        if (body.viewMessage != null && body.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(body.viewMessage.message);
                            return;
                        }
                    }

                    if (error != null) {
                        view.onError(error);
                    }
                } catch (Exception e) {
                    // failures while updating the view are ignored
                }
            }
        });
    }

    @Override
    public void getHideUserList(String streamingRoomIdx) {
        view.onOpenProgress();
        // Same callback flow as the banned list, delivering the hidden users.
        LimeSocketClient.get().getHideUserList(streamingRoomIdx, null, null, new MediaApiManager.RequestCallback<ResponseGetHideUserList>() {
            @Override
            public void onResponse(ResponseGetHideUserList body, CommunityLiveError error) {
                view.onCloseProgress();
                try {
                    if (body != null) {
                        if (body.isSucceed()) {
                            view.onHideUserList(body.streamRoomUserInfoList);
                        }

                        if (body.viewMessage != null && body.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(body.viewMessage.message);
                            return;
                        }
                    }

                    if (error != null) {
                        view.onError(error);
                    }
                } catch (Exception e) {
                    // failures while updating the view are ignored
                }
            }
        });
    }

    @Override
    public void getRoomUserList(String streamingRoomIdx) {
        view.onOpenProgress();
        // Same callback flow as the banned list, delivering every user in the room.
        LimeSocketClient.get().getRoomUserList(streamingRoomIdx, null, null, new MediaApiManager.RequestCallback<ResponseGetRoomUserList>() {
            @Override
            public void onResponse(ResponseGetRoomUserList body, CommunityLiveError error) {
                view.onCloseProgress();
                try {
                    if (body != null) {
                        if (body.isSucceed()) {
                            view.onRoomUserList(body.streamRoomUserInfoList);
                        }

                        // A TOAST message here also ends handling before the error check.
                        if (body.viewMessage != null && body.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            view.onShowMessage(body.viewMessage.message);
                            return;
                        }
                    }

                    if (error != null) {
                        view.onError(error);
                    }
                } catch (Exception e) {
                    // failures while updating the view are ignored
                }
            }
        });
    }
}
