package com.sybenex.sdk.community.live.api.socket;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.LimeResponse;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.socket.AbstractWebSocketApiManager;
import com.sybenex.socket.WebSocketClient;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.WebSocketStateListener;
import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.packet.StompHeaders;
import com.sybenex.socket.stomp.packet.server.Message;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests and answers over a STOMP web socket. A request is a SEND frame to a destination with a
 * JSON body and a request-id header; the server's MESSAGE with the same request-id answers it.
 * Every callback runs on the main thread, once: with the answer, or with an error when the socket
 * is not connected or no answer came in time. An answer whose result code is not 0 comes with
 * an error too.
 */
public abstract class MediaApiManager extends AbstractWebSocketApiManager {
    private static final String TAG = MediaApiManager.class.getSimpleName();
    static final long REQUEST_TIMEOUT_MILLIS = 10000;
    /** The live server's JSON names are the models' field names. */
    protected static final Gson GSON = new Gson();

    public interface RequestCallback<T> {
        void onResponse(T response, CommunityLiveError error);
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong nextId = new AtomicLong(1);

    /** The client's state, passed on to the state listeners once the STOMP session is open. */
    protected final WebSocketStateListener clientStateListener = new WebSocketStateListener() {
        @Override
        public void onOpen() {
            onSessionOpened();
            notifyWebSocketStateOnOpen();
        }

        @Override
        public void onClose() {
            notifyWebSocketStateOnClose();
        }

        @Override
        public void onError(WebSocketError.Error error, String message) {
            notifyWebSocketStateOnError(error, message);
        }
    };

    /** Runs when the server has opened the STOMP session, before the state listeners hear of it. */
    protected abstract void onSessionOpened();

    /** Opens the socket at url and the STOMP session with these CONNECT headers. */
    protected void connect(String url, Map<String, String> connectHeaders) {
        destroyWebSocketClient();
        this.url = url;
        client = createWebSocketClient();
        client.init(url, clientStateListener);
        client.setNotifyListener(new WebSocketClient._NotifyListener<StompFrame>() {
            @Override
            public void onNotify(StompFrame frame) {
                onFrame(frame);
            }
        });
        client.connect(connectHeaders);
    }

    /** A frame the server pushed: a notification MESSAGE or an ERROR. */
    protected abstract void onFrame(StompFrame frame);

    protected void subscribe(String id, String destination) {
        StompFrame subscribe = new StompFrame();
        subscribe.command = "SUBSCRIBE";
        subscribe.headers = StompHeaders.Builder().id(id).destination(destination).ack("auto").build();
        client.sendPacket(subscribe);
    }

    /** Sends body (as JSON) to destination and hands the answer, read as type, to callback. */
    protected <T extends LimeResponse> void request(final String destination, Map<String, Object> body, final Class<T> type,
                                                    final RequestCallback<T> callback) {
        final AtomicBoolean answered = new AtomicBoolean(false);
        final String requestId = String.valueOf(nextId.getAndIncrement());
        if (client == null) {
            answer(answered, callback, null, new CommunityLiveError(CommunityLiveError.Domain.SOCKET, destination,
                    CommunityLiveError.DISCONNECTED, "Not connected to the live server."));
            return;
        }
        RequestFrame frame = new RequestFrame(requestId, destination, GSON.toJson(body));
        client.sendPacket(frame, new WebSocketClient._RequestCallback<Message>() {
            @Override
            public void onResponse(Message message, WebSocketError error) {
                if (message == null) {
                    answer(answered, callback, null, new CommunityLiveError(CommunityLiveError.Domain.SOCKET, destination,
                            error != null && error.getError() == WebSocketError.Error.NOT_CONNECTED
                                    ? CommunityLiveError.DISCONNECTED : CommunityLiveError.INVALID_RESPONSE,
                            error != null ? error.getMessage() : "No answer."));
                    return;
                }
                T response;
                try {
                    response = GSON.fromJson(message.getPayload(), type);
                } catch (Exception e) {
                    response = null;
                }
                if (response == null) {
                    answer(answered, callback, null, new CommunityLiveError(CommunityLiveError.Domain.SOCKET, destination,
                            CommunityLiveError.INVALID_RESPONSE, "Unreadable answer: " + message.getPayload()));
                } else {
                    answer(answered, callback, response, response.isSucceed() ? null
                            : new CommunityLiveError(CommunityLiveError.Domain.SOCKET, destination, response.resultCode, response.resultMessage));
                }
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answer(answered, callback, null, new CommunityLiveError(CommunityLiveError.Domain.SOCKET, destination,
                        CommunityLiveError.SERVER_NOT_RESPONDING, "No answer in " + REQUEST_TIMEOUT_MILLIS + " ms."));
            }
        }, REQUEST_TIMEOUT_MILLIS);
    }

    /** Calls back later on the main thread, only the first time for a request. */
    private <T> void answer(final AtomicBoolean answered, final RequestCallback<T> callback, final T response, final CommunityLiveError error) {
        if (answered.getAndSet(true) || callback == null) {
            return;
        }
        if (error != null) {
            CLog.w(TAG, "%s", error);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response, error);
            }
        });
    }

    /** A SEND frame that waits for the answer keyed by its request-id. */
    private static class RequestFrame extends StompFrame {
        private final String requestId;

        RequestFrame(String requestId, String destination, String json) {
            this.requestId = requestId;
            command = "SEND";
            payload = json;
            headers = StompHeaders.Builder().destination(destination).contentType("application/json")
                    .contentLength(json).add(Message.REQUEST_ID, requestId).build();
        }

        @Override
        public String getMessageKey() {
            return requestId;
        }
    }
}
