/*
 * Which path a VerifyCodeDialog belongs to: forgot password or link email.
 */
package types;

public enum DialogType {
    FORGOT_PASSWORD_DIALOG, LINK_TO_EMAIL_DIALOG
}
