package com.sybenex.android.mop.billing.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Mutable holder for one purchase. It has twelve fields, filled positionally by the constructor,
 * with one getter and one setter each. No value is checked. toString dumps every field. The nested
 * PurchasesResult pairs an NcPaymentBillingResult with a purchase list and reads its response code
 * from that result.
 */
public class NcPaymentPurchase {
    /**
     * SOURCE retention means the annotation is gone at runtime. Its constants are plain ints and
     * nothing here checks purchaseState against them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {

        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private String developerPayload;
    private String orderId;
    private String originalJson;
    private String packageName;
    /**
     * Meant to hold a PurchaseState value such as 1 for PURCHASED, but the constructor and setter
     * accept any int.
     */
    private int purchaseState;
    private long purchaseTime;
    private String purchaseToken;
    private String signature;
    private String sku;
    private boolean acknowledged;
    private boolean autoRenewing;
    private int quantity;

    /**
     * Arguments are positional and several neighbouring ones are Strings, so swapping for example
     * orderId and originalJson still compiles and silently stores the wrong values.
     */
    public NcPaymentPurchase(String developerPayload,
                             String orderId,
                             String originalJson,
                             String packageName,
                             int purchaseState,
                             long purchaseTime,
                             String purchaseToken,
                             String signature,
                             String sku,
                             boolean acknowledged,
                             boolean autoRenewing,
                             int quantity) {
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.sku = sku;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
        this.quantity = quantity;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Setters let a purchase be changed after construction, for example marking it acknowledged
     * once an acknowledge call succeeds.
     */
    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Null strings print as 'null'. quantity is quoted like the strings, so a quantity of 1 prints
     * as quantity='1', while purchaseState and purchaseTime print bare. The token, signature and
     * raw JSON are included in full.
     */
    @Override
    public String toString() {
        return "NcPaymentPurchase{" +
                "developerPayload='" + developerPayload + '\'' +
                ", orderId='" + orderId + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", packageName='" + packageName + '\'' +
                ", purchaseState=" + purchaseState +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signature='" + signature + '\'' +
                ", sku='" + sku + '\'' +
                ", acknowledged=" + acknowledged +
                ", autoRenewing=" + autoRenewing +
                ", quantity='" + quantity + '\'' +
                '}';
    }

    /**
     * Holds a billing result together with its list of purchases.
     */
    public static class PurchasesResult {

        /**
         * billingResult is final. purchaseList has no setter, so both are fixed after
         * construction.
         */
        private final NcPaymentBillingResult billingResult;
        private List<NcPaymentPurchase> purchaseList;

        public PurchasesResult(NcPaymentBillingResult billingResult,
                               List<NcPaymentPurchase> purchaseList) {
            this.billingResult = billingResult;
            // The list reference is stored as given, so later changes the caller makes to that
            // list show through getPurchasesList.
            this.purchaseList = purchaseList;
        }

        public NcPaymentBillingResult getBillingResult() {
            return billingResult;
        }

        public List<NcPaymentPurchase> getPurchasesList() {
            return purchaseList;
        }

        /**
         * Returns the response code of the billing result.
         */
        public int getResponseCode() {
            // Throws NullPointerException if the result was built with a null billingResult.
            return getBillingResult().getResponseCode();
        }
    }
}
