/*
 * Exchanges the stored refresh token for a new access and refresh token on the same path as login,
 * using grant_type refresh_token and a signature over the other parameters. A reply with status
 * 200 and code 1 replaces both tokens in SessionManager before MessageCallback.onSuccess runs.
 * Anything else leaves the session unchanged and reaches onError. method is 0 here, while the
 * other requests use 1.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import callback.MessageCallback;

import util.SessionManager;

import security.SignatureUtil;

import org.json.JSONObject;

public class RefreshTokenRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    MessageCallback callback = null;

    public RefreshTokenRequest(Context context) {
        super(context);
        url = "api/auths/token";
        method = 0;
        try {
            String refreshToken = SessionManager.getInstance().getRefreshToken();
            param.put("client_id", "YOUR_CLIENT_ID");
            param.put("refresh_token", refreshToken);
            param.put("grant_type", "refresh_token");
            // Uses the same signing order as login: the three parameters are joined, the key is
            // appended, and the hash is added last.
            String str = joinParams(param);
            String signature = SignatureUtil.hash(str + "YOUR_SIGNATURE_KEY");
            param.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String url, JSONObject data) {
        Log.d(tag, url);
        try {
            int code = data.getInt("code");
            String message = data.getString("message");
            int status = data.getInt("status");
            // Only status 200 with code 1 updates the session. Otherwise onError runs.
            if (status == 200 && code == 1) {
                JSONObject result = data.getJSONObject("data");
                // Both tokens are read before either is stored, so a reply missing refresh_token
                // leaves the old pair intact rather than half-updated.
                String accessToken = result.getString("access_token");
                String refreshToken = result.getString("refresh_token");
                SessionManager.getInstance().setAccessToken(accessToken);
                SessionManager.getInstance().setRefreshToken(refreshToken);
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
    public void onFailure(int status, JSONObject data) {
        Log.e(tag, data.toString());
        try {
            String message = data.optString("message");
            callback.onError(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(MessageCallback data) {
        this.callback = data;
    }
}
