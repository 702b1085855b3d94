package com.sybenex.sdk.community.live.api.response.model;

/**
 * A message the server wants shown: type TOAST (a toast) or ALERT, and its text.
 */
public class ViewMessage {
    public String type;
    public String message;
}
