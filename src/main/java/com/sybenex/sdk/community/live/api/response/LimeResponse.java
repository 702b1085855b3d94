package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.ViewMessage;

/**
 * What every answer of the live servers carries: a result code (0 is success), its message, and
 * a message the server wants shown to the user (viewMessage, of type TOAST or ALERT).
 */
public class LimeResponse {
    public int resultCode;
    public String resultMessage;
    public ViewMessage viewMessage;

    public boolean isSucceed() {
        return resultCode == 0;
    }
}
