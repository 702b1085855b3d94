/*
 * Stand-in for the Samsung IAP library (not served by any registry): a product of the store's catalogue.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) {
        super(jsonString);
    }

    public String getItemPriceString() {
        return mJson.optString("mItemPriceString");
    }

    public String getItemDesc() {
        return mJson.optString("mItemDesc");
    }

    public String getType() {
        return mJson.optString("mType");
    }
}
