package com.sybenex.sdk.community.live;

/**
 * A failure of a live call: where it happened (domain), the request (uri: a path, a socket
 * destination or a media server), the error code and its message. A code the server gave is its
 * result code; the SDK's own codes are below.
 */
public class CommunityLiveError {
    /** The live socket is not connected, or was lost. */
    public static final int DISCONNECTED = 602015;
    /** The server's answer could not be read. */
    public static final int INVALID_RESPONSE = 602016;
    /** Media rooms do not run on an emulator. */
    public static final int EMULATOR = 602017;
    /** The server did not answer in time, or could not be reached. */
    public static final int SERVER_NOT_RESPONDING = 602018;

    public enum Domain {
        HTTP,
        SOCKET,
        MEDIA
    }

    public final Domain domain;
    public final String uri;
    public final Integer error;
    public final String message;

    public CommunityLiveError(Domain domain, String uri, int error, String message) {
        this.domain = domain;
        this.uri = uri;
        this.error = error;
        this.message = message;
    }

    @Override
    public String toString() {
        return "CommunityLiveError{" + domain + " " + uri + " " + error + " " + message + "}";
    }
}
