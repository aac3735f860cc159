/*
 * Holds one report's stack trace and timestamp and serialises them as JSON through toString.
 * Loader reads such a JSON file back and keeps the file, so discard can delete it; reports built
 * in memory have no file. compareWith orders reports by timestamp for sorting, and isValid tells a
 * parsed file from one that failed to load.
 */
package app.instrument;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored ANR report: the main thread's stack trace and when it was taken.
 */
public final class ReportData {
    private final File file;
    private final String stackTrace;
    /**
     * Boxed so that a loaded file missing its timestamp shows up as null.
     */
    private final Long timestamp;

    public ReportData(String stackTrace, long timestamp) {
        // No file: such a report exists only in memory until ReportUtility.save writes it.
        this(null, stackTrace, timestamp);
    }

    private ReportData(File file, String stackTrace, Long timestamp) {
        this.file = file;
        this.stackTrace = stackTrace;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        // Both fields are needed; Loader's failure path sets both to null.
        return stackTrace != null && timestamp != null;
    }

    /**
     * Newest first: negative when this report is newer than other.
     */
    public int compareWith(ReportData other) {
        // Example: this at 2000 and other at 1000 gives Long.compare(1000, 2000) = -1. Both
        // timestamps must be non-null, since unboxing a null throws NullPointerException.
        return Long.compare(other.timestamp, timestamp);
    }

    public void discard() {
        // Does nothing for in-memory reports; the result of delete is ignored.
        if (file != null) file.delete();
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a report without a trace
            // serialises without stack_trace.
            json.put("stack_trace", stackTrace);
            json.put("timestamp", timestamp);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static final class Loader {
        private Loader() {
        }

        /**
         * A file that can't be read or parsed gives a report that is not valid.
         */
        public static ReportData load(File file) {
            try {
                // Decoded as UTF-8, the charset ReportUtility.save writes with.
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // getLong throws on a non-numeric value, and the catch turns that into an invalid
                // report.
                Long timestamp = json.has("timestamp") ? json.getLong("timestamp") : null;
                // optString with a null fallback leaves the trace null when the key is absent.
                return new ReportData(file, json.optString("stack_trace", null), timestamp);
            } catch (IOException | JSONException e) {
                return new ReportData(file, null, null);
            }
        }
    }
}
