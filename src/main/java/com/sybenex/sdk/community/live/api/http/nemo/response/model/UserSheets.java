package com.sybenex.sdk.community.live.api.http.nemo.response.model;

/**
 * A sheet a user owns in their emoticon book.
 */
public class UserSheets {
    public Sheet sheet;
}
