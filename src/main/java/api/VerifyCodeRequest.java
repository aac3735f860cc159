/*
 * Asks the server to send a verification code to an email for the given RequestType, signs the
 * parameters, and reports the reply message through MessageCallback.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import callback.MessageCallback;

import util.SessionManager;

import security.SignatureUtil;

import types.RequestType;

import org.json.JSONObject;

public class VerifyCodeRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    MessageCallback callback = null;

    public VerifyCodeRequest(Context context, String email, RequestType type) {
        super(context);
        url = "api/users/verifycode-request";
        method = 1;
        try {
            param.put("client_id", "YOUR_CLIENT_ID");
            // The type is sent as its toString text, so renaming an enum constant changes what the
            // server receives unless toString is overridden.
            param.put("type", type.toString());
            param.put("email", email);
            // LINK_EMAIL sends the signed-in user's token and FORGOT_PASSWORD sends an empty
            // access_token. Any other type omits the key, so the signed string differs in each
            // case.
            if (type == RequestType.LINK_EMAIL) {
                String token = SessionManager.getInstance().getAccessToken();
                param.put("access_token", token);
            } else if (type == RequestType.FORGOT_PASSWORD) {
                param.put("access_token", "");
            }
            // access_token is already in param when this runs, so it is covered by the signature.
            // The signature itself is added afterwards.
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
            // Only code 1 means the code was sent. Any other code, or a reply without code and
            // message, is an error.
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
