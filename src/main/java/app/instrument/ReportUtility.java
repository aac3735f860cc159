/*
 * Saves, lists and sends ANR reports. save writes each ReportData's JSON to its own file in the
 * report directory, and listReportFiles returns what is there. sendReports posts a JSONArray of
 * reports and wraps the reply in a ServerResponse. Every method needs SdkSettings' context, since
 * both the directory and the request come from it.
 */
package app.instrument;

import android.util.Log;

import app.core.SdkSettings;
import app.core.ServerResponse;
import net.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report files live in anr_reports under the cache dir of SdkSettings' context.
 */
public final class ReportUtility {
    public interface Callback {
        void onCompleted(ServerResponse response);
    }

    private ReportUtility() {
    }

    private static File reportDir() {
        // Recomputed on each call from the current context; a null context makes this throw.
        return new File(SdkSettings.getContext().getCacheDir(), "anr_reports");
    }

    public static File[] listReportFiles() {
        File[] files = reportDir().listFiles();
        // listFiles gives null when the directory is missing or unreadable, so callers always get
        // an array, possibly empty.
        return files == null ? new File[0] : files;
    }

    public static void save(ReportData report) {
        try {
            File dir = reportDir();
            dir.mkdirs();
            // The generated name is anr_, then unique characters, then .json, so two reports never
            // overwrite each other.
            File file = File.createTempFile("anr_", ".json", dir);
            Files.write(file.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is logged and the report is dropped; nothing is thrown to the caller.
            Log.w("ReportUtility", "Could not save a report", e);
        }
    }

    /**
     * Posts the reports under the name kind; callback runs on the main thread, with the server's
     * JSON and, when the call failed, its message as the error.
     */
    public static void sendReports(String kind, JSONArray reports, Callback callback) {
        // An anonymous ApiRequest: its instance initializer runs after ApiRequest's constructor,
        // so it fills url, method and param once the base is set up.
        new ApiRequest(SdkSettings.getContext()) {
            {
                url = "api/reports";
                method = 1;
                // The whole array goes as one string value under the key kind.
                param.put(kind, reports.toString());
            }

            @Override
            public void onResponse(String url, JSONObject data) {
                callback.onCompleted(new ServerResponse(data, null));
            }

            @Override
            public void onFailure(int status, JSONObject data) {
                // Example: a 500 reply whose body has no message gives the error "HTTP 500", and
                // the body is still passed as the JSON.
                callback.onCompleted(new ServerResponse(data, data.optString("message", "HTTP " + status)));
            }
        }.execute();
    }
}
