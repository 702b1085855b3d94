/*
 * Stand-in for the Samsung IAP library (not served by any registry): the result code of a call, 0 when
 * it succeeded.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int mErrorCode;
    private final String mErrorString;

    public ErrorVo(int errorCode, String errorString) {
        mErrorCode = errorCode;
        mErrorString = errorString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }
}
