/*
 * Uploads stored ANR reports and starts ANR monitoring. enable runs at most once per process;
 * sendReports loads every report file, keeps the valid ones, sorts them with compareWith, and
 * sends the first five. A reply with success true discards the reports. Each method body runs
 * behind CrashShield, which turns the method into a no-op when the class is disabled and absorbs
 * anything thrown.
 */
package app.crash;

import app.core.SdkSettings;
import app.core.ServerResponse;
import app.instrument.ReportData;
import app.instrument.ReportUtility;
import app.lists.ListUtils;
import app.lists.PrimitiveIntIterator;
import app.ranges.Ranges;
import app.runtime.RuntimeChecks;
import app.safety.CrashShield;
import app.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReportSender {
    public static final ErrorReportSender INSTANCE = new ErrorReportSender();
    /**
     * Flips to true once in enable and is never reset, so later enable calls return straight away.
     */
    private static final AtomicBoolean enabled = new AtomicBoolean(false);

    private ErrorReportSender() {
    }

    public static synchronized void enable() {
        if (CrashShield.isDisabled(ErrorReportSender.class)) {
            return;
        }
        try {
            if (enabled.getAndSet(true)) {
                return;
            }
            // Reports are sent only when the SDK setting allows it, but monitoring starts either
            // way.
            if (SdkSettings.isReportingEnabled()) {
                sendReports();
            }
            AnrMonitor.start();
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, ErrorReportSender.class);
        }
    }

    public static final void sendReports() {
        if (CrashShield.isDisabled(ErrorReportSender.class)) {
            return;
        }
        try {
            if (Utility.isReportingRestricted()) {
                return;
            }
            File[] listAnrReports = ReportUtility.listReportFiles();
            ArrayList reports = new ArrayList(listAnrReports.length);
            for (File report : listAnrReports) {
                reports.add(ReportData.Loader.load(report));
            }
            // Only reports whose isValid is true are sorted, sent or later discarded; the rest are
            // left alone.
            ArrayList validReports = new ArrayList();
            Iterator iterator = reports.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (((ReportData) next).isValid()) {
                    validReports.add(next);
                }
            }
            List<ReportData> sortedReports = ListUtils.sortedWith(validReports, (Comparator<ReportData>) (first, second) ->
                    compareReports(first,second));
            // Send at most five reports
            JSONArray reportArray = new JSONArray();
            // Example: eight valid reports give indices 0 through 4, the minimum of 8 and 5, so
            // the first five in sort order go into the array.
            Iterator indices = Ranges.until(0, Math.min(sortedReports.size(), 5)).iterator();
            while (indices.hasNext()) {
                int index = ((PrimitiveIntIterator) indices).nextInt();
                reportArray.put(sortedReports.get(index));
            }
            // The whole sorted list, not just the sent slice, is handed to the response handler,
            // so a success discards every valid report, including any beyond the fifth.
            ReportUtility.sendReports("anr_reports", reportArray, response -> handleUploadResponse(sortedReports,response));
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, ErrorReportSender.class);
        }
    }

    private static final int compareReports(
            ReportData o1,
            ReportData o2
    ) {
        // Returning 0 when disabled or on error makes the pair count as equal in the sort.
        if (CrashShield.isDisabled(ErrorReportSender.class)) {
            return 0;
        }
        try {
            RuntimeChecks.checkExpressionNotNull(o2, "o2");
            return o1.compareWith(o2);
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, ErrorReportSender.class);
            return 0;
        }
    }

    private static final void handleUploadResponse(List validReports, ServerResponse response) {
        if (CrashShield.isDisabled(ErrorReportSender.class)) {
            return;
        }
        try {
            RuntimeChecks.checkParameterNotNull(validReports, "$validReports");
            RuntimeChecks.checkParameterNotNull(response, "response");
            try {
                // Reports are kept when the response has an error, the body is null, success is
                // false, or the key is missing; a missing key makes getBoolean throw
                // JSONException, which is caught and ignored.
                if (response.getError() == null) {
                    JSONObject json = response.getJsonObject();
                    if (RuntimeChecks.areEqual(json == null ? null : json.getBoolean("success"), Boolean.TRUE)) {
                        Iterator iterator = validReports.iterator();
                        while (iterator.hasNext()) {
                            ((ReportData) iterator.next()).discard();
                        }
                        return;
                    }
                    return;
                }
            } catch (JSONException ignored) {
            }
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, ErrorReportSender.class);
        }
    }
}
