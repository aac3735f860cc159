/*
 * Republishes view ids under the names the dialogs compare against. AccountDialog and
 * VerifyCodeDialog look up their views with these in bindViews and match view.getId() against them
 * in onClick. A layout that uses a different id leaves findViewById returning null for that view.
 * One constant serves every layout that has the id, as closeButton does for both dialogs.
 */
package app.sdk;

public final class ViewIds {
    public static final int additionalInfoInput = R.id.additional_info_input;
    public static final int backButton = R.id.back_button;
    public static final int changePasswordButton = R.id.change_password_button;
    /**
     * Treated as dismiss by the onClick of both AccountDialog and VerifyCodeDialog.
     */
    public static final int closeButton = R.id.close_button;
    /**
     * The field VerifyCodeDialog reads the code from on confirm.
     */
    public static final int codeInput = R.id.code_input;
    /**
     * Clicking a view with this id makes VerifyCodeDialog submit.
     */
    public static final int confirmButton = R.id.confirm_button;
    public static final int confirmPasswordInput = R.id.confirm_password_input;
    public static final int createAccountButton = R.id.create_account_button;
    public static final int dialogRoot = R.id.dialog_root;
    public static final int emailInput = R.id.email_input;
    public static final int facebookLoginButton = R.id.facebook_login_button;
    public static final int forgotPasswordText = R.id.forgot_password_text;
    public static final int googleLoginButton = R.id.google_login_button;
    public static final int header = R.id.header;
    public static final int headerTitle = R.id.header_title;
    public static final int languageIcon = R.id.language_icon;
    public static final int languageToggle = R.id.language_toggle;
    public static final int linkEmailButton = R.id.link_email_button;
    public static final int loginButton = R.id.login_button;
    public static final int noteText = R.id.note_text;
    public static final int oldPasswordInput = R.id.old_password_input;
    public static final int passwordInput = R.id.password_input;
    public static final int quickLoginButton = R.id.quick_login_button;
    public static final int registerButton = R.id.register_button;
    public static final int registerText = R.id.register_text;
    public static final int savePasswordButton = R.id.save_password_button;
    public static final int sendCodeButton = R.id.send_code_button;
    public static final int subtitleText = R.id.subtitle_text;
    public static final int titleText = R.id.title_text;
    public static final int usernameInput = R.id.username_input;
}
