/*
 * Theme resource id passed to AlertDialog.Builder in showLoginSuccessDialog.
 */
package app.sdk;

public final class ThemeRes {
    public static final int appTheme = 0x7f120140;
}
