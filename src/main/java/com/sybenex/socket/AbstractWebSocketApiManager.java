package com.sybenex.socket;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Web socket 통신을 담당하는 {@link WebSocketClient}를 사용하는 Manager의 추상 클래스
 */
public abstract class AbstractWebSocketApiManager {

    /** Web socket 통신 담당 {@link WebSocketClient} 객체 */
    protected WebSocketClient client;

    /** 접속을 시도하려는 주소 정보 */
    protected String url;

    /**
     * A concurrent queue lets listeners be added or removed while a notify loop is iterating. Its
     * iterator never throws ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<WebSocketStateListener> wsStateListeners = new ConcurrentLinkedQueue<WebSocketStateListener>();

    /**
     * {@link WebSocketClient}를 생성한다.
     */
    protected abstract WebSocketClient createWebSocketClient();

    /**
     * {@link WebSocketClient}를 종료한다.
     */
    protected void destroyWebSocketClient() {
        // Listeners are detached first. State callbacks that disconnect() posts to the UI thread
        // then find no listener when they run.
        if(client != null) {
            client.removeEventListener();
            client.disconnect();
            client = null;
        }
    }

    /**
     * WebSocket 이 연결 되어 있는지에 대한 상태
     * @return 연결 상태 정보
     */
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Calls listeners on the caller's thread, in registration order.
     */
    protected void notifyWebSocketStateOnClose() {
        for (WebSocketStateListener wsStateListener : wsStateListeners) {
            if(wsStateListener != null) {
                wsStateListener.onClose();
            }
        }
    }

    protected void notifyWebSocketStateOnError(final WebSocketError.Error wsError, final String message) {
        for (WebSocketStateListener wsStateListener : wsStateListeners) {
            if(wsStateListener != null) {
                wsStateListener.onError(wsError, message);
            }
        }
    }

    protected void notifyWebSocketStateOnOpen() {
        for (WebSocketStateListener wsStateListener : wsStateListeners) {
            if(wsStateListener != null) {
                wsStateListener.onOpen();
            }
        }
    }

    /**
     * Web socket 의 상태 변경 수신 리스너 추가
     * @param listener 리스너 객체
     */
    public void addWebSocketStateListener(WebSocketStateListener listener) {
            // ConcurrentLinkedQueue rejects null, so a null listener throws NullPointerException
            // here.
            wsStateListeners.add(listener);
    }

    /**
     * Web socket 의 상태 변경 수신 리스너 제거
     * @param listener 리스너 객체
     */
    public void removeWebSocketStateListener(WebSocketStateListener listener) {
            wsStateListeners.remove(listener);
    }

    /**
     * Web socket 의 상태 변경 수신 리스너를 반드시 제거 할 수 있도록 기존에 등록 된 리스너가 있으면 전부 제거 한 후 추가
     * @param listener 리스너 객체
     */
    public void setWebSocketStateListener(WebSocketStateListener listener) {
        // Replaces every registered listener. A null argument leaves none registered.
        wsStateListeners.clear();
        if (listener != null) {
            wsStateListeners.add(listener);
        }
    }

}
