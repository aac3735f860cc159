/*
 * Holds one process-wide Context in a volatile static, so a value set on one thread is seen by
 * others, such as the AnrMonitor watchdog through ReportUtility.
 */
package app.core;

import android.content.Context;

/**
 * The application Context that SdkManager.init hands in; reporting needs it.
 */
public final class SdkSettings {
    private static volatile Context context;

    private SdkSettings() {
    }

    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed, so no activity is held; the
        // argument must not be null.
        SdkSettings.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isReportingEnabled() {
        // True once setContext has run.
        return context != null;
    }
}
