// Stand-in for Google sign-in's client: the account-picker Intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import q5.i_2;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

    public Intent q() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("server_client_id", options.serverClientId);
    }

    public i_2<Void> s() { return new i_2<>(null, null); }
}
