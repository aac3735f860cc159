/*
 * Starts a fresh SdkManager for each test against an AccountServer on port 8765, with the game's
 * listener recording every callback as a string in calls, and gives subclasses helpers to drive
 * dialogs, wait for replies and read server state. Requests answer from a worker thread, while SDK
 * work and billing answers are posted to the main looper, which runs only when idle is called;
 * await alternates the two until a condition holds. @Before starts the server, drops the
 * singleton, clears the shared static logs, and sets the listener before init, so callbacks raised
 * during init reach calls.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.RegisterRequest;
import app.auth.dialog.LoginDialog;
import app.billing.PaymentListenerHolder;
import callback.LoginCallback;
import model.AuthResult;
import types.IdType;
import util.SessionManager;
import server.AccountServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK as a game does, against the account server stand-in, and records the game's
 * callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AccountServer server;
    protected Activity activity;
    /**
     * Entries appear in the order the callbacks arrive; subclasses clear the list between steps.
     */
    protected final List<String> calls = new ArrayList<>();
    /**
     * Set by onLoginSuccess; showLogin resets it to null.
     */
    protected AuthResult lastLogin;

    @Before
    public void startSdk() throws Exception {
        server = new AccountServer(8765);
        server.start();
        resetSdk();
        // These static lists outlive a test in the same JVM, so they are cleared before init can
        // log again.
        AppEventsLogger.logged.clear();
        BillingClient.owned.clear();
        // setup takes the Activity through create, start and resume before the SDK sees it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentListenerHolder.getInstance().setListener(new LoginSuccessListener() {
            public void onLoginSuccess(AuthResult result) {
                lastLogin = result;
                calls.add("login " + result.userName);
            }

            public void onLogoutSuccess() {
                calls.add("logout");
            }

            public void onPaymentInit(String message) {
                calls.add("init " + message);
            }

            public void onPaymentCompleted(String message) {
                calls.add("completed " + message);
            }

            public void onPaymentFail(String reason) {
                calls.add("fail " + reason);
            }
        });
        // idle afterwards runs the tasks init posted to the main looper.
        sdk().init(activity);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh SdkManager, as in a new process. */
    protected static void resetSdk() throws Exception {
        // Nulls the static field by reflection so sdk() works on a new SdkManager.
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared here as well, so a restart in a subclass sees only its own analytics events.
        FirebaseAnalytics.logged.clear();
    }

    /** Reads a field of the server stand-in's state. */
    protected static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected static SessionManager session() {
        return SessionManager.getInstance();
    }

    /** No stored session: showLoginOnUiThread opens the login dialog. */
    protected Dialog showLogin() {
        // With the stored session gone, showLoginOnUiThread has to open the dialog.
        session().clear();
        lastLogin = null;
        sdk().showLoginOnUiThread();
        idle();
        assertTrue(dialog() instanceof LoginDialog);
        return dialog();
    }

    protected static SdkManager sdk() {
        return SdkManager.getInstance();
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper; later posts need another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer from a worker thread). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep, about five seconds plus work, and idle comes
        // before each recheck so posted callbacks can change the condition.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static Dialog dialog() {
        // The most recently shown dialog, whichever code opened it.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws if the id is missing or the view is not an EditText.
     */
    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        // idle lets the work the click posted finish before the caller checks its effects.
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the text and returns it. */
    protected static String awaitToast(String text) throws InterruptedException {
        // Matches only the latest toast's exact text.
        await(() -> text.equals(toast()));
        return toast();
    }

    /** Registers a NEXT_ID account (which also stores its session). */
    protected void register(String name, String password) throws InterruptedException {
        // Holds "ok" or the error message; register returns either way and never fails the test
        // over a refused registration.
        List<String> done = new ArrayList<>();
        // The password is passed twice, once as its confirmation.
        RegisterRequest request = new RegisterRequest(activity, name, password, password, IdType.NEXT_ID, "", "");
        request.setListener(new LoginCallback() {
            public void onSuccess(AuthResult data) {
                done.add("ok");
            }

            public void onError(String message) {
                done.add(message);
            }
        });
        request.execute();
        await(() -> !done.isEmpty());
    }
}
