/*
 * An immutable pair of a reply's JSON and an error message; ReportUtility leaves the error null on
 * success and sets it on failure.
 */
package app.core;

import org.json.JSONObject;

public final class ServerResponse {
    private final JSONObject jsonObject;
    private final String error;

    public ServerResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
