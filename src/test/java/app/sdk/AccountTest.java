/*
 * Robolectric tests that drive the account dialogs through their views, and the account requests
 * directly, against the test server of SdkTestBase. They check toasts, which dialog is showing and
 * what the session holds afterwards. Most tests first register a user so a valid session exists,
 * then move between dialogs with go, which checks that the clicked dialog gave way to the expected
 * next one. Direct request replies are collected as strings with errors prefixed by "error ", so
 * one assertEquals covers both outcome and message.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import api.ChangePasswordRequest;
import api.DeleteUserRequest;
import api.RefreshTokenRequest;
import api.VerifyCodeRequest;
import app.auth.dialog.*;
import callback.MessageCallback;
import net.ApiRequest;
import types.DialogType;
import types.RequestType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account dialogs and requests, with the session a login left. */
public class AccountTest extends SdkTestBase {
    private final List<String> replies = new ArrayList<>();
    /**
     * Turns both outcomes into strings in replies, so a test compares a single list.
     */
    private final MessageCallback reply = new MessageCallback() {
        public void onSuccess(String message) {
            replies.add(message);
        }

        public void onError(String message) {
            replies.add("error " + message);
        }
    };

    private String send(ApiRequest request) throws InterruptedException {
        // Cleared first, so the wait below only sees the reply to this request.
        replies.clear();
        request.execute();
        await(() -> !replies.isEmpty());
        return replies.get(0);
    }

    // Clicks a view: the dialog of the class opens and the clicked one closes.
    private static Dialog go(Dialog from, int id, Class<?> next) {
        click(from, id);
        // dialog() is read after the click, so it must already be the new dialog, and the old one
        // must have closed.
        assertTrue(next.isInstance(dialog()) && dialog().isShowing());
        assertFalse(from.isShowing());
        return dialog();
    }

    private static Dialog show(Dialog dialog) {
        dialog.show();
        // Runs pending main-looper work so the dialog is laid out before its views are used.
        idle();
        return dialog;
    }

    private Dialog openAccount() throws InterruptedException {
        // With a session from register, this opens the account dialog rather than logging in.
        sdk().startLoginOnUiThread();
        await(() -> dialog() instanceof AccountDialog && dialog().isShowing());
        return dialog();
    }

    private boolean logIn(String name, String password) throws InterruptedException {
        Dialog login = showLogin();
        // Reset so a wrong-password toast left from earlier cannot end the wait at once.
        ShadowToast.reset();
        type(login, ViewIds.usernameInput, name);
        type(login, ViewIds.passwordInput, password);
        click(login, ViewIds.loginButton);
        // Waits for either outcome; the return value tells which one came.
        await(() -> lastLogin != null || "Wrong username or password".equals(toast()));
        return lastLogin != null;
    }

    // Account dialog -> LinkEmailDialog -> VerifyCodeDialog: a wrong code, then the one sent.
    private void linkEmail(String email) throws InterruptedException {
        Dialog link = go(openAccount(), ViewIds.linkEmailButton, LinkEmailDialog.class);
        type(link, ViewIds.emailInput, email);
        click(link, ViewIds.sendCodeButton);
        await(() -> dialog() instanceof VerifyCodeDialog);
        assertFalse(link.isShowing());
        Dialog verify = dialog();
        type(verify, ViewIds.codeInput, "wrong");
        click(verify, ViewIds.confirmButton);
        awaitToast("Invalid verification code");
        assertTrue(verify.isShowing());
        // The test server records the code it sent to each address; only that code links the
        // email.
        type(verify, ViewIds.codeInput, server.sentCodes.get(email));
        click(verify, ViewIds.confirmButton);
        awaitToast("Email linked");
        assertFalse(verify.isShowing());
    }

