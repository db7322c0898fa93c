// Stand-in for Google Play Billing: SkuDetails.
package com.android.billingclient.api;

/**
 * Holds only sku and type, unlike the real JSON-backed class.
 */
public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
