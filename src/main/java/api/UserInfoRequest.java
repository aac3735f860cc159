/*
 * Fetches the profile for the session's access token and turns data into a UserProfile for the
 * UserListener. A reply without a data object, or an HTTP failure, reaches onError with the
 * server's message.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import listener.UserListener;

import util.SessionManager;

import model.UserProfile;

import org.json.JSONObject;

public class UserInfoRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    UserListener listener = null;

    public UserInfoRequest(Context context) {
        super(context);
        url = "api/users/info";
        method = 1;
        param.put("client_id", "YOUR_CLIENT_ID");
        // Captured at construction; a token saved later is not sent.
        param.put("access_token", SessionManager.getInstance().getAccessToken());
    }

    @Override
    public void onResponse(String url, JSONObject data) {
        Log.d(tag, url);
        // Null both when data is missing and when it is not a JSON object.
        JSONObject result = data.optJSONObject("data");
        if (result == null) {
            listener.onError(data.optString("message"));
            return;
        }
        // Missing keys fall back to 0, "" and false, so a data of {} yields UserProfile(0, "",
        // false) rather than an error.
        listener.onSuccess(new UserProfile(result.optInt("user_id"), result.optString("user_name"), result.optBoolean("is_guest")));
    }

    @Override
    public void onFailure(int status, JSONObject data) {
        Log.e(tag, data.toString());
        listener.onError(data.optString("message"));
    }

    /**
     * Needed before a reply comes, because both paths call the listener directly.
     */
    public void setListener(UserListener data) {
        this.listener = data;
    }
}
