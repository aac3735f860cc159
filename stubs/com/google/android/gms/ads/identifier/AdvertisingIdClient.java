// Stand-in for the advertising-id client: one random advertising id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) { return new Info(); }

    public static class Info {
        private static final String ID = UUID.randomUUID().toString();
        public String getId() { return ID; }
    }
}
