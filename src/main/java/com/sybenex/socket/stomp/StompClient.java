/*
 * Runs STOMP over the base WebSocket client by wrapping the caller's state and notify listeners.
 * When the socket opens it sends a CONNECT frame with the stored heart-beat values and headers,
 * and the caller's onOpen fires only when the server's CONNECTED frame arrives. That frame's
 * heart-beat header starts a self-rescheduling newline heartbeat on an Android Handler, which
 * close, error and disconnect stop. disconnect sends a DISCONNECT frame, and the socket closes
 * only when a RECEIPT whose receipt-id starts with "DISCONNECT" comes back. init must run before
 * CONNECTED arrives, or the caller's onOpen is not reached.
 */
package com.sybenex.socket.stomp;

import android.os.Handler;
import android.text.TextUtils;

import com.sybenex.socket.WebSocketClient;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.WebSocketStateListener;
import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.packet.client.Disconnect;
import com.sybenex.socket.stomp.packet.connecting.Connect;
import com.sybenex.socket.stomp.parser.StompDeserializer;
import com.sybenex.socket.stomp.parser.StompSerializer;
import com.sybenex.socket.utils.SLog;

import java.util.Map;

public class StompClient extends WebSocketClient {
    private static final String TAG = StompClient.class.getSimpleName();

    /**
     * Ten seconds, the default for both heart-beat values sent in CONNECT.
     */
    private static final int DEFAULT_HEART_BEAT_INTERVAL = 10 * 1000;

    private int heartbeatC = DEFAULT_HEART_BEAT_INTERVAL;
    private int heartbeatS = DEFAULT_HEART_BEAT_INTERVAL;
    private Map<String, String> connectHeaders = null;

    private WebSocketStateListener  socketStateListener;

    public StompClient() {
        super(new StompSerializer(), new StompDeserializer());
    }

    @Override
    public void init(String url, WebSocketStateListener socketStateListener) {
        // Stored before super.init so the wrapped callbacks below can reach it.
        this.socketStateListener = socketStateListener;
        super.init(url, new WebSocketStateListener() {
            @Override
            public void onOpen() {
                // The caller's onOpen is not called here; it waits for the CONNECTED frame.
                sendPacket(new Connect(heartbeatC, heartbeatS, connectHeaders));
            }

            @Override
            public void onClose() {
                if(StompClient.this.socketStateListener != null){
                    StompClient.this.socketStateListener.onClose();
                }
                stopHeartBeating();
            }

            @Override
            public void onError(WebSocketError.Error error, String errorMessage) {
                if(StompClient.this.socketStateListener != null){
                    StompClient.this.socketStateListener.onError(error, errorMessage);
                }
                stopHeartBeating();
            }
        });
    }

    @Override
    public void setNotifyListener(final WebSocketClient._NotifyListener notifyListener) {
        super.setNotifyListener(new _NotifyListener<StompFrame>() {
            @Override
            public void onNotify(StompFrame frame) {
                // CONNECTED is consumed here and never passed to the caller's notify listener.
                if(TextUtils.equals(frame.getCommand(), "CONNECTED") ) {
                    if(StompClient.this.socketStateListener != null){
                        StompClient.this.socketStateListener.onOpen();
                    }

                    // CONNECTED
                    try {
                        // Takes the second value of the server's "x,y" header. A missing header, a
                        // single value or a non-number throws, the catch below logs it, and no
                        // heartbeat starts.
                        String heartBeatStr = frame.getHeader("heart-beat");
                        String[] heartBeatValues = heartBeatStr.split(",");
                        int heartBeatMs = Integer.parseInt(heartBeatValues[1]);

                        // Zero on either side disables heart-beating; otherwise the larger
                        // interval wins, e.g. heartbeatC 10000 and header "0,20000" give 20000 ms.
                        if(heartbeatC > 0 && heartBeatMs > 0) {
                            // start heart beating !!
                            startHeartBeating(Math.max(heartbeatC, heartBeatMs));
                        }
                    } catch (Exception ex) {
                        SLog.w(TAG, "Exception : ", ex);
                    }
                } else {
                    // get receipt-id
                    if(TextUtils.equals(frame.getCommand(), "RECEIPT")) {
                        String receiptId = frame.getHeader("receipt-id");
                        // This receipt answers the DISCONNECT frame: the base socket is closed and
                        // the frame is not forwarded.
                        if (receiptId != null && receiptId.startsWith("DISCONNECT")) {
                            // call super disconnect()
                            StompClient.super.disconnect();
                            return;
                        }
                    }

                    // All other frames, other RECEIPTs included, reach the caller's listener if
                    // one was given.
                    if (notifyListener != null) {
                        notifyListener.onNotify(frame);
                    }
                }
            }
        });
    }

    @Override
    public void disconnect() {
        // Cleared so a socket reopened later does not resend these headers unless connect supplies
        // them again.
        connectHeaders = null;
        stopHeartBeating();
        // The socket stays open until the matching RECEIPT arrives.
        sendPacket(new Disconnect());
    }

    @Override
    public void connect(Map<String, String> connectHeaders) {
        // Kept for onOpen, which builds the CONNECT frame from it.
        this.connectHeaders = connectHeaders;
        super.connect();
    }

    /**
     * Each run sends one beat and posts itself again, reading the interval field at run time.
     */
    private Runnable heartBeatingRunnable = new Runnable() {
        @Override
        public void run() {
            SLog.i(TAG, "send heart-beat");
            sendHeartBeat();
            postDelayedRunnable(heartBeatingRunnable, heartBeatingIntervalMs);
        }
    };

    private long heartBeatingIntervalMs = 0;

    /**
     * Only affects the next CONNECT frame, so it must be called before the socket opens.
     */
    public void setHeartBeat(int cx, int cy) {
        this.heartbeatC = cx;
        this.heartbeatS = cy;
    }

    private void startHeartBeating(int intervalMs) {
        SLog.i(TAG, "startHeartBeating : " + intervalMs);
        heartBeatingIntervalMs = intervalMs;
        // The first beat goes out at once; the runnable sends the next after one interval.
        sendHeartBeat();
        postDelayedRunnable(heartBeatingRunnable, heartBeatingIntervalMs);
    }

    private void stopHeartBeating() {
        SLog.i(TAG, "stopHeartBeating");
        removePendingRunnable(heartBeatingRunnable);
    }

    private void sendHeartBeat() {
        // A lone newline is a STOMP heart-beat, an empty line with no frame.
        sendPacket("\n");
    }

    // --------------------------------------------------------------
    // handler
    // --------------------------------------------------------------
    private Handler handler = new Handler();
    /**
     * Runnables run on the thread whose Looper the handler was bound to when this client was
     * constructed.
     */
    private void postDelayedRunnable(Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    private void postRunnable(Runnable runnable) {
        postDelayedRunnable(runnable, 0);
    }

    /**
     * Removes every pending post of this runnable instance, ending the chain.
     */
    private void removePendingRunnable(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
