// Stand-in for FirebaseApp: r() initializes the app once with its Context.
package w6;

import android.content.Context;

public class e_2 {
    private static e_2 app;
    public static synchronized e_2 r(Context context) {
        if (app == null) app = new e_2();
        return app;
    }
}
