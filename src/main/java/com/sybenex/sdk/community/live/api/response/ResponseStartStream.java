package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.MediaSignalServer;

/**
 * Where to send the stream: the media server and the key for this room.
 */
public class ResponseStartStream extends LimeResponse {
    public MediaSignalServer mediaSignalServer;
    public String authKey;
}
