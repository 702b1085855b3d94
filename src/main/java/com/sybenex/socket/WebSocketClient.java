/*
 * Wraps an OkHttp WebSocket and turns each incoming text or binary frame into an IDeserializable
 * through the injected deserializer, routing it by message type: API responses go to request
 * callbacks, notifications go to notify listeners, and heartbeats are optionally echoed back. init
 * must set the URL and state listener before connect. The OkHttp listener's onOpen stores the
 * socket and raises the isConnected flag, which gates every send and disconnect. Outgoing requests
 * pass through the serializer, and their callbacks are registered in WebSocketResponseHandler by
 * message key under the concrete subclass. State and result callbacks are posted to the main
 * thread through uiHandler.
 */
package com.sybenex.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sybenex.socket.common.packet.IDeserializable;
import com.sybenex.socket.common.packet.ISerializable;
import com.sybenex.socket.common.parser.IDeserializer;
import com.sybenex.socket.common.parser.ISerializer;
import com.sybenex.socket.utils.SLog;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 웹소켓 클라이언트 레이어의 최상위. WebSocket 스펙에 정의 된 데이터 전송과 데이터 Deserialize에 대한 정의와
 * 통신 상태에 대한 리스너를 가지고 있음.
 */
public abstract class WebSocketClient {

    /**
     * Bound to the main looper; every listener and callback dispatch is posted here, so it runs on
     * the UI thread whichever OkHttp thread received the event.
     */
    protected final Handler uiHandler;

    private WebSocketResponseHandler webSocketResponseHandler;
    /**
     * With DEFAULT_TIME_UNIT these give a 5-second connect timeout and 10-second write and read
     * timeouts.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 5;
    private static final int DEFAULT_WRITE_TIMEOUT = 10;
    private static final int DEFAULT_READ_TIMEOUT = 10;
    private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;

    private static final String TAG = "WebSocketClient";

    /** 서버에서 SOCKET 종료 시 사용. SOCKET 사용이 끝났으며, 연결은 수정됨 */
    public static final int CLOSE_NORMAL = 1000;
    /** 서버에서 SOCKET 종료 시 사용. SOCKET을 분리할 엔드 포인트 */
    public static final int CLOSE_GOING_AWAY = 1001;
    /** 서버에서 SOCKET 종료 시 사용. 연결을 통해 수신되는 텍스트로 인식 할 수 없음 */
    public static final int CLOSE_NOT_ACCEPT_DATA = 1003;
    /** 서버에서 SOCKET 종료 시 사용. 접속 정보가 잘못된 경우 */
    public static final int CLOSE_PROTOCOL_ERROR = 1002;

    /**
     * When true, each heartbeat packet is sent back unchanged as the pong.
     */
    private boolean usePingPong = false;

    /**
     * Set only in onOpen and cleared by disconnectIfConnected, so it is null before the connection
     * opens and after it closes.
     */
    private WebSocket okhttpWebSocket;
    /**
     * Created eagerly, nulled by removeEventListener and recreated by the next connect.
     */
    private OkhttpWebSocketListener okhttpWebSocketListener = new OkhttpWebSocketListener();

    /**
     * Atomic so that getAndSet in disconnectIfConnected lets only one caller run the close path
     * when OkHttp callbacks and user calls race.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);

    private WebSocketStateListener webSocketStateListener;

    private String url;

    private ISerializer serializer;
    private IDeserializer deserializer;

    public WebSocketClient(ISerializer serializer, IDeserializer deserializer) {
        this(serializer, deserializer, false);
    }

    /**
     * A null deserializer means incoming packets are only logged. A null serializer makes
     * sendPacket(ISerializable) throw inside its try block, and that call ends up reported as
     * SERIALIZE_FAILED.
     */
    public WebSocketClient(ISerializer serializer, IDeserializer deserializer, boolean usePingPong) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.usePingPong = usePingPong;

        uiHandler = new Handler(Looper.getMainLooper());
        webSocketResponseHandler = new WebSocketResponseHandler();

