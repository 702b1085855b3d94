package com.sybenex.sdk.community.live.api.http.nemo.response;

import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sheet;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.UserSheets;

import java.util.List;

/**
 * A user's emoticon book: the sheets everyone has, then the user's own.
 */
public class ResponseUserBook {
    public List<Sheet> defaultSheets;
    public List<UserSheets> userSheets;
}
