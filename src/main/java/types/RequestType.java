/*
 * Purpose of a verification code request, passed to VerifyCodeRequest.
 */
package types;

public enum RequestType {
    FORGOT_PASSWORD, LINK_EMAIL
}
