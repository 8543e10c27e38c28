// Stand-in for the Play Billing purchase class (obfuscated name f): an owned product, a() gives its sku.
package com.android.billingclient.api;

public class f {

    private final String sku;

    public f(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
