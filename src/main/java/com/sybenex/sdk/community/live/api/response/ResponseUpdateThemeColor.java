package com.sybenex.sdk.community.live.api.response;

/**
 * The answer to changing one's chat colour.
 */
public class ResponseUpdateThemeColor extends LimeResponse {
}
