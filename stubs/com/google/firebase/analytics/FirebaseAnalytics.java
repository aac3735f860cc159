// Stand-in for Firebase Analytics: events go to `logged`; getAppInstanceId() gives the app instance id.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import com.google.android.gms.tasks.Task;

public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> logged = new ArrayList<>();
    private static FirebaseAnalytics instance;
    private final String appInstanceId = UUID.randomUUID().toString();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) { logged.add(Pair.create(name, params)); }

    public Task<String> getAppInstanceId() { return new Task<>(appInstanceId, null); }

    public static class Param {
        public static final String VALUE = "value", CURRENCY = "currency", ITEM_ID = "item_id", ITEM_CATEGORY = "item_category";
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
    }
}
