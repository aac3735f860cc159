/*
 * Reports a completed Google Play purchase to the server with an order id, the product, the
 * purchase's original JSON receipt and the player's session, device, role and server details. A
 * code 1 reply reaches PaySuccessCallback.onSuccess and then feeds nine reply fields to
 * SdkManager's purchase tracking. Other codes go to onError, and onFailure passes the body's
 * message to onError.
 */
package api;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import app.sdk.SdkManager;

import net.ApiRequest;

import callback.PaySuccessCallback;

import util.DeviceInfo;
import util.SessionManager;

import org.json.JSONObject;

public class PaySuccessRequest extends ApiRequest {
    private final String tag = this.getClass().getSimpleName();
    PaySuccessCallback callback = null;

    public PaySuccessRequest(Context context, int orderId, String productId, Purchase purchase, String userName, String roleId, String serverId) {
        super(context);
        url = "api/inapp/pay-success";
        method = 1;
        try {
            int userId = SessionManager.getInstance().getUserId();
            String udid = DeviceInfo.getUdid(context);
            String token = SessionManager.getInstance().getAccessToken();
            param.put("access_token", token);
            param.put("client_id", "YOUR_CLIENT_ID");
            param.put("type", "google");
            param.put("user_id", String.valueOf(userId));
            param.put("udid", udid);
            // These keys differ from the ones PayCreateRequest uses for the same values
            // (user_name, role_id, sid), so the two endpoints cannot share one parameter builder
            // unchanged.
            param.put("username", userName);
            param.put("roleId", roleId);
            param.put("serverId", serverId);
            // The order id goes back under game_orderId, the same key PayCreateRequest reads from
            // its reply; for example, 1001 is sent as "1001".
            param.put("game_orderId", String.valueOf(orderId));
            param.put("package_name", context.getPackageName());
            // The receipt is sent as the raw purchase JSON string from the billing library,
            // without being parsed.
            param.put("receipt_string", purchase.getOriginalJson());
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
            // Only code 1 completes the payment; any other code reaches onError. onSuccess runs
            // before the nine tracking fields are read, so a missing one skips only tracking.
            if (code != 1) {
                callback.onError(message);
                return;
            }
            callback.onSuccess(message);
            String formattedUserId = data.getString("userid");
            String mainRoleId = data.getString("roleid");
            String formattedServerId = data.getString("server_id");
            String participationPoint = data.getString("level");
            String paymentAmount = data.getString("value");
            String transactionCurrency = data.getString("currency");
            String productId = data.getString("item_id");
            String productCategory = data.getString("item_category");
            String transactionId = data.getString("orderId");
            String source = "{\"event\":\"purchase\"}";
            // 구매가 성공된 경우                        
            SdkManager.getInstance().trackJsonPurchase(source, formattedUserId, mainRoleId, formattedServerId, participationPoint, paymentAmount,
                    transactionCurrency, productId, productCategory, transactionId);
        } catch (Exception e) {
            // Errors are only printed here. A reply without code or message, or a throw from
            // onSuccess or tracking, reports nothing to the callback.
            e.printStackTrace();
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

    public void setCallback(PaySuccessCallback data) {
        this.callback = data;
    }
}
