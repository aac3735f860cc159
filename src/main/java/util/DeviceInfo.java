/*
 * Device and locale helpers kept as static state: a stable device id, passwords derived from an
 * id, the SDK language, and unwrapping a context to its activity. The language lives both in a
 * static field, read by getLanguage, and in the sdk_device preferences, which setLanguage reads
 * and saveLanguage writes. Both paths end in applyLocale, which updates the context's resources.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

import security.SignatureUtil;

import types.Language;

public final class DeviceInfo {
    /**
     * Process-wide; it changes only through applyLocale, so it reads ENGLISH until setLanguage or
     * saveLanguage runs.
     */
    private static Language language = Language.ENGLISH;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
    }

    /**
     * The device's Android id, or an id made once and stored when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("device_id")) {
            // commit writes synchronously, so the read below sees the new id; the id is generated
            // once and reused on every later call.
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("device_id", "");
    }

    public static String getUdid(Context context) {
        return getDeviceId(context);
    }

    /**
     * The password of an account that is tied to an id (device, Google or Facebook): the same id
     * and key always give the same password.
     */
    public static String derivePassword(String id, String key) {
        try {
            // Keeps the first 16 of the 64 hex digits, i.e. 64 bits of the hash; id and key are
            // concatenated directly before hashing.
            return SignatureUtil.hash(id + key).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Language getLanguage() {
        return language;
    }

    /**
     * Applies the saved language, or the given one when none was saved.
     */
    public static void setLanguage(Context context, Language fallback) {
        // A saved name wins over fallback; a saved name that is not a Language constant makes
        // valueOf throw.
        String saved = prefs(context).getString("language", fallback.name());
        applyLocale(context, Language.valueOf(saved));
    }

    public static void saveLanguage(Context context, Language lang) {
        prefs(context).edit().putString("language", lang.name()).apply();
        applyLocale(context, lang);
    }

    private static void applyLocale(Context context, Language lang) {
        language = lang;
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(lang == Language.VIETNAMESE ? new Locale("vi") : Locale.ENGLISH);
        // Updates the resources of this context, so strings fetched from it afterwards follow the
        // new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Activity getActivity(Context context) {
        // Walks down the wrapper chain until it reaches an Activity; a chain ending in another
        // kind of context makes the cast throw, and a null context returns null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * Called on a dialog right after the next one was shown: the dialog left behind closes.
     */
    public static void trackDialogShown(Dialog dialog) {
        // Dismisses the dialog passed in, not the one that was just shown.
        dialog.dismiss();
    }
}
