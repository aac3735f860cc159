// Stand-in for Firebase Auth: signs in from a credential; the uid is derived from provider and token.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() { return instance; }

    public Task<Object> signInWithCredential(AuthCredential c) {
        if (c.token == null || c.token.isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("Empty " + c.provider + " token"));
        }
        byte[] key = (c.provider + ":" + c.token).getBytes(StandardCharsets.UTF_8);
        String uid = UUID.nameUUIDFromBytes(key).toString().replace("-", "").substring(0, 20);
        user = new FirebaseUser(uid, c.provider);
        return new Task<>(user, null);
    }

    public FirebaseUser getCurrentUser() { return user; }
    public void signOut() { user = null; }
}
