// Stand-in for Facebook's LoginManager: starts login for result (64206) and reports it to the callback.
package facebooklogin;

import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Collection;
import facebook.AccessToken;
import facebook.FacebookCallback;
import facebook.FacebookCallbackManager;
import facebook.FacebookException;
import y1.m_2;

public class FacebookLoginClient {
    static final int REQUEST_CODE = 64206;
    protected AccessToken current;

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(FacebookCallbackManager manager, FacebookCallback<FacebookLoginResult> callback) {
        ((m_2) manager).register(REQUEST_CODE, (requestCode, resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode == Activity.RESULT_OK && token != null) {
                current = new AccessToken(token);
                callback.onSuccess(new FacebookLoginResult(current));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login failed, result " + resultCode));
            }
            return true;
        });
    }
}
