// Stand-in for the Facebook SDK's static settings: stores the flags.
package y1;

public class e0_2 {
    private static boolean autoLogAppEvents, advertiserIdCollection, autoInit, initialized;

    public static void X(boolean on) { autoLogAppEvents = on; }
    public static void V(boolean on) { advertiserIdCollection = on; }
    public static void W(boolean on) { autoInit = on; }
    public static void j() { initialized = true; }
}
