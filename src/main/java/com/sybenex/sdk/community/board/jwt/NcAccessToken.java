package com.sybenex.sdk.community.board.jwt;

/**
 * The access token a board request's JWT carries: the mobile SDK's token type, under the board's
 * package.
 */
public class NcAccessToken extends com.sybenex.android.mop.NcAccessToken {

    public NcAccessToken(Type type, String value) {
        super(type, value);
    }
}
