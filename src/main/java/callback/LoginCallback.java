/*
 * Result callback for a login: onSuccess gets the AuthResult, onError a message.
 */
package callback;

import model.AuthResult;

public interface LoginCallback {
    void onSuccess(AuthResult data);

    void onError(String message);
}
