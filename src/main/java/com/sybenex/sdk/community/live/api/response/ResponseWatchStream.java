package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.MediaSignalServer;

/**
 * Where to watch the stream: the media server and the key for this room.
 */
public class ResponseWatchStream extends LimeResponse {
    public MediaSignalServer mediaSignalServer;
    public String authKey;
}
