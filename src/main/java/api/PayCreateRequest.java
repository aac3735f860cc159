/*
 * Asks the server to create an in-app order for a product. It sends the signed-in user's token and
 * id with the device udid, server, role, player name and package name. A reply with status 200 and
 * code 1 passes the numeric game_orderId and the message to PayCreateCallback.onSuccess, and every
 * other outcome, including a missing data object, goes to onError. No signature parameter is added
 * here.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import callback.PayCreateCallback;

import util.DeviceInfo;
import util.SessionManager;

import org.json.JSONObject;

public class PayCreateRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    PayCreateCallback callback = null;

    public PayCreateRequest(Context context, String productId, String roleId, String serverId, String userName) {
        super(context);
        url = "api/inapp/pay-create";
        method = 1;
        try {
            // user_id is sent as a decimal string, so 42 becomes "42". Whatever getUserId returns
            // when nobody is logged in is sent unchanged.
            int userId = SessionManager.getInstance().getUserId();
            String udid = DeviceInfo.getUdid(context);
            String token = SessionManager.getInstance().getAccessToken();
            param.put("access_token", token);
            param.put("client_id", "YOUR_CLIENT_ID");
            param.put("type", "google");
            param.put("user_id", String.valueOf(userId));
            param.put("udid", udid);
            param.put("sid", serverId);
            param.put("role_id", roleId);
            param.put("user_name", userName);
            param.put("package_name", context.getPackageName());
            param.put("product_id", productId);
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
            // Only a reply with both status 200 and code 1 reaches onSuccess. Any other reply
            // reaches onError.
            if (status == 200 && code == 1) {
                JSONObject result = data.getJSONObject("data");
                // game_orderId must be an integer or a numeric string that JSONObject can coerce.
                // A non-numeric value throws, and the catch turns it into onError instead of
                // onSuccess.
                int orderId = result.getInt("game_orderId");
                callback.onSuccess(orderId, message);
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

    public void setCallback(PayCreateCallback data) {
        this.callback = data;
    }
}
