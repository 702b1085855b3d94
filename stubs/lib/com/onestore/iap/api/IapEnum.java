/*
 * Stand-in for the ONE store IAP API v5 (not served by any registry): the product types a query
 * names.
 */
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"),
        ALL("all");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
