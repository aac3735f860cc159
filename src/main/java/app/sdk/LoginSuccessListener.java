/*
 * Five callbacks for login, logout and payment events; GameActivity's implementation only prints
 * each one with its argument.
 */
package app.sdk;

import model.AuthResult;

/**
 * The game's callbacks, handed in through PaymentListenerHolder.setListener before init.
 */
public interface LoginSuccessListener {
    void onLoginSuccess(AuthResult result);

    void onLogoutSuccess();

    void onPaymentInit(String message);

    void onPaymentCompleted(String message);

    void onPaymentFail(String reason);
}
