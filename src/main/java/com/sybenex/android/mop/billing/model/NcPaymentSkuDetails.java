package com.sybenex.android.mop.billing.model;

/**
 * Mutable holder for one SKU's store details. It has eighteen fields, filled positionally by the
 * constructor, with one getter and one setter each. Each price appears both as a display String
 * and as a separate long amount, and nothing ties the two together or checks any value. Instances
 * have no equals or hashCode of their own, so collections compare them by identity.
 */
public class NcPaymentSkuDetails {
    private String description;
    private String freeTrialPeriod;
    private String iconUrl;
    private String introductoryPrice;
    /**
     * Numeric companion to introductoryPrice. Updating one through its setter leaves the other
     * unchanged, so callers must set both to keep them consistent.
     */
    private long introductoryPriceAmountMicros;
    /**
     * Stored as a String, not a number, so a caller wanting a count must parse it.
     */
    private String introductoryPriceCycles;
    private String introductoryPricePeriod;
    /**
     * Kept as the raw text it was built from. It is never parsed here, and setters that change
     * other fields do not update it.
     */
    private String originalJson;
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String price;
    /**
     * Numeric companion to price. Like the other AmountMicros fields it is independent of its
     * String, so a setPrice call alone leaves this value stale.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String sku;
    private String subscriptionPeriod;
    private String title;
    private String type;
    /**
     * Plain flag with no default beyond what the constructor receives.
     */
    private boolean rewarded;

    /**
     * Eighteen positional arguments, most of them Strings, in the same order as the field
     * declarations. Swapping two String arguments, such as title and type, compiles and silently
     * mislabels the data.
     */
    public NcPaymentSkuDetails(String description,
                               String freeTrialPeriod,
                               String iconUrl,
                               String introductoryPrice,
                               long introductoryPriceAmountMicros,
                               String introductoryPriceCycles,
                               String introductoryPricePeriod,
                               String originalJson,
                               String originalPrice,
                               long originalPriceAmountMicros,
                               String price,
                               long priceAmountMicros,
                               String priceCurrencyCode,
                               String sku,
                               String subscriptionPeriod,
                               String title,
                               String type,
                               boolean rewarded) {
        this.description = description;
        this.freeTrialPeriod = freeTrialPeriod;
        this.iconUrl = iconUrl;
        this.introductoryPrice = introductoryPrice;
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
        this.introductoryPriceCycles = introductoryPriceCycles;
        this.introductoryPricePeriod = introductoryPricePeriod;
        this.originalJson = originalJson;
        this.originalPrice = originalPrice;
        this.originalPriceAmountMicros = originalPriceAmountMicros;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.sku = sku;
        this.subscriptionPeriod = subscriptionPeriod;
        this.title = title;
        this.type = type;
        this.rewarded = rewarded;
    }

    public String getDescription() {
        return description;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public String getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the stored long unchanged. Any scaling or currency conversion is left to the caller,
     * together with getPriceCurrencyCode.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    /**
     * Every setter overwrites one field and touches nothing else, including the matching String or
     * long field and originalJson.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIntroductoryPrice(String introductoryPrice) {
        this.introductoryPrice = introductoryPrice;
    }

    public void setIntroductoryPriceAmountMicros(long introductoryPriceAmountMicros) {
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
    }

    public void setIntroductoryPriceCycles(String introductoryPriceCycles) {
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    public void setIntroductoryPricePeriod(String introductoryPricePeriod) {
        this.introductoryPricePeriod = introductoryPricePeriod;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * type is a free String, and nothing here restricts which values it may take.
     */
    public void setType(String type) {
        this.type = type;
    }
}
