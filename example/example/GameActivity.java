/*
 * Plays the game's side of the SDK: onCreate registers a listener that prints each login, logout
 * and payment event, initialises SdkManager with this activity, and asks it to show the login.
 * Activity results and onStop are passed on to SdkManager after the framework's own handling.
 * onCreate keeps a fixed order: listener, then init, then the login request.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.billing.PaymentListenerHolder;
import app.sdk.LoginSuccessListener;
import app.sdk.SdkManager;

import model.AuthResult;

/**
 * A game's part, and no more: hand in the listener, start the SDK, ask for login, forward results
 * and the stop.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so anything that init or the login request reports already has a receiver.
        PaymentListenerHolder.getInstance().setListener(new LoginSuccessListener() {
            @Override
            public void onLoginSuccess(AuthResult result) {
                System.out.println("onLoginSuccess: user " + result.userId + " " + result.userName);
            }

            @Override
            public void onLogoutSuccess() {
                System.out.println("onLogoutSuccess");
            }

            @Override
            public void onPaymentInit(String message) {
                System.out.println("onPaymentInit: " + message);
            }

            @Override
            public void onPaymentCompleted(String message) {
                System.out.println("onPaymentCompleted: " + message);
            }

            @Override
            public void onPaymentFail(String reason) {
                System.out.println("onPaymentFail: " + reason);
            }
        });
        SdkManager.getInstance().init(this);
        SdkManager.getInstance().showLoginOnUiThread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super with the same three values, so SdkManager sees every result this
        // activity receives, whatever the request code.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, after the framework's onStop has finished.
        SdkManager.getInstance().onBridgeStop();
    }
}
