/*
 * Handles the result of the user-info request that startLogin starts for a saved account. On
 * success it builds an AuthResult from the profile and the stored account, then notifies
 * authListener, shows a formatted toast-style message and the login-success dialog. On error it
 * puts a new LoginDialog into sdk.dialog and shows it, so onActivityResult can reach it.
 */
package app.sdk;

import model.AuthResult;
import model.UserProfile;

import listener.UserListener;

import app.auth.dialog.LoginDialog;

import util.MessageHelper;

/**
 * listener for login events.
 * This class implements the UserListener interface and provides methods to handle successful and failed login attempts.
 */
class LoginListener implements UserListener {
    final SdkManager sdk;
    final String account;

    LoginListener(SdkManager sdk, String account) {
        this.sdk = sdk;
        this.account = account;
    }

    @Override
    public void onSuccess(UserProfile profile) {
        AuthResult result = new AuthResult(profile.getUserId(), account, profile.getName());
        // With no authListener, success shows nothing at all: no message and no dialog.
        if (sdk.authListener != null) {
            sdk.authListener.onLoginSuccess(result);
            String msg = String.format(sdk.context.getString(StringIds.loginSuccessFormat), profile.getName());
            MessageHelper.makeText(sdk.context, msg, 3).show();
            sdk.showLoginSuccessDialog(profile);
        }
    }

    @Override
    public void onError(String message) {
        sdk.dialog = new LoginDialog(sdk.context);
        sdk.dialog.show();
    }
}
