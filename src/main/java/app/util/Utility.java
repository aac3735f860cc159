/*
 * Decides whether reporting must wait, judged from SdkSettings' context and the active network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.SdkSettings;

public final class Utility {
    private Utility() {
    }

    /**
     * Reports wait while there is no context or no connected network.
     */
    public static boolean isReportingRestricted() {
        Context context = SdkSettings.getContext();
        if (context == null) return true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any missing piece counts as restricted: no context, no ConnectivityManager, no active
        // network, or a network that is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
