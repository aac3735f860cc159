// Stand-in for Google sign-in's options: the server client id whose id token is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);
    final String serverClientId;

    GoogleSignInOptions(String serverClientId) { this.serverClientId = serverClientId; }

    public static class Builder {
        private String id;
        public Builder(GoogleSignInOptions o) { id = o.serverClientId; }
        public Builder requestIdToken(String serverClientId) { id = serverClientId; return this; }
        public Builder requestEmail() { return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(id); }
    }
}
