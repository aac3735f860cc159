// Stand-in for Play Billing's ProductDetails: one product id and its type.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId, productType;

    ProductDetails(String productId, String productType) { this.productId = productId; this.productType = productType; }
}
