/*
 * Republishes string resource ids under short names, so code can write StringIds.login instead of
 * going through the generated R class. Each constant holds an int resource id, not the text
 * itself. The text has to be read through a Context's resources, and the id only resolves in the
 * package whose R class defined it.
 */
package app.sdk;

public final class StringIds {
    public static final int apiBaseUrl = R.string.api_base_url;
    public static final int dialogMessage = R.string.dialog_message;
    public static final int dialogNegative = R.string.dialog_negative;
    public static final int dialogPositive = R.string.dialog_positive;
    public static final int dialogTitle = R.string.dialog_title;
    public static final int forgotPassword = R.string.forgot_password;
    public static final int headerTitle = R.string.header_title;
    public static final int login = R.string.login;
    public static final int loginNote = R.string.login_note;
    public static final int loginSuccess = R.string.login_success;
    public static final int loginSuccessFormat = R.string.login_success_format;
    public static final int loginTitle = R.string.login_title;
    public static final int loginWithFacebook = R.string.login_with_facebook;
    public static final int loginWithGoogle = R.string.login_with_google;
    public static final int passwordHint = R.string.password_hint;
    public static final int passwordKey = R.string.password_key;
    public static final int quickLogin = R.string.quick_login;
    public static final int register = R.string.register;
    public static final int usernameHint = R.string.username_hint;
    public static final int webClientId = R.string.web_client_id;
}
