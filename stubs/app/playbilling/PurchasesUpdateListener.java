// Stand-in for Play Billing's PurchasesUpdatedListener.
package app.playbilling;

import java.util.List;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(d_2 result, List<Purchase> purchases);
}
