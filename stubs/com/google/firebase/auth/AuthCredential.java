// Stand-in for Firebase Auth's credential: a provider id and its token.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider, token;

    AuthCredential(String provider, String token) { this.provider = provider; this.token = token; }
}
