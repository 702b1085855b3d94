package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to reporting a user.
 */
public class ResponseReportUser extends LimeResponse {
}
