/*
 * Sends the emailed code, the new password and its confirmation. Unlike the other MessageRequests,
 * it carries no access token, so it needs no logged-in session.
 */
package api;

import android.content.Context;

/**
 * Sets a new password for the account whose email received the code.
 */
public class ForgetPasswordRequest extends MessageRequest {
    public ForgetPasswordRequest(Context context, String code, String password, String confirmPassword) {
        super(context, "api/users/forget-password");
        param.put("code", code);
        param.put("password", password);
        param.put("password_confirmation", confirmPassword);
    }
}
