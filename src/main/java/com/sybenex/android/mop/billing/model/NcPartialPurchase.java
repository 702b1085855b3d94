/*
 * Holds a package name and SKU, either of which can be replaced through its setter. toJson writes
 * them into a new NcJSONObject under "packageName" and "productId", so the SKU is stored under the
 * key productId.
 */
package com.sybenex.android.mop.billing.model;

import com.sybenex.android.mop.apigate.NcJSONObject;

public class NcPartialPurchase {
    private String packageName;
    private String sku;

    public NcPartialPurchase(String packageName, String sku) {
        this.packageName = packageName;
        this.sku = sku;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public NcJSONObject toJson() {
        NcJSONObject json = new NcJSONObject();
        json.put("packageName", packageName);
        json.put("productId", sku);

        return json;
    }
}
