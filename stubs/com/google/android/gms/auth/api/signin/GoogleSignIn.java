// Stand-in for GoogleSignIn: the client; the account is the "id_token" in the picker's result, else 12501.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("id_token");
        return token != null ? new Task<>(new GoogleSignInAccount(token), null) : new Task<>(null, new ApiException(12501));
    }
}
