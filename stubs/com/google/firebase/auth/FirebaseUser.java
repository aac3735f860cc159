// Stand-in for Firebase Auth's user: uid and provider.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid, provider;

    FirebaseUser(String uid, String provider) { this.uid = uid; this.provider = provider; }
    public String getUid() { return uid; }
    public String getProviderId() { return provider; }
}
