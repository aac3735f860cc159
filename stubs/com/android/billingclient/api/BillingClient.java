// Stand-in for Play Billing's BillingClient: answers unpaid unless a test sets payNext; answers are posted.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    // Test hooks: payNext pays the next billing flow; failNext replaces the next answer of a query, flow or consume.
    public static boolean payNext;
    public static BillingResult failNext;
    public static final List<Purchase> owned = new ArrayList<>();
    private static final BillingResult OK = new BillingResult(0, "");
    private final PurchasesUpdatedListener purchases;

    private BillingClient(PurchasesUpdatedListener l) { purchases = l; }

    public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult result, List<ProductDetails> details); }
    public interface ConsumeResponseListener { void onConsumeResponse(BillingResult result, String purchaseToken); }
    public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases); }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener l;
        public Builder setListener(PurchasesUpdatedListener l) { this.l = l; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(l); }
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static BillingResult takeFail() { BillingResult f = failNext; failNext = null; return f; }

    /**
     * Always answers OK without connecting, unlike the real client, which can fail setup.
     */
    public void startConnection(BillingClientStateListener l) { post(() -> l.onBillingSetupFinished(OK)); }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult fail = takeFail();
        List<ProductDetails> found = new ArrayList<>();
        if (fail == null) for (QueryProductDetailsParams.Product p : params.products) found.add(new ProductDetails(p.productId, p.productType));
        post(() -> l.onProductDetailsResponse(fail != null ? fail : OK, found));
    }

    /**
     * Shows no purchase screen and always returns OK; unpaid flows answer code 1, user canceled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult fail = takeFail();
        if (fail == null && payNext) {
            payNext = false;
            Purchase p = new Purchase(params.products.get(0).details.productId);
            owned.add(p);
            post(() -> purchases.onPurchasesUpdated(OK, Collections.singletonList(p)));
        } else {
            BillingResult r = fail != null ? fail : new BillingResult(1, "User canceled");
            post(() -> purchases.onPurchasesUpdated(r, null));
        }
        return OK;
    }

    /**
     * Only marks an owned, unacknowledged purchase acknowledged, leaving it in owned; a real
     * consume removes it from later purchase queries.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        BillingResult r = takeFail();
        if (r == null) {
            r = new BillingResult(8, "Item not owned");
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(token) && !p.acknowledged) { p.acknowledged = true; r = OK; break; }
            }
        }
        BillingResult result = r;
        post(() -> l.onConsumeResponse(result, token));
    }

    /**
     * Ignores params, listing every owned purchase.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> copy = new ArrayList<>(owned);
        post(() -> l.onQueryPurchasesResponse(OK, copy));
    }
}
