/*
 * Stand-in for the ONE store IAP API v5 (not served by any registry): a product of the store's
 * catalogue.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    private final JSONObject json;

    ProductDetail(String productId, String type, String title, String price) {
        try {
            json = new JSONObject().put("productId", productId).put("type", type).put("title", title).put("price", price);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /** The price in won, as text. */
    public String getPrice() {
        return json.optString("price");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
