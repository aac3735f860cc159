// Stand-in for the Facebook SDK's static settings: stores the flags.
package com.facebook;

public class FacebookSdk {
    private static boolean autoLogAppEvents, advertiserIdCollection, autoInit, initialized;

    public static void setAutoLogAppEventsEnabled(boolean on) { autoLogAppEvents = on; }
    public static void setAdvertiserIDCollectionEnabled(boolean on) { advertiserIdCollection = on; }
    public static void setAutoInitEnabled(boolean on) { autoInit = on; }
    public static void fullyInitialize() { initialized = true; }
}
