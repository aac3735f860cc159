// Stand-in for Facebook's LoginManager: starts login for result (64206) and reports it to the callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Collection;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
    static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private AccessToken current;

    public static LoginManager getInstance() { return instance; }
    public void logOut() { current = null; }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, (requestCode, resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode == Activity.RESULT_OK && token != null) {
                current = new AccessToken(token);
                callback.onSuccess(new LoginResult(current));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login failed, result " + resultCode));
            }
            return true;
        });
    }
}
