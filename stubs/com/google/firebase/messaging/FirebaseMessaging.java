// Stand-in for Firebase Messaging: getToken() gives this install's push token.
package com.google.firebase.messaging;

import java.util.UUID;
import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() { return instance; }
    public Task<String> getToken() { return new Task<>(token, null); }
}
