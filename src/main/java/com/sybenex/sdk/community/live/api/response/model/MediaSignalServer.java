package com.sybenex.sdk.community.live.api.response.model;

/**
 * The media server a stream is sent to or watched from: its signalling web socket.
 */
public class MediaSignalServer {
    public String webSocketUrl;
}
