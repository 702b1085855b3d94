/*
 * Stand-in for the Samsung IAP library (not served by any registry): its operation modes. The stand-in
 * store answers the same in both: the test mode takes no payment either.
 */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
