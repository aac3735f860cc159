/*
 * Singleton over the sdk_session preferences. init must run before getInstance, which otherwise
 * returns null, and every getter returns a default (0 or an empty string) when nothing is stored.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import types.IdType;

/**
 * The stored login session: user id, tokens and the login type, kept in shared preferences.
 */
public class SessionManager {
    private static SessionManager instance;
    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        prefs = context.getSharedPreferences("sdk_session", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive; a
        // second init replaces the instance.
        instance = new SessionManager(context.getApplicationContext());
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public int getUserId() {
        return prefs.getInt("user_id", 0);
    }

    public void setUserId(int userId) {
        // apply writes to disk in the background, but a getter called right after already sees the
        // new value.
        prefs.edit().putInt("user_id", userId).apply();
    }

    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public void setAccessToken(String token) {
        prefs.edit().putString("access_token", token).apply();
    }

    public String getRefreshToken() {
        return prefs.getString("refresh_token", "");
    }

    public void setRefreshToken(String token) {
        prefs.edit().putString("refresh_token", token).apply();
    }

    public void setIdType(IdType type) {
        prefs.edit().putString("id_type", type.name()).apply();
    }

    /**
     * The type stored by the last login; NEXT_ID when none is stored.
     */
    public IdType getLoginType() {
        // A stored name that is not an IdType constant makes valueOf throw.
        return IdType.valueOf(prefs.getString("id_type", IdType.NEXT_ID.name()));
    }

    /**
     * The stored access token, empty when no session is stored.
     */
    public String getAccount() {
        return getAccessToken();
    }

    public void clear() {
        // Removes every key, including id_type, so afterwards getUserId gives 0, the tokens give
        // empty strings and getLoginType gives NEXT_ID.
        prefs.edit().clear().apply();
    }
}
