/*
 * The watchdog only reads the main thread's stack and writes through ReportUtility.save, which
 * needs SdkSettings' context to be set. Apart from an interrupt, the loop never ends. Each round
 * compares a latch that the main looper counts down against a fixed sleep.
 */
package app.crash;

import android.os.Handler;
import android.os.Looper;

import app.instrument.ReportData;
import app.instrument.ReportUtility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the main thread: a daemon thread posts a tick to the main looper every five seconds;
 * a tick still waiting after five seconds is a stall, saved as one report.
 */
public final class AnrMonitor {
    private static final long TIMEOUT_MS = 5000;
    /**
     * Shared flag that makes start idempotent: getAndSet lets exactly one caller, even among
     * racing threads, create the thread.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);

    private AnrMonitor() {
    }

    public static void start() {
        if (started.getAndSet(true)) {
            return;
        }
        Thread watchdog = new Thread(AnrMonitor::watch, "AnrMonitor");
        // Daemon, so this endless loop never keeps the process alive on its own.
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static void watch() {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        try {
            while (true) {
                // A new latch each round, so the earlier tick's countDown cannot mark this round
                // as answered.
                CountDownLatch tick = new CountDownLatch(1);
                handler.post(tick::countDown);
                Thread.sleep(TIMEOUT_MS);
                // Example: a tick is posted at 0 ms and the main thread is busy until 7000 ms. At
                // 5000 ms the count is still 1, so the trace is taken mid-stall and saved. The
                // wait below then releases at about 7000 ms.
                if (tick.getCount() > 0) {
                    StringBuilder trace = new StringBuilder();
                    for (StackTraceElement element : mainLooper.getThread().getStackTrace()) {
                        trace.append(element).append('\n');
                    }
                    ReportUtility.save(new ReportData(trace.toString(), System.currentTimeMillis()));
                    // One report per stall: wait until the main thread answers again.
                    tick.await();
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
