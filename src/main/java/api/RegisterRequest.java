/*
 * Builds a register call with the credentials, the IdType, the third-party id and extra info, then
 * signs the filled parameters. On a good reply it reads user_id, access_token, refresh_token and
 * user_name from data. It saves the session in SessionManager and hands an AuthResult to the
 * LoginCallback. A malformed reply or an HTTP failure goes to onError instead.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import callback.LoginCallback;

import util.SessionManager;

import security.SignatureUtil;

import model.AuthResult;

import types.IdType;

import org.json.JSONObject;

/**
 * Registers an account, or logs in again an account of a device, Google or Facebook id that
 * exists; the session is stored with its IdType.
 */
public class RegisterRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    LoginCallback callback = null;
    /**
     * Kept so the reply handler can store, with the session, the kind of id this request
     * registered with.
     */
    private final IdType idType;

    public RegisterRequest(Context context, String username, String password, String confirmPassword, IdType idType, String thirdId, String additionalInfo) {
        super(context);
        this.idType = idType;
        url = "api/users/register";
        method = 1;
        try {
            param.put("client_id", "YOUR_CLIENT_ID");
            param.put("username", username);
            param.put("password", password);
            param.put("password_confirmation", confirmPassword);
            // Sent as the enum constant's name, so renaming a constant changes the value the
            // server receives.
            param.put("id_type", idType.name());
            param.put("third_id", thirdId);
            param.put("additional_info", additionalInfo);
            // Computed after every other field is in param, so the hashed string covers all of
            // them; a field put after this line would not be part of it.
            param.put("signature", SignatureUtil.hash(joinParams(param) + "YOUR_SIGNATURE_KEY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String url, JSONObject data) {
        Log.d(tag, url);
        try {
            // getJSONObject and the typed getters throw on a missing or wrongly typed key, which
            // lands in the catch below.
            JSONObject result = data.getJSONObject("data");
            int userId = result.getInt("user_id");
            String accessToken = result.getString("access_token");
            // Stored field by field: if refresh_token is missing, the id type, user id and access
            // token are already saved when onError runs.
            SessionManager.getInstance().setIdType(idType);
            SessionManager.getInstance().setUserId(userId);
            SessionManager.getInstance().setAccessToken(accessToken);
            SessionManager.getInstance().setRefreshToken(result.getString("refresh_token"));
            callback.onSuccess(new AuthResult(userId, accessToken, result.getString("user_name")));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void onFailure(int status, JSONObject data) {
        Log.e(tag, data.toString());
        // Passes the failure body's message, or an empty string when the body has none.
        callback.onError(data.optString("message"));
    }

    /**
     * Set before execute; both reply paths use the callback directly.
     */
    public void setListener(LoginCallback data) {
        this.callback = data;
    }
}
