// Stand-in for Play Billing's Purchase: a paid, unacknowledged purchase of one product.
package com.android.billingclient.api;

import org.json.JSONObject;
import java.util.UUID;

public class Purchase {
    private final String productId;
    private final String token = UUID.randomUUID().toString();
    private final String orderId = "GPA." + UUID.randomUUID();
    boolean acknowledged;

    public Purchase(String productId) { this.productId = productId; }

    public String getOriginalJson() {
        return "{\"orderId\":" + JSONObject.quote(orderId) + ",\"productId\":" + JSONObject.quote(productId)
                + ",\"purchaseToken\":" + JSONObject.quote(token) + ",\"purchaseState\":1}";
    }

    public @interface PurchaseState { int PURCHASED = 1; }

    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public String getPurchaseToken() { return token; }
    public boolean isAcknowledged() { return acknowledged; }
}
