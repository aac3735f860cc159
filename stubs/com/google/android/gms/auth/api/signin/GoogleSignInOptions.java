// Stand-in for Google sign-in's options: the server client id whose id token is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions v = new GoogleSignInOptions(null);
    final String serverClientId;

    GoogleSignInOptions(String serverClientId) { this.serverClientId = serverClientId; }

    public static class Builder {
        private String id;
        public Builder(GoogleSignInOptions o) { id = o.serverClientId; }
        public Builder d(String serverClientId) { id = serverClientId; return this; }
        public Builder b() { return this; }
        public GoogleSignInOptions a() { return new GoogleSignInOptions(id); }
    }
}
