package com.sybenex.sdk.community.ui.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.LimeHttpClient;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseGetSubscriptionInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.utils.ToastUtils;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.WebSocketStateListener;

/**
 * A full-screen progress popup that gets the live socket connected and then continues into the
 * room check. The static field holds the current instance, so opening a new one closes the
 * previous one. It first requests subscription info and connects with it. If that request fails,
 * it hands off to the full login path and closes itself. Socket state events decide what happens
 * next: on open it runs LiveUI.checkUnClosedRoom with the saved roomId, and on error it shows a
 * toast and closes all live UI.
 */
public class ReconnectView extends FrameLayout {

    /**
     * The current instance. onOpen replaces it, and close clears it only when it is the same view.
     */
    private static ReconnectView reconnectView;

    private String roomId;
    private View overlayProgress;

    private static void onClose() {
        if (reconnectView != null) {
            reconnectView.close();
        }
    }

    public static void onOpen(Context context, String roomId) {
        if (reconnectView != null) {
            // Closing the previous instance unregisters its listener and hides its popup, so only
            // one view reacts to socket events.
            onClose();
        }

        reconnectView = new ReconnectView(context);
        reconnectView.open(context, roomId);
    }

    public ReconnectView(Context context) {
        super(context);
        init(context);
    }

    private void open(final Context context, String roomId) {
        this.roomId = roomId;
        // The listener is registered before any connect call, so the open or error event from
        // connect reaches this view.
        LimeSocketClient.get().addWebSocketStateListener(webSocketStateListener);
        IUWindowPanel.openPopup(overlayProgress);
        // Tapping the overlay only closes this view. The subscription request is left to finish.
        overlayProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        LimeHttpClient.get().getSubscriptionInfo(new MediaApiManager.RequestCallback<ResponseGetSubscriptionInfo>() {
            @Override
            public void onResponse(ResponseGetSubscriptionInfo response, CommunityLiveError error) {
                // On success, the socket connects with the subscription data, and the result
                // arrives through the listener. On failure, the full login path runs with toasts
                // enabled and this view closes, because that path connects on its own.
                if (response != null && response.isSucceed()) {
                    LimeSocketClient.get().connect(response);
                } else {
                    LiveUI.loginAndConnection(context, true);
                    close();
                }
            }
        });
    }

    protected void close() {
        LimeSocketClient.get().removeWebSocketStateListener(webSocketStateListener);
        IUWindowPanel.closePopup(overlayProgress);
        // Clears the static instance when it is this one.
        if (reconnectView == this) {
            reconnectView = null;
        }
    }

    protected Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        return null;
    }

    protected void init(Context context) {
        overlayProgress = LayoutInflater.from(context).inflate(R.layout.board_overlay_progress, this, false);
        overlayProgress.setBackgroundColor(Color.TRANSPARENT);
    }

    private WebSocketStateListener webSocketStateListener = new WebSocketStateListener() {
        @Override
        public void onError(WebSocketError.Error error, String message) {
            try {
                // The socket error code is formatted into the message string. Any failure to show
                // the toast is ignored, and then this view and all live screens are closed.
                ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.getErrorCode()));
            } catch(Exception ex) {
            }
            close();
            LiveUI.close();
        }

        @Override
        public void onClose() {
//NOP
        }

        @Override
        public void onOpen() {
            // Once the socket is open, the room check continues with the saved roomId, where null
            // means the broadcast flow, and then this popup closes.
            LiveUI.checkUnClosedRoom(getActivity(), roomId);
            close();
        }
    };
}
