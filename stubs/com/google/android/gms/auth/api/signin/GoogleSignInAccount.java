// Stand-in for Google sign-in's account: holds the id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) { this.idToken = idToken; }
    public String getIdToken() { return idToken; }
}
