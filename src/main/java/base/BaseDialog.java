/*
 * A Dialog with a lazily built progress dialog that subclasses show before a request and hide in
 * its callbacks, as VerifyCodeDialog does.
 */
package base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class BaseDialog extends Dialog {
    private Dialog progress;

    public BaseDialog(Context context) {
        super(context);
    }

    // A non-cancelable spinner shown over the dialog while a request runs.
    public void showProgress() {
        // Built once, on first use, and reused after that, so repeated calls never stack spinners.
        if (progress == null) {
            progress = new Dialog(getContext());
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress.setContentView(new ProgressBar(getContext()));
            progress.setCancelable(false);
        }
        progress.show();
    }

    public void hideProgress() {
        // Does nothing when progress was never shown or is already hidden, so every reply path can
        // call it.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
