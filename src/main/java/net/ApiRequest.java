/*
 * Base for server calls. A subclass fills url, method and param; execute builds the full URL on
 * the calling thread, runs the HTTP exchange on a shared pool and posts the parsed JSON back to
 * the main looper. Both reply paths always get a non-null JSONObject, holding only a message when
 * the exchange failed. param is read on the worker thread after execute has returned.
 */
package net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.sdk.StringIds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One call to the account server: subclasses set url (relative to the api_base_url setting),
 * method (0 GET, 1 POST) and param; execute sends it on a worker thread and hands the reply to
 * onResponse (HTTP 2xx) or onFailure (any other status, or no connection) on the main thread.
 */
public abstract class ApiRequest {
    /**
     * One pool for all requests: idle threads are reused and new ones are added when all are busy,
     * so concurrent requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so onResponse and onFailure always run on the UI thread, whatever
     * thread called execute.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected String url;
    protected int method;
    /**
     * A TreeMap keeps keys sorted, so the query string and joinParams list params in the same
     * order; for example, {b=2, a=1} gives a=1&b=2.
     */
    protected final Map<String, String> param = new TreeMap<>();

    public ApiRequest(Context context) {
        this.context = context;
    }

    /**
     * The string that a signature covers: every param in key order as key=value, joined by &;
     * a null value counts as empty.
     */
    protected static String joinParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            // Unlike the query execute sends, nothing here is URL-encoded, so "x y" stays "x y";
            // {b=2, a=1, c=null} joins to a=1&b=2&c=.
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    public void execute() {
        // Resolved on the calling thread before the task is queued; it is also the url passed to
        // onResponse.
        String fullUrl = context.getString(StringIds.apiBaseUrl) + url;
        executor.execute(() -> {
            // Stays 0 until a response code is read, which is how the catch and the dispatch tell
            // "no connection" apart from "bad reply".
            int status = 0;
            JSONObject body;
            try {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    if (query.length() > 0) query.append('&');
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // Keys and values are UTF-8 form-encoded, so a space becomes + and & becomes
                    // %26.
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                // POST sends the same query as the form body below; GET appends it after a ?.
                HttpURLConnection connection = (HttpURLConnection) new URL(method == 1 ? fullUrl : fullUrl + "?" + query).openConnection();
                // Each limit is 10 seconds. A timeout while connecting or waiting for headers
                // throws before status is set, so it is reported as unreachable with status 0.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (method == 1) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Reading the code sends the request; statuses of 400 and up carry their body on
                // the error stream instead.
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The error stream can be null when no body came; the empty buffer then fails to
                // parse below.
                if (in != null) {
                    in.transferTo(bytes);
                    in.close();
                }
                // A reply that is not a JSON object, including an empty one, throws into the catch
                // with status already set.
                body = new JSONObject(bytes.toString("UTF-8"));
            } catch (Exception e) {
                body = new JSONObject();
                try {
                    // Example: with status 0 the message names the connection error. With status
                    // 200 and a non-JSON body it says bad reply, and because code is still 200,
                    // onResponse receives this one-field object.
                    body.put("message", status == 0 ? "Cannot reach the server: " + e.getMessage() : "Bad reply from the server");
                } catch (Exception ignored) {
                }
            }
            // Effectively final copies are needed because the lambda below cannot capture status
            // or body, which are reassigned above.
            int code = status;
            JSONObject data = body;
            mainHandler.post(() -> {
                // Only 2xx counts as success; 3xx answers and status 0 both go to onFailure.
                if (code >= 200 && code < 300) {
                    onResponse(fullUrl, data);
                } else {
                    onFailure(code, data);
                }
            });
        });
    }

    public abstract void onResponse(String url, JSONObject data);

    public abstract void onFailure(int status, JSONObject data);
}