    private static Dialog setPassword(Dialog verify, String code, String toast) throws InterruptedException {
        type(verify, ViewIds.codeInput, code);
        // The code is only typed here: confirm moves on to SetPasswordDialog without checking it,
        // and the toast after saving shows whether it was accepted.
        Dialog set = go(verify, ViewIds.confirmButton, SetPasswordDialog.class);
        type(set, ViewIds.passwordInput, "new-pw");
        type(set, ViewIds.confirmPasswordInput, "new-pw");
        click(set, ViewIds.savePasswordButton);
        awaitToast(toast);
        return set;
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        register("dave", "old-pw");
        linkEmail("dave@mail.test");
        Dialog forgot = go(showLogin(), ViewIds.forgotPasswordText, ForgotPasswordDialog.class);
        type(forgot, ViewIds.emailInput, "nobody@mail.test");
        click(forgot, ViewIds.sendCodeButton);
        // An unknown address is refused before any code is sent, and the dialog stays open.
        awaitToast("Email not found");
        type(forgot, ViewIds.emailInput, "dave@mail.test");
        click(forgot, ViewIds.sendCodeButton);
        await(() -> dialog() instanceof VerifyCodeDialog);
        assertFalse(forgot.isShowing());

        // First pass uses a wrong code, refused on save. Then back to VerifyCodeDialog, where the
        // real code resets the password and returns to the login dialog.
        Dialog set = setPassword(dialog(), "wrong", "Invalid verification code");
        set = setPassword(go(set, ViewIds.backButton, VerifyCodeDialog.class), server.sentCodes.get("dave@mail.test"), "Password reset");
        assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
        assertFalse(set.isShowing());
        // After the reset the old password no longer logs in.
        assertFalse(logIn("dave", "old-pw"));
        assertTrue(logIn("dave", "new-pw"));
    }

