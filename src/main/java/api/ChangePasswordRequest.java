/*
 * Sends the session's access token with the old password, the new one and its confirmation;
 * MessageRequest adds the client id and handles the reply.
 */
package api;

import android.content.Context;

import util.SessionManager;

public class ChangePasswordRequest extends MessageRequest {
    public ChangePasswordRequest(Context context, String oldPassword, String password, String confirmPassword) {
        super(context, "api/users/change-password");
        // Read when the request is built, so the token must already be in SessionManager.
        param.put("access_token", SessionManager.getInstance().getAccessToken());
        param.put("old_password", oldPassword);
        param.put("password", password);
        param.put("password_confirmation", confirmPassword);
    }
}
