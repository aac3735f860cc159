/*
 * Tests ErrorReportSender against a local HTTP server on port 8765: how many saved reports one
 * send takes, in what order, which files are deleted afterwards, and that enable sends only once
 * and starts a monitor that saves a report when the main thread stalls. Each server is stopped in
 * finally so the next test can bind the same port.
 */
package app.crash;

import android.os.Looper;

import app.core.SdkSettings;
import app.instrument.ReportData;
import app.instrument.ReportUtility;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.AccountServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// enable() works once per run: its test goes last.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErrorReportSenderTest {
    @Before
    public void setUp() {
        // Points the SDK at the Robolectric application before each test, so the SDK calls made
        // here have a context.
        SdkSettings.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so posted
     * callbacks run; the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs 30 rounds, about 300 ms, with no condition; used after the expected event so any
     * further, unwanted work shows up before counting.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int files() {
        return ReportUtility.listReportFiles().length;
    }

    @Test
    public void sendsFiveAndDiscardsAllValidOnSuccess() throws Exception {
        AccountServer server = new AccountServer(8765);
        server.start();
        try {
            for (int t = 1; t <= 7; t++) ReportUtility.save(new ReportData("at main", t));
            // A null stack makes a report that isValid rejects; it must survive the send.
            ReportUtility.save(new ReportData(null, 8));
            ErrorReportSender.sendReports();
            // Of the seven valid reports only five reach the server, yet all seven files go,
            // leaving the invalid one.
            await(() -> files() == 1);
            assertEquals(Integer.valueOf(5), server.reports.get("anr_reports"));
            assertFalse(ReportData.Loader.load(ReportUtility.listReportFiles()[0]).isValid());
        } finally {
            server.stop();
        }
    }

    @Test
    public void sendsNewestFirstAndKeepsReportsOnFailureAnswer() throws Exception {
        List<String> bodies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            // 17 is the byte length of the body written next.
            ex.sendResponseHeaders(200, 17);
            ex.getResponseBody().write("{\"success\":false}".getBytes());
            ex.close();
        });
        server.start();
        try {
            for (long t : new long[] {3, 6, 1, 5, 2, 4}) ReportUtility.save(new ReportData("at main", t));
            ErrorReportSender.sendReports();
            await(() -> !bodies.isEmpty());
            settle();
            // The request body is one form field; splitting on the first = and decoding gives the
            // JSON array of report strings.
            JSONArray sent = new JSONArray(URLDecoder.decode(bodies.get(0).split("=", 2)[1], "UTF-8"));
            String order = "";
            for (int i = 0; i < sent.length(); i++) order += new JSONObject(sent.getString(i)).getLong("timestamp");
            // Timestamps 3,6,1,5,2,4 arrive as 6,5,4,3,2: newest first and capped at five, so 1 is
            // left out.
            assertEquals("65432", order);
            // An answer with success false keeps all six files.
            assertEquals(6, files());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void zEnableSendsOnceAndMonitorReportsAStall() throws Exception {
        AccountServer server = new AccountServer(8765);
        server.start();
        try {
            ReportUtility.save(new ReportData("at main", 1));
            ErrorReportSender.enable();
            // This (main) thread stalls: the monitor saves its stack.
            for (int i = 0; i < 70 && files() < 2; i++) Thread.sleep(100);
            // Back to one file: the first report was sent and removed, and the one left holds the
            // stalled stack, which names this method.
            await(() -> files() == 1);
            assertTrue(ReportData.Loader.load(ReportUtility.listReportFiles()[0]).toString()
                    .contains("zEnableSendsOnceAndMonitorReportsAStall"));
            // The second enable must not send again: after settling, the server count stays 1 and
            // the stall report stays on disk.
            ErrorReportSender.enable();
            settle();
            assertEquals(Integer.valueOf(1), server.reports.get("anr_reports"));
            assertEquals(1, files());
        } finally {
            server.stop();
        }
    }
}
