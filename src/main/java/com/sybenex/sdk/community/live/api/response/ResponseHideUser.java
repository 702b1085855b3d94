package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to hiding a user's chat from oneself, or showing it again.
 */
public class ResponseHideUser extends LimeResponse {
}
