package com.sybenex.socket;

/**
 * The state of a web socket connection, as its client and managers report it.
 */
public interface WebSocketStateListener {
    void onOpen();

    void onClose();

    void onError(WebSocketError.Error error, String message);
}
