// Stand-in for Firebase Dynamic Links: the link is the launch Intent's data URI (null if none).
package b7;

import android.content.Intent;
import android.net.Uri;
import q5.i_2;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 b() { return instance; }

    public i_2<b_2> a(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return new i_2<>(data == null ? null : new b_2(data), null);
    }
}
