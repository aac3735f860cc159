// Stand-in for Play Billing's BillingClient: answers unpaid unless a test sets payNext; answers are posted.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.playbilling.AcknowledgeParams;
import app.playbilling.BillingSetupListener;
import app.playbilling.PurchaseQueryParams;
import app.playbilling.PurchasesUpdateListener;

public class a_2 {
    // Test hooks: payNext pays the next billing flow; failNext replaces the next answer of d, b or a.
    public static boolean payNext;
    public static d_2 failNext;
    public static final List<Purchase> owned = new ArrayList<>();
    private static final d_2 OK = new d_2(0, "");
    private final PurchasesUpdateListener purchases;

    private a_2(PurchasesUpdateListener l) { purchases = l; }

    public interface DetailsListener { void on(d_2 result, List<e_2> details); }
    public interface AckListener { void on(d_2 result, String purchaseToken); }
    public interface QueryListener { void on(d_2 result, List<Purchase> purchases); }

    public static Builder c(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdateListener l;
        public Builder c(PurchasesUpdateListener l) { this.l = l; return this; }
        public Builder b() { return this; }
        public a_2 a() { return new a_2(l); }
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static d_2 takeFail() { d_2 f = failNext; failNext = null; return f; }

    public void f(BillingSetupListener l) { post(() -> l.onSetupFinished(OK)); }

    public void d(f_2 params, DetailsListener l) {
        d_2 fail = takeFail();
        List<e_2> found = new ArrayList<>();
        if (fail == null) for (f_2.b_2 p : params.products) found.add(new e_2(p.productId, p.productType));
        post(() -> l.on(fail != null ? fail : OK, found));
    }

    public d_2 b(Activity activity, c_2 params) {
        d_2 fail = takeFail();
        if (fail == null && payNext) {
            payNext = false;
            Purchase p = new Purchase(params.products.get(0).details.productId);
            owned.add(p);
            post(() -> purchases.onPurchasesUpdated(OK, Collections.singletonList(p)));
        } else {
            d_2 r = fail != null ? fail : new d_2(1, "User canceled");
            post(() -> purchases.onPurchasesUpdated(r, null));
        }
        return OK;
    }

    public void a(AcknowledgeParams params, AckListener l) {
        String token = params.getPurchaseToken();
        d_2 r = takeFail();
        if (r == null) {
            r = new d_2(8, "Item not owned");
            for (Purchase p : owned) {
                if (p.c().equals(token) && !p.acknowledged) { p.acknowledged = true; r = OK; break; }
            }
        }
        d_2 result = r;
        post(() -> l.on(result, token));
    }

    public void e(PurchaseQueryParams params, QueryListener l) {
        List<Purchase> copy = new ArrayList<>(owned);
        post(() -> l.on(OK, copy));
    }
}
