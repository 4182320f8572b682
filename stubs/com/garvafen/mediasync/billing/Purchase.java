// Stand-in for the store's in-app billing service: one purchase record.
package com.garvafen.mediasync.billing;

public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase " + sku;
    }
}
