/*
 * Login type stored in the session; NEXT_ID is the fallback when none is stored.
 */
package types;

public enum IdType {
    NEXT_ID, QUICK, GOOGLE, FACEBOOK
}
