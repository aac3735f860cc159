/*
 * Republishes layout resource ids under the names the dialogs use; AccountDialog inflates
 * dialogAccount and VerifyCodeDialog inflates dialogVerifyCode. Each constant must name a layout
 * that contains the views those dialogs look up.
 */
package app.sdk;

public final class LayoutIds {
    public static final int dialogAccount = R.layout.dialog_account;
    public static final int dialogCreateAccount = R.layout.dialog_create_account;
    public static final int dialogForgotPassword = R.layout.dialog_forgot_password;
    public static final int dialogLinkEmail = R.layout.dialog_link_email;
    public static final int dialogLogin = R.layout.dialog_login;
    public static final int dialogNextId = R.layout.dialog_next_id;
    public static final int dialogSetPassword = R.layout.dialog_set_password;
    public static final int dialogSignUp = R.layout.dialog_sign_up;
    public static final int dialogVerifyCode = R.layout.dialog_verify_code;
}
