/*
 * Stand-in for the ONE store IAP API v5 (not served by any registry): the result of a store call.
 */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR,
    RESULT_ITEM_ALREADY_OWNED,
    RESULT_ITEM_NOT_OWNED,
    RESULT_FAIL,
    RESULT_NEED_LOGIN,
    RESULT_NEED_UPDATE,
    RESULT_SECURITY_ERROR
}