        isConnected.set(false);
    }

    /**
     * 웹소켓 연결에 대한 제한 시간 등의 정보를 설정
     *
     * @return {@link OkHttpClient} 객체에 대한 정보를 설정하여 반환
     */
    private OkHttpClient getOkHttpClient(boolean sslEnabled) {
        // retryOnConnectionFailure lets OkHttp retry certain connection problems without reporting
        // them.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(DEFAULT_CONNECTION_TIMEOUT, DEFAULT_TIME_UNIT)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, DEFAULT_TIME_UNIT)
                .readTimeout(DEFAULT_READ_TIMEOUT, DEFAULT_TIME_UNIT);
        // Builds an SSLContext from the platform default trust store (the null KeyStore) and gives
        // OkHttp the first trust manager, cast to X509TrustManager. Any exception leaves the
        // builder's default socket factory in place.
        if (sslEnabled) {
            try {
                // 시스템 기본 trust store를 사용하는 trust manager 생성
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // SSL 접속 가능한 factory 생성
                final SSLContext sslContext = SSLContext.getInstance( "SSL" );
                sslContext.init( null, trustManagers, new SecureRandom());
                final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // set trust manager
                builder.sslSocketFactory( sslSocketFactory, (X509TrustManager)trustManagers[0]);
            } catch ( Exception e ) {
                // 실패 시 기본 socket factory 사용
            }
        }

        return builder.build();
    }

    /**
     * 서버로 부터 수신한 메시지를 분석
     *
     * @param packet String 메시지
     */
    private void parsePacket(final String packet) {

        SLog.d(TAG, "C<S :\n" + packet);

        // With no deserializer the packet is only logged. A thrown exception and a null result are
        // both reported as DESERIALIZE_FAILED, which also closes the socket with
        // CLOSE_PROTOCOL_ERROR.
        if (deserializer != null) {

            IDeserializable deserializable = null;

            try {
                deserializable = deserializer.deserialize(packet);
            } catch (Exception e) {
                processWsOnError(WebSocketError.Error.DESERIALIZE_FAILED, "Deserialize failed. packet : " + packet);
                return;
            }

            if (deserializable != null) {
                switch (deserializable.getMessageType()) {
                    case API:
                        processRequestCallback(deserializable);
                        break;
                    case NOTIFICATION:
                        processNotification(deserializable);
                        break;
                    case HEART_BEAT:
                        SLog.d(TAG, "Receiving heartbeat...");
                        if (usePingPong) {
                            SLog.d(TAG, "Send pong. (packet = " + packet + ")");
                            // The pong is the exact heartbeat text sent through
                            // sendPacketInternal, so it is dropped if the connection flag is
                            // already down.
                            sendPacket(packet);
                        }
                        break;
                    case UNKNOWN:
                        SLog.w(TAG, "Unknown packet : %s", packet);
                        break;
                }
            } else {
                processWsOnError(WebSocketError.Error.DESERIALIZE_FAILED, "Deserializable data is null. packet : " + packet);
            }
        }
    }

    /**
     * 서버로 부터 수신한 메시지를 분석
     *
     * @param packet WebSockets 관련 서버 API 메시지
     */
    private void parsePacket(ByteString packet) {
        // Binary frames are decoded as UTF-8 and take the same path as text frames.
        parsePacket(packet.utf8());
    }

    /**
     * WebSocket OnClosed Response
     * Notification으로 바로 전달
     */
    private void processWsOnClose() {
        // The listener is read when the posted task runs, so clearing it before then suppresses
        // the callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocketStateListener != null) {
                    webSocketStateListener.onClose();
                }
            }
        });
    }

    /**
     * 기타 오류 처리
     *
     * @param wsError WebSocketError 오류 코드
     * @param message WebSocketError 오류 메시지
     */
    private void processWsOnError(final WebSocketError.Error wsError, final String message) {

        // Only a deserialize failure tears the connection down; other error kinds are reported and
        // the socket is left alone. The disconnect runs synchronously before the post, so the
        // listener already sees isConnected as false.
        if (wsError == WebSocketError.Error.DESERIALIZE_FAILED) {
            disconnectIfConnected(CLOSE_PROTOCOL_ERROR, "deserialize failed.");
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocketStateListener != null) {
                    webSocketStateListener.onError(wsError, message);
                }
            }
        });
    }

    private void processWsOnOpen() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocketStateListener != null) {
                    webSocketStateListener.onOpen();
                }
            }
        });
    }

    private void sendPacketInternal(String packet) {

        // Not connected means the packet is dropped with only a warning; no error callback is
        // raised on this path.
        if (!isConnected.get()) {
            SLog.w(TAG, "Not connected web socket. (url=%s, packet=%s)", url, packet);
            return;
        }

        try {
            if (okhttpWebSocket != null) {
                okhttpWebSocket.send(packet);
                SLog.d(TAG, "C>S :\n" + packet);
            }
        } catch (Exception e) {

            SLog.w(TAG, "Exception : ", e);

            // Exceptions thrown by send are reported to the state listener as UNKNOWN, not to any
            // request callback.
            processWsOnError(WebSocketError.Error.UNKNOWN, "Unknown error : " + e);
            return;
        }
    }

    /**
     * Accepts 1000 to 4999 except the reserved ranges 1004 to 1006 and 1012 to 2999. Example: 1000
     * and 1003 pass, 1005 and 2000 fail, 3000 and 4999 pass, and 5000 fails.
     */
    private boolean validCloseCode(int code) {
        if (code < 1000 || code >= 5000) {
            return false;
        }

        // Reserved codes
        if (code >= 1004 && code <= 1006) {
            return false;
        }
        if (code >= 1012 && code <= 2999) {
            return false;
        }

        return true;
    }

    /**
     * 클라이언트 Request에 따라서 서버 최초 접속 및 Web Socket 연결 시 사용하는 접속 함수
     */
    public void connect() {
        connect(null, null);
    }

    public void connect(Map<String, String> header) {
        connect(null, header);
    }

    public void connect(String[] protocols) {
        connect(protocols, null);
    }

    /**
     * url must have been set by init first. Protocols are joined with ", ", so {"chat", "v2"}
     * becomes "chat, v2". Header entries with a null value are skipped.
     */
    public void connect(String[] protocols, Map<String, String> header) {
        Request.Builder builder = new Request.Builder().url(url);

        if (protocols != null) {
            builder.addHeader("Sec-WebSocket-Protocol", TextUtils.join(", ", protocols));
        }

        if (header != null) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                if (value != null) {
                    builder.addHeader(key, value);
                }
            }
        }

        // A fresh OkHttpClient is built on each connect, without the custom SSL setup.
        OkHttpClient okHttpClient = getOkHttpClient(false);

        // Recreates the listener if removeEventListener cleared it, so a reconnect after teardown
        // still receives events.
        if (okhttpWebSocketListener == null) {
            okhttpWebSocketListener = new OkhttpWebSocketListener();
        }
        // Asynchronous: connect returns before the handshake, and isConnected turns true only in
        // onOpen.
        okHttpClient.newWebSocket(builder.build(), okhttpWebSocketListener);
        // Shutting down the dispatcher's executor after the WebSocket call has been submitted lets
        // that call finish while allowing the executor's threads to end afterwards.
        okHttpClient.dispatcher().executorService().shutdown();
    }

    /**
     * 클라이언트 Disconnect 상태로 만들어 주는 함수
     */
    public void disconnect() {
        disconnectIfConnected(CLOSE_NORMAL, "Disconnect from client.");
    }

    /**
     * getAndSet makes repeated or concurrent calls a no-op after the first, so the socket is
     * closed at most once per connection. The state listener's onClose is not raised here; it
     * comes from OkHttp's onClosed.
     */
    public void disconnectIfConnected(int code, String reason) {

        if (isConnected.getAndSet(false)) {
            SLog.d(TAG, "disconnect (code : " + code + " / reason : " + reason + ")");

            if (okhttpWebSocket != null) {
                // An invalid code reports INVALID_CLOSE_CODE and cancels the socket instead of
                // closing, and the socket reference is still dropped.
                if (!validCloseCode(code)) {
                    // An invalid code reports INVALID_CLOSE_CODE and cancels the socket without a
                    // close handshake.
                    processWsOnError(WebSocketError.Error.INVALID_CLOSE_CODE,
                            "Invalid close code. (code=" + code + ", reason=" + reason + ")");
                    okhttpWebSocket.cancel();
                } else {
                    // A valid code starts OkHttp's graceful close handshake with the given code
                    // and reason.
                    okhttpWebSocket.close(code, reason);
                }
                okhttpWebSocket = null;
            }
        }
    }

    /**
     * Only stores values and does not connect; calling it again replaces the URL and state
     * listener used from the next connect on.
     */
    public void init(String url, WebSocketStateListener stateChangeListener) {
        this.url = url;
        this.webSocketStateListener = stateChangeListener;
    }

    /**
     * 클라이언트 접속 상태 확인
     *
     * @return 접속 상태
     */
    public boolean isConnected() {
        return isConnected.get();
    }

    /**
     * WebSocketClient 초기화 여부 확인
     */
    public boolean isInitialized() {
        // True once a non-empty URL has been passed to init.
        return !TextUtils.isEmpty(url);
    }

    void processNotification(final IDeserializable data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dispatch is keyed by the runtime subclass, so each concrete client has its own
                // set of notify listeners in the response handler.
                webSocketResponseHandler.processNotifyListener(WebSocketClient.this.getClass(), data);
            }
        });
    }

    void processRequestCallback(final IDeserializable deserializable) {
        processRequestCallback(deserializable, null, null);
    }

    void processRequestCallback(final IDeserializable response, final WebSocketError.Error error, final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WebSocketError webSocketError = WebSocketError.build(error, message);
                // Used with a null error and message for normal responses; WebSocketError.build
                // decides what that combination yields.
                webSocketResponseHandler.processRequestCallback(WebSocketClient.this.getClass(), response, webSocketError);
            }
        });
    }

    void processRequestCallback(final ISerializable request, final WebSocketError.Error error, final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WebSocketError webSocketError = WebSocketError.build(error, message);
                // Used for failures that happen before any response exists, so the handler
                // resolves the callback from the request itself.
                webSocketResponseHandler.processRequestCallbackWithoutResponse(WebSocketClient.this.getClass(), request, webSocketError);
            }
        });
    }

    /**
     * {@link WebSocketStateListener}, {@link WebSocketListener} 제거
     */
    public void removeEventListener() {
        // The live socket keeps the listener instance it was given in newWebSocket; nulling this
        // field affects only the next connect, while nulling the state listener silences open,
        // close and error callbacks at once.
        webSocketStateListener = null;
        okhttpWebSocketListener = null;
    }

    /**
     * WebSocket을 통해 송신할 Request 데이터를 수신하여 전송 함수
     *
     * @param request web socket 통신할 데이터
     * @param requestCallback 서버의 응답을 수신하기 위한 콜백 객체
     */
    public void sendPacket(ISerializable request, final _RequestCallback<? extends IDeserializable> requestCallback) {

        // The callback is registered before the connection check, so NOT_CONNECTED and
        // SERIALIZE_FAILED results can still reach it. A request with an empty message key gets no
        // callback registered.
        if (requestCallback != null && !TextUtils.isEmpty(request.getMessageKey())) {
            webSocketResponseHandler.addRequestCallback(getClass(), request.getMessageKey(), requestCallback);
        }

        if (!isConnected.get()) {
            processRequestCallback(request, WebSocketError.Error.NOT_CONNECTED, "Not connected web socket. (request : " + request.toString() + ")");
            return;
        }

        try {
            // Serializer failures are caught here and go to the request callback. Send failures
            // are handled inside sendPacketInternal and go to the state listener instead.
            String serialized = serializer.serialize(request);
            sendPacketInternal(serialized);
        } catch (Exception e) {
            processRequestCallback(request, WebSocketError.Error.SERIALIZE_FAILED, "Serialize failed. (request : " + request.toString() + ")");
            return;
        }
    }

    public void sendPacket(final String packet) {
        // Sends a raw string with no serializer and no callback, still gated by the connection
        // flag.
        sendPacketInternal(packet);
    }

    public void sendPacket(ISerializable request) {
        sendPacket(request, null);
    }

    public void setNotifyListener(_NotifyListener notifyListener) {
        // Replaces every notify listener registered for this subclass with the single given one.
        webSocketResponseHandler.removeAllNotifyListener(getClass());
        webSocketResponseHandler.addNotifyListener(getClass(), notifyListener);
    }

    /**
     * {@link WebSocketClient} 리스너 인터페이스
     */
    ////////////////////////////////////////////////////////////////////////////////
    // Interfaces
    ////////////////////////////////////////////////////////////////////////////////

    public interface _NotifyListener<T extends IDeserializable> {
        void onNotify(T data);
    }

    public interface _RequestCallback<T extends IDeserializable> {
        void onResponse(T response, WebSocketError error);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////////////////

    private class OkhttpWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            SLog.d(TAG, "onOpen - response : " + response.code());
            // The socket is stored before the flag is raised, so any send that sees isConnected as
            // true finds a socket.
            okhttpWebSocket = webSocket;
            isConnected.set(true);

            processWsOnOpen();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            parsePacket(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            parsePacket(bytes);
        }

        /**
         * Invoked when the peer has indicated that no more incoming messages will be transmitted.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            SLog.d(TAG, "onClosing (url=%s, code=%d, reason=%s)", url, code, reason);

            // Answers the peer's close with the same code through disconnectIfConnected. Any code
            // other than 1000 is also reported as ABNORMAL_TERMINATION. Example: a peer code of
            // 1001 closes with 1001 and then reports the error, while 1005 fails validCloseCode,
            // so the socket is cancelled and INVALID_CLOSE_CODE is reported as well.
            disconnectIfConnected(code, reason);
            if (code != WebSocketClient.CLOSE_NORMAL) {
                processWsOnError(WebSocketError.Error.ABNORMAL_TERMINATION, "Abnormal termination. (code=" + code + " / reason=" + reason + ")");
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            SLog.d(TAG, "onClosed (url=%s, code=%d, reason=%s)", url, code, reason);

            // Only posts onClose; the flag was already cleared by onClosing or a local disconnect.
            processWsOnClose();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            SLog.d(TAG, "onFailure (url=%s, message=%s, response=%s)", url, t, response);

            // If the flag is still up, closes with CLOSE_GOING_AWAY, then always reports
            // OCCURRED_FAILURE. A failure during the handshake finds the flag false and only
            // reports the error. A null throwable message is appended as "null".
            disconnectIfConnected(CLOSE_GOING_AWAY, "WebSocket error. (wsError=" + WebSocketError.Error.OCCURRED_FAILURE + ")");
            processWsOnError(WebSocketError.Error.OCCURRED_FAILURE, "onFailure (throwable=" + t.getMessage() + ")");
        }
    }
}
