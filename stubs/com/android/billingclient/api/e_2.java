// Stand-in for Play Billing's ProductDetails: one product id and its type.
package com.android.billingclient.api;

public class e_2 {
    final String productId, productType;

    e_2(String productId, String productType) { this.productId = productId; this.productType = productType; }
}
