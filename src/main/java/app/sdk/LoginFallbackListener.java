package app.sdk;

import listener.UserListener;

import model.UserProfile;

import app.auth.dialog.AccountDialog;

/**
 * listener for fallback login events.
 * This class implements the UserListener interface and provides methods to handle successful and failed login attempts.
 */
class LoginFallbackListener implements UserListener {
    /**
     * Handles the fallback login request started by startLoginOnUiThread.
     */
    final SdkManager sdk;

    LoginFallbackListener(SdkManager sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(UserProfile profile) {
        sdk.dialog = new AccountDialog(sdk.context);
        sdk.dialog.show();
    }

    @Override
    public void onError(String message) {
        android.widget.Toast.makeText(sdk.context, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
