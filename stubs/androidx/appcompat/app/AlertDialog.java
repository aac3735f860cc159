// Stand-in for AppCompat's AlertDialog and Builder, over the platform AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Extends the platform AlertDialog, unlike AppCompat's, which extends AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int theme) { super(context, theme); }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title, message, positive, negative;
        private DialogInterface.OnClickListener onPositive, onNegative;

        public Builder(Context context, int themeResId) { this.context = context; this.theme = themeResId; }
        public Builder setTitle(CharSequence t) { title = t; return this; }
        public Builder setMessage(CharSequence m) { message = m; return this; }
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { positive = text; onPositive = l; return this; }
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { negative = text; onNegative = l; return this; }

        public AlertDialog create() {
            AlertDialog d = new AlertDialog(context, theme);
            d.setTitle(title);
            d.setMessage(message);
            d.setButton(BUTTON_POSITIVE, positive, onPositive);
            d.setButton(BUTTON_NEGATIVE, negative, onNegative);
            return d;
        }
    }
}
