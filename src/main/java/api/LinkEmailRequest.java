/*
 * Sends the session's access token, the email and the code; VerifyCodeDialog builds it when its
 * type is LINK_TO_EMAIL_DIALOG.
 */
package api;

import android.content.Context;

import util.SessionManager;

/**
 * Links the email to the session's account with the code that was sent to it.
 */
public class LinkEmailRequest extends MessageRequest {
    public LinkEmailRequest(Context context, String email, String code) {
        super(context, "api/users/link-email");
        // Taken from SessionManager at construction, not when the request executes.
        param.put("access_token", SessionManager.getInstance().getAccessToken());
        param.put("email", email);
        param.put("code", code);
    }
}
