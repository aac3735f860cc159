/*
 * Sends the session's access token with a new username, password and confirmation; the reply is
 * only a message, handled by MessageRequest.
 */
package api;

import android.content.Context;

import util.SessionManager;

/**
 * Gives the session's guest account a username and password.
 */
public class UpdatePasswordRequest extends MessageRequest {
    public UpdatePasswordRequest(Context context, String username, String password, String confirmPassword) {
        super(context, "api/users/update-password");
        // Read now, so the guest session must exist before this request is constructed.
        param.put("access_token", SessionManager.getInstance().getAccessToken());
        param.put("username", username);
        param.put("password", password);
        param.put("password_confirmation", confirmPassword);
    }
}
