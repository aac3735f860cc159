/*
 * Keeps a process-wide set of disabled classes. handleThrowable logs the throwable and adds the
 * class; isDisabled is the check a guarded method makes first.
 */
package app.safety;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A class that threw once is disabled: its guarded methods return early from then on.
 */
public final class CrashShield {
    /**
     * Synchronized so that adds and lookups from different threads don't race; adding a class a
     * second time changes nothing.
     */
    private static final Set<Class<?>> disabled = Collections.synchronizedSet(new HashSet<Class<?>>());

    private CrashShield() {
    }

    public static boolean isDisabled(Class<?> cls) {
        return disabled.contains(cls);
    }

    public static void handleThrowable(Throwable th, Class<?> cls) {
        Log.e("CrashShield", "Disabling " + cls.getName(), th);
        // Keyed by the exact Class, so its subclasses and superclasses stay enabled.
        disabled.add(cls);
    }
}
