/*
 * Logs in with a username and password. On success it stores the returned user id, both tokens and
 * the id type in SessionManager, then passes an AuthResult to the LoginCallback and sends a login
 * event to SdkManager. The constructor signs every parameter except the signature itself.
 * onFailure passes the body's message, or an empty string, to onError.
 */
package api;

import android.content.Context;
import android.util.Log;

import app.sdk.SdkManager;

import net.ApiRequest;

import callback.LoginCallback;

import util.SessionManager;

import security.SignatureUtil;

import model.AuthResult;

import types.IdType;

import java.util.Locale;

import org.json.JSONObject;

public class LoginRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    LoginCallback callback = null;

    public LoginRequest(Context context, String name, String password) {
        super(context);
        url = "api/auths/token";
        method = 1;
        try {
            String username = name.toLowerCase(Locale.ROOT);
            String fcmToken = SdkManager.getInstance().fcmToken;
            String adId = SdkManager.getInstance().advertisingId;
            param.put("client_id", "YOUR_CLIENT_ID");
            param.put("username", username);
            param.put("password", password);
            param.put("grant_type", "password");
            param.put("app_instance_id", fcmToken);
            param.put("gaid", adId);
            // The signed string is built from the six parameters already in param, and the key is
            // appended before hashing. The signature is added afterwards, so it is not part of its
            // own input.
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
            // Only status 200 with code 1 logs in. Otherwise onError runs and the session is
            // untouched.
            if (status == 200 && code == 1) {
                JSONObject result = data.getJSONObject("data");
                int userId = result.getInt("user_id");
                String accessToken = result.getString("access_token");
                String refreshToken = result.getString("refresh_token");
                SessionManager.getInstance().setIdType(IdType.NEXT_ID);
                SessionManager.getInstance().setUserId(userId);
                SessionManager.getInstance().setAccessToken(accessToken);
                SessionManager.getInstance().setRefreshToken(refreshToken);
                // A missing user_name throws after the session was already saved, leaving it
                // updated, and onError runs.
                String formattedName = result.getString("user_name");
                AuthResult authResult = new AuthResult(userId, accessToken, formattedName);
                callback.onSuccess(authResult);
                // Tracking runs only after onSuccess returns, so an exception from the event call
                // still reaches onError even though success was already reported.
                String source = "{\"event\":\"login\"}";
                // 로그인에 성공한 경우                        
                SdkManager.getInstance().trackJsonUserEvent(source, userId, IdType.NEXT_ID);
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

    public void setCallback(LoginCallback data) {
        this.callback = data;
    }
}
