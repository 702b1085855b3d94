package com.sybenex.socket;

/**
 * A failure of the web socket layer: what went wrong and its message. Request callbacks get one
 * (or null when there was none); state listeners get the bare {@link Error}.
 */
public class WebSocketError {

    public enum Error {
        NOT_CONNECTED(1),
        SERIALIZE_FAILED(2),
        DESERIALIZE_FAILED(3),
        INVALID_CLOSE_CODE(4),
        ABNORMAL_TERMINATION(5),
        OCCURRED_FAILURE(6),
        UNKNOWN(99);

        private final int errorCode;

        Error(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final Error error;
    private final String message;

    private WebSocketError(Error error, String message) {
        this.error = error;
        this.message = message;
    }

    /** Null when there is no error, so a plain response builds no error object. */
    public static WebSocketError build(Error error, String message) {
        return error == null ? null : new WebSocketError(error, message);
    }

    public Error getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WebSocketError{" + error + ", " + message + "}";
    }
}
