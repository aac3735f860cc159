/*
 * Drawable resource ids as int constants: three fixed literals, two copied from R.drawable fields.
 */
package app.sdk;

public final class DrawableRes {
    public static final int background = 0x7f0700d3;
    public static final int icon = 0x7f0700d5;
    public static final int logo = 0x7f0700df;
    public static final int iconVietnamese = R.drawable.icon_vietnamese;
    public static final int iconEnglish = R.drawable.icon_english;
}
