package com.android.billingclient.api;

/** Stand-in for a product the store could not fetch. */
public final class UnfetchedProduct {
    public static final int PRODUCT_NOT_FOUND = 3;
    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
