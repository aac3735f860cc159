// Stand-in for the advertising-id client: one random advertising id per process.
package v3;

import android.content.Context;
import java.util.UUID;

public class a_2 {
    public static a_3 a(Context context) { return new a_3(); }

    public static class a_3 {
        private static final String ID = UUID.randomUUID().toString();
        public String a() { return ID; }
    }
}
