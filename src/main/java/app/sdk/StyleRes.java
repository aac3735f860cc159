/*
 * Holds one style resource id as an int constant.
 */
package app.sdk;

public final class StyleRes {
    public static final int appStyle = 0x7f05030f;
}