    @Test
    public void accountCentreNeedsValidSession() throws Exception {
        register("ivy", "pw");
        openAccount().dismiss();
        // The server refuses this token: the account centre must not open, and the game gets no
        // callback.
        session().setAccessToken("stale");
        sdk().startLoginOnUiThread();
        awaitToast("Invalid access token");
        assertFalse(dialog().isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void linkEmailRefusesWrongCode() throws Exception {
        register("eve", "pw");
        linkEmail("eve@mail.test");
    }

    @Test
    public void changePasswordChecksOldAndConfirm() throws Exception {
        register("erin", "pw1");
        // The change-password button opens SignUpDialog, which acts as the change-password form
        // here.
        Dialog change = go(openAccount(), ViewIds.changePasswordButton, SignUpDialog.class);
        // Checks run in order: the old password first, then the confirm field; only a full match
        // changes the password and closes the dialog.
        type(change, ViewIds.oldPasswordInput, "bad");
        type(change, ViewIds.passwordInput, "pw2");
        type(change, ViewIds.confirmPasswordInput, "pw2");
        click(change, ViewIds.savePasswordButton);
        awaitToast("Old password is incorrect");
        type(change, ViewIds.oldPasswordInput, "pw1");
        type(change, ViewIds.confirmPasswordInput, "pw3");
        click(change, ViewIds.savePasswordButton);
        awaitToast("Passwords do not match");
        type(change, ViewIds.confirmPasswordInput, "pw2");
        click(change, ViewIds.savePasswordButton);
        awaitToast("Password changed");
        assertFalse(change.isShowing());
        assertFalse(logIn("erin", "pw1"));
        assertTrue(logIn("erin", "pw2"));
    }

    @Test
    public void guestBecomesAccount() throws Exception {
        // Quick login makes a guest account whose id must survive the upgrade.
        click(showLogin(), ViewIds.quickLoginButton);
        await(() -> lastLogin != null);
        int guestId = lastLogin.userId;
        Dialog create = go(openAccount(), ViewIds.createAccountButton, CreateAccountDialog.class);
        type(create, ViewIds.usernameInput, "frank");
        type(create, ViewIds.passwordInput, "pw-frank");
        type(create, ViewIds.confirmPasswordInput, "other");
        click(create, ViewIds.createAccountButton);
        awaitToast("Passwords do not match");
        type(create, ViewIds.confirmPasswordInput, "pw-frank");
        click(create, ViewIds.createAccountButton);
        awaitToast("Account created");
        assertFalse(create.isShowing());
        assertTrue(logIn("frank", "pw-frank"));
        // Creating an account from the guest session keeps the same user id rather than making a
        // new user.
        assertEquals(guestId, lastLogin.userId);
    }

    private void socialLogin(int button, String extra) throws InterruptedException {
        click(showLogin(), button);
        // Takes the request code of the sign-in activity the button started, so the result is fed
        // back under the same code.
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The extra name differs per provider: id_token for Google, access_token for Facebook.
        sdk().onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra(extra, "token-" + button));
        await(() -> lastLogin != null);
        // Cleared so assertLoggedOut sees only the calls that logout makes.
        calls.clear();
    }

    private void assertLoggedOut() {
        // Exactly one logout call reached the game, and the session and the Firebase user are both
        // gone.
        assertEquals(List.of("logout"), calls);
        assertEquals("", session().getAccessToken());
        assertEquals(0, session().getUserId());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        calls.clear();
    }

    @Test
    public void logoutByLoginType() throws Exception {
        socialLogin(ViewIds.googleLoginButton, "id_token");
        // Google logout is deferred: right after the call the token is still stored and no call
        // has arrived; it completes only once the main looper runs.
        sdk().logout();
        assertFalse(session().getAccessToken().isEmpty());
        assertTrue(calls.isEmpty());
        idle();
        assertLoggedOut();

        socialLogin(ViewIds.facebookLoginButton, "access_token");
        // Facebook and username logins log out at once, with no idle needed.
        sdk().logout();
        assertLoggedOut();

        register("hank", "pw");
        sdk().logout();
        assertLoggedOut();
    }

    @Test
    public void deleteUserRemovesAccount() throws Exception {
        register("gina", "pw");
        DeleteUserRequest delete = new DeleteUserRequest(activity);
        delete.setCallback(reply);
        // The same request object is sent twice; the second time its token belongs to a deleted
        // account.
        assertEquals("Account deleted", send(delete));
        assertEquals("error Invalid access token", send(delete));
        // The deleted user can no longer log in.
        assertFalse(logIn("gina", "pw"));
    }

    @Test
    public void refusalsSentWithSuccessStatusReachOnError() throws Exception {
        DeleteUserRequest delete = new DeleteUserRequest(activity);
        RefreshTokenRequest refresh = new RefreshTokenRequest(activity);
        VerifyCodeRequest verify = new VerifyCodeRequest(activity, "a@b.c", RequestType.LINK_EMAIL);
        ChangePasswordRequest change = new ChangePasswordRequest(activity, "a", "b", "b");
        delete.setCallback(reply);
        refresh.setCallback(reply);
        verify.setCallback(reply);
        // ChangePasswordRequest takes its MessageCallback through setListener rather than
        // setCallback.
        change.setListener(reply);
        for (ApiRequest request : new ApiRequest[] {delete, refresh, verify, change}) {
            // Fed straight to onResponse as if HTTP succeeded: a status of 403 inside the body
            // must still reach onError with the body's message, for all four request types.
            request.onResponse("u", new JSONObject("{\"status\":403,\"code\":0,\"message\":\"Refused\"}"));
        }
        assertEquals(Collections.nCopies(4, "error Refused"), replies);
    }

    @Test
    public void refreshTokenReplacesBothTokens() throws Exception {
        register("kim", "pw");
        String access = session().getAccessToken(), refresh = session().getRefreshToken();
        RefreshTokenRequest request = new RefreshTokenRequest(activity);
        request.setCallback(reply);
        // Both tokens in the session are replaced.
        assertEquals("Token refreshed", send(request));
        assertNotEquals(access, session().getAccessToken());
        assertNotEquals(refresh, session().getRefreshToken());
        openAccount().dismiss();
        // The replaced access token is no longer accepted by the account centre.
        session().setAccessToken(access);
        sdk().startLoginOnUiThread();
        awaitToast("Invalid access token");
        // The replaced refresh token is refused as well.
        session().setRefreshToken(refresh);
        request = new RefreshTokenRequest(activity);
        request.setCallback(reply);
        assertEquals("error Invalid refresh token", send(request));
    }

    @Test
    public void backAndCloseButtons() throws Exception {
        // Back buttons: set password goes to verify code, then forgot password, then login. The
        // link-email branch goes from verify code to link email to the account dialog, and each of
        // the account dialog's sub-dialogs returns to it.
        Dialog d = show(new SetPasswordDialog(activity));
        d = go(d, ViewIds.backButton, VerifyCodeDialog.class);
        d = go(d, ViewIds.backButton, ForgotPasswordDialog.class);
        go(d, ViewIds.backButton, LoginDialog.class);
        d = show(new VerifyCodeDialog(activity, DialogType.LINK_TO_EMAIL_DIALOG));
        d = go(d, ViewIds.backButton, LinkEmailDialog.class);
        d = go(d, ViewIds.backButton, AccountDialog.class);
        d = go(d, ViewIds.changePasswordButton, SignUpDialog.class);
        d = go(d, ViewIds.backButton, AccountDialog.class);
        d = go(d, ViewIds.createAccountButton, CreateAccountDialog.class);
        d = go(d, ViewIds.backButton, AccountDialog.class);
        // Every dialog, including the account dialog left from above, closes on its close button;
        // the class name in the message shows which one did not.
        for (Dialog c : new Dialog[] {d, show(new LinkEmailDialog(activity)), show(new SignUpDialog(activity)),
                show(new CreateAccountDialog(activity)), show(new ForgotPasswordDialog(activity)),
                show(new VerifyCodeDialog(activity, DialogType.FORGOT_PASSWORD_DIALOG)), show(new SetPasswordDialog(activity))}) {
            click(c, ViewIds.closeButton);
            assertFalse(c.getClass().getSimpleName(), c.isShowing());
        }
    }
}
