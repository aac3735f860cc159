/*
 * Thin wrapper over Toast.makeText; callers must still call show on the returned toast.
 */
package util;

import android.content.Context;
import android.widget.Toast;

public final class MessageHelper {
    public static Toast makeText(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
