/*
 * Starts the account server on port 8765, builds GameActivity under Robolectric and runs the main
 * looper's queued tasks. It then draws the newest dialog's decor view into a bitmap and saves it
 * as a PNG. main runs the same test through JUnit, so it can also be launched as a plain program.
 * The server is stopped in a finally block, whichever step fails.
 */
package example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs GameActivity under Robolectric (the Android host here) against the account server
 * stand-in, and writes a picture of the login dialog to target/example-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleMain {
    /**
     * Absolute, so the printed path shows exactly where the file landed.
     */
    static final File PICTURE = new File("target/example-login.png").getAbsoluteFile();

    public static void main(String[] args) {
        // The exit status is 0 only when every test passed and the picture file exists; a passing
        // run that left no file still exits with 1.
        System.exit(JUnitCore.runClasses(ExampleMain.class).wasSuccessful() && PICTURE.exists() ? 0 : 1);
    }

    @Test
    public void showLogin() throws Exception {
        AccountServer server = new AccountServer(8765);
        // Started before the activity is built, so requests made during setup have a server to
        // reach.
        server.start();
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            // Runs the tasks queued on the main looper; work posted during setup only happens
            // here, before the latest dialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Sized from the laid-out decor view; a width or height of 0 makes createBitmap throw,
            // which fails the test.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Creates target and any missing parent directories, because FileOutputStream does not
            // create them.
            PICTURE.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(PICTURE)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Login dialog picture: " + PICTURE);
        } finally {
            server.stop();
        }
    }
}
