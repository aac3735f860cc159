// Stand-in for Firebase Messaging: o() gives this install's push token.
package com.google.firebase.messaging;

import java.util.UUID;
import q5.i_2;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging l() { return instance; }
    public i_2<String> o() { return new i_2<>(token, null); }
}
