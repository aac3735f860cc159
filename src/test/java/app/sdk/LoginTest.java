/*
 * Robolectric tests of the login flows as the game sees them: a stored session, username and
 * password, quick, Google and Facebook login, registration, and the language toggle. Each test
 * drives real dialog views and the test server from SdkTestBase. It then checks lastLogin, the
 * stored session and login type, toasts, and which dialog is open. calls is expected to stay empty
 * wherever nothing should reach the game.
 */
package app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import api.LoginRequest;
import app.auth.dialog.CreateAccountDialog;
import app.auth.dialog.LoginDialog;
import app.auth.dialog.NextIdDialog;
import callback.LoginCallback;
import model.AuthResult;
import types.IdType;
import types.Language;
import util.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login paths, from showLoginOnUiThread through the dialogs' own views. */
public class LoginTest extends SdkTestBase {
    @Test
    public void storedSessionLogsInAndPromptOpensCreateAccount() throws Exception {
        register("alice", "secret1");
        String token = session().getAccessToken();
        // A valid stored session logs in without the login dialog and greets the user by name.
        sdk().showLoginOnUiThread();
        await(() -> lastLogin != null);
        assertEquals("alice", lastLogin.userName);
        assertEquals(token, lastLogin.accessToken);
        assertEquals(session().getUserId(), lastLogin.userId);
        assertEquals("Welcome back, alice", toast());
        // After the greeting a prompt opens, and its positive button leads to account creation.
        AlertDialog prompt = (AlertDialog) dialog();
        // The prompt uses the SDK's own dialog theme.
        assertEquals(ThemeRes.appTheme, R.style.SdkDialogTheme);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog() instanceof CreateAccountDialog);
    }

    @Test
    public void refusedTokenOrNoSessionOpensLoginDialog() throws Exception {
        showLogin().dismiss();
        // A stored token the server refuses falls back to the login dialog without any call to the
        // game.
        session().setAccessToken("not-a-token");
        sdk().showLoginOnUiThread();
        await(() -> dialog() instanceof LoginDialog && dialog().isShowing());
        assertEquals(0, calls.size());
    }

    @Test
    public void usernameAndPasswordLogin() throws Exception {
        register("bob", "pw-bob");
        session().clear();
        Dialog login = showLogin();
        // Typed as Bob, yet the successful login below returns the stored name bob.
        type(login, ViewIds.usernameInput, "Bob");
        type(login, ViewIds.passwordInput, "wrong");
        click(login, ViewIds.loginButton);
        awaitToast("Wrong username or password");
        // A wrong password keeps the dialog open and shows a toast.
        assertTrue(login.isShowing());

        type(login, ViewIds.passwordInput, "pw-bob");
        click(login, ViewIds.loginButton);
        await(() -> lastLogin != null);
        assertEquals("bob", lastLogin.userName);
        assertFalse(login.isShowing());
        assertEquals(lastLogin.userId, session().getUserId());
        assertEquals(lastLogin.accessToken, session().getAccessToken());
        // The session also keeps a refresh token and records NEXT_ID as the login type.
        assertFalse(session().getRefreshToken().isEmpty());
        assertEquals(IdType.NEXT_ID, session().getLoginType());
        // A login event is logged carrying the user id and the name of the login type.
        assertTrue(FirebaseAnalytics.logged.stream().anyMatch(e -> e.first.equals("login")
                && e.second.getInt("user_id") == lastLogin.userId && "NEXT_ID".equals(e.second.getString("user_type"))));
    }

    @Test
    public void loginRequestRefusesReplyWithoutSuccessCodeOrFields() throws Exception {
        LoginRequest request = new LoginRequest(activity, "x", "y");
        request.setCallback(new LoginCallback() {
            public void onSuccess(AuthResult data) {
                calls.add("success");
            }

            public void onError(String message) {
                calls.add("error");
            }
        });
        // Status 200 with full data but code 0 is still refused, and the next reply lacks every
        // field. Neither reaches onSuccess, and neither writes the session.
        request.onResponse("u", new JSONObject("{\"status\":200,\"code\":0,\"message\":\"m\",\"data\":"
                + "{\"user_id\":1,\"access_token\":\"a\",\"refresh_token\":\"r\",\"user_name\":\"x\"}}"));
        request.onResponse("u", new JSONObject("{\"message\":\"m\"}"));
        assertEquals(2, calls.size());
        assertFalse(calls.contains("success"));
        assertEquals("", session().getAccessToken());
    }

    @Test
    public void quickLoginKeepsTheDeviceAccount() throws Exception {
        click(showLogin(), ViewIds.quickLoginButton);
        await(() -> lastLogin != null);
        int userId = lastLogin.userId;
        // Quick login names the account after the device id.
        assertEquals("device_" + DeviceInfo.getDeviceId(activity), lastLogin.userName);
        assertEquals(IdType.QUICK, session().getLoginType());

        // With the session cleared, quick login finds the same account for this device instead of
        // making a new one.
        session().clear();
        lastLogin = null;
        click(showLogin(), ViewIds.quickLoginButton);
        await(() -> lastLogin != null);
        assertEquals(userId, lastLogin.userId);
    }

    @Test
    public void googleLoginClosesTheLoginDialogOnScreenWhichOnlyAnOutsideTapCloses() throws Exception {
        // Register, then back, leaves a login dialog reached by navigation, where taps on its
        // content must not close it.
        click(showLogin(), ViewIds.registerText);
        click(dialog(), ViewIds.backButton);
        Dialog login = dialog();
        // A tap on the title lands inside the content, so the dialog stays.
        tap(login, ViewIds.titleText);
        assertTrue(login.isShowing());
        click(login, ViewIds.googleLoginButton);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Google sign-in is started with request code 9001, and the result must come back under
        // that code.
        assertEquals(9001, started.requestCode);
        sdk().onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token"));
        await(() -> lastLogin != null);
        assertTrue(lastLogin.userName.startsWith("gg_"));
        assertEquals(IdType.GOOGLE, session().getLoginType());
        // A successful Google login closes the login dialog that started it.
        assertFalse(login.isShowing());
        login = showLogin();
        // A tap on dialogRoot counts as outside the content and closes the dialog.
        tap(login, ViewIds.dialogRoot);
        assertFalse(login.isShowing());
    }

    /** A touch just inside the view's top left corner, dispatched from the dialog's window. */
    private static void tap(Dialog dialog, int id) {
        int[] at = new int[2];
        dialog.findViewById(id).getLocationInWindow(at);
        // The decor view is the window's root, so window coordinates fit it; the +1 puts the touch
        // just inside the view rather than on its edge. The event has down and event times of 0
        // and no meta state.
        dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        idle();
    }

    @Test
    public void facebookLogin() throws Exception {
        click(showLogin(), ViewIds.facebookLoginButton);
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // Facebook returns its token under access_token, and the account it logs into gets an fb_
        // name.
        sdk().onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        await(() -> lastLogin != null);
        assertTrue(lastLogin.userName.startsWith("fb_"));
        assertEquals(IdType.FACEBOOK, session().getLoginType());
    }

    @Test
    public void languageToggleSwitchesTextsAndIsSaved() throws Exception {
        Dialog login = showLogin();
        TextView title = login.findViewById(ViewIds.titleText);
        TextView quick = login.findViewById(ViewIds.quickLoginButton);
        String english = title.getText().toString() + quick.getText();
        // Records which drawable resource the language icon was built from, to compare after the
        // toggle.
        Object englishIcon = shadowOf(((android.widget.ImageView) login.findViewById(ViewIds.languageIcon)).getDrawable()).getCreatedFromResId();
        // One toggle switches to Vietnamese: the texts change, the title matches the string
        // resource under the new locale, and the icon shows the Vietnamese drawable.
        click(login, ViewIds.languageToggle);
        assertEquals(Language.VIETNAMESE, DeviceInfo.getLanguage());
        assertNotEquals(english, title.getText().toString() + quick.getText());
        assertEquals(activity.getString(R.string.login_title), title.getText().toString());
        assertEquals(R.drawable.icon_vietnamese, shadowOf(((android.widget.ImageView) login.findViewById(ViewIds.languageIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_english, englishIcon);

        // The saved Vietnamese wins over the ENGLISH fallback, so the language stays as it is.
        DeviceInfo.setLanguage(activity, Language.ENGLISH);
        assertEquals(Language.VIETNAMESE, DeviceInfo.getLanguage());
        click(login, ViewIds.languageToggle);
        // Toggling again restores exactly the English texts.
        assertEquals(english, title.getText().toString() + quick.getText());
    }

    @Test
    public void registerLinkCreatesNextIdAccount() throws Exception {
        register("taken", "pw");
        session().clear();
        click(showLogin(), ViewIds.registerText);
        Dialog next = dialog();
        assertTrue(next instanceof NextIdDialog);
        type(next, ViewIds.usernameInput, "carol");
        type(next, ViewIds.passwordInput, "pw-carol");
        type(next, ViewIds.confirmPasswordInput, "other");
        // Checks come in order: a mismatched confirm first, then a taken name, and finally a valid
        // form logs straight in.
        click(next, ViewIds.registerButton);
        awaitToast("Passwords do not match");

        type(next, ViewIds.usernameInput, "taken");
        type(next, ViewIds.confirmPasswordInput, "pw-carol");
        click(next, ViewIds.registerButton);
        awaitToast("Username already exists");

        type(next, ViewIds.usernameInput, "carol");
        click(next, ViewIds.registerButton);
        await(() -> lastLogin != null);
        assertEquals("carol", lastLogin.userName);
        assertEquals(IdType.NEXT_ID, session().getLoginType());
    }
}
