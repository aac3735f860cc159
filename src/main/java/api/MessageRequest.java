/*
 * Base for the requests whose reply carries only a message. The constructor sets the path and the
 * client id, subclasses add their own fields, and the caller sets a MessageCallback before
 * execute.
 */
package api;

import android.content.Context;
import android.util.Log;

import net.ApiRequest;

import callback.MessageCallback;

import org.json.JSONObject;

/**
 * A request whose reply is only a message: the server's message goes to onSuccess, or to onError
 * when the server refuses.
 */
abstract class MessageRequest extends ApiRequest {
    /**
     * Uses the runtime subclass's simple name, so logs read as, say, LinkEmailRequest.
     */
    private final String tag = this.getClass().getSimpleName();
    MessageCallback callback = null;

    MessageRequest(Context context, String url) {
        super(context);
        this.url = url;
        method = 1;
        param.put("client_id", "YOUR_CLIENT_ID");
    }

    @Override
    public void onResponse(String url, JSONObject data) {
        Log.d(tag, url);
        // Only a code of exactly 1 counts as success; a missing code reads as 0, so
        // {"message":"x"} goes to onError("x").
        if (data.optInt("code") == 1) {
            callback.onSuccess(data.optString("message"));
        } else {
            callback.onError(data.optString("message"));
        }
    }

    @Override
    public void onFailure(int status, JSONObject data) {
        Log.e(tag, data.toString());
        callback.onError(data.optString("message"));
    }

    /**
     * Must be called before a reply arrives, because both reply paths call the callback directly.
     */
    public void setListener(MessageCallback data) {
        this.callback = data;
    }
}
