/*
 * Builds a request that deletes the signed-in account using the access token held by
 * SessionManager, then reports the server's reply through a MessageCallback. The constructor fills
 * the parameters. onResponse handles a parsed reply and onFailure a failed one, and both hand only
 * a message string to the callback. The callback stays null until setCallback runs, so it must be
 * set before a reply can arrive.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import callback.MessageCallback;

import util.SessionManager;

import org.json.JSONObject;

public class DeleteUserRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    MessageCallback callback = null;
    public DeleteUserRequest(Context context) {
        super(context);
        url = "api/users/delete";
        method = 1;
        try {
            // The token is read once here, so a token refreshed after construction is not sent by
            // this instance.
            String token = SessionManager.getInstance().getAccessToken();
            param.put("access_token", token);
            param.put("client_id", "YOUR_CLIENT_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String url, JSONObject data) {
        Log.d(tag, url);
        try {
            // Only code 1 means deleted. Any other code, or a reply without code and message, is an
            // error.
            int code = data.getInt("code");
            String message = data.getString("message");
            if (code == 1) {
                callback.onSuccess(message);
            } else {
                callback.onError(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void onFailure(int status, JSONObject result) {
        Log.e(tag, result.toString());
        try {
            // A failure body without a message gives onError an empty message.
            String message = result.optString("message");
            callback.onError(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(MessageCallback data) {
        this.callback = data;
    }
}
