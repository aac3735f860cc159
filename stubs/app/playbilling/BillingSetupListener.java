// Stand-in for Play Billing's BillingClientStateListener.
package app.playbilling;

import com.android.billingclient.api.d_2;

public interface BillingSetupListener {
    void onSetupFinished(d_2 result);
    void onServiceDisconnected();
}
