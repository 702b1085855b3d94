package com.sybenex.android.mop.billing.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NcPaymentBillingResult {

    /**
     * SOURCE retention drops the annotation at compile time. Nothing checks codes at run time, so
     * setResponseCode accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {

        /**
         * Negative codes are kept apart from the range that starts at OK = 0.
         */
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_TIMEOUT = -3;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;

    }

    /**
     * Builder for {@link NcPaymentBillingResult}.
     */
    public static class Builder {

        /**
         * Defaults to 0, which equals OK, so a builder whose code is never set builds a success
         * result.
         */
        private int responseCode;
        private String debugMessage;

        /**
         * Private, so builders can only be made through newBuilder().
         */
        private Builder() {
        }

        /**
         * Creates a {@link NcPaymentBillingResult} populated with the builder's values.
         */
        public NcPaymentBillingResult build() {
            // Each call makes a new result, so changing the builder afterwards leaves earlier
            // results unchanged.
            NcPaymentBillingResult result = new NcPaymentBillingResult();
            result.responseCode = responseCode;
            result.debugMessage = debugMessage;
            return result;
        }

        /**
         * Sets the debug message.
         * @param debugMessage A string message containing further details about the code in
         *     {@link #setResponseCode(int)}.
         */
        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        /**
         * Sets the response code to be one of {@link BillingResponseCode#OK},
         * {@link BillingResponseCode#USER_CANCELED}, etc.
         */
        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }
    }

    /**
     * Creates a new Builder of {@link NcPaymentBillingResult}.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    private int responseCode;
    private String debugMessage;

    /**
     * Gets the message containing debugging details about the response code that may be useful
     * during debugging/development, but not for showing to users.
     *
     * @see Builder#setDebugMessage(String)
     */
    public final String getDebugMessage() {
        return debugMessage;
    }

    /**
     * Gets the response code associated with the billing operation.
     *
     * @see BillingResponseCode
     */
    @BillingResponseCode
    public final int getResponseCode() {
        return responseCode;
    }
}
