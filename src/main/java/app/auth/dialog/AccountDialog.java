/*
 * Full-screen, non-cancelable dialog whose buttons each open another account dialog on top of it;
 * within this class, only the close button dismisses it. onCreate inflates the layout, makes the
 * window background transparent and binds the click listener. onClick maps the clicked view's id
 * to the dialog to show.
 */
package app.auth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;

import app.sdk.LayoutIds;
import app.sdk.ViewIds;

import base.BaseDialog;

import util.DeviceInfo;

// The account centre: link an email, change the password, or turn a guest into an account.
public class AccountDialog extends BaseDialog implements View.OnClickListener {
  /**
   * Kept so each child dialog gets the same context this one was built with.
   */
  private final Context context;

  public AccountDialog(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Must run after setContentView, since the lookups search the inflated layout and would find
   * nothing before it.
   */
  private void bindViews() {
    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    closeButton.setOnClickListener(this);
    AppCompatButton linkEmailButton = this.findViewById(ViewIds.linkEmailButton);
    AppCompatButton changePasswordButton = this.findViewById(ViewIds.changePasswordButton);
    AppCompatButton createAccountButton = this.findViewById(ViewIds.createAccountButton);
    linkEmailButton.setOnClickListener(this);
    changePasswordButton.setOnClickListener(this);
    createAccountButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Close returns at once, so it is never tracked the way the other buttons are.
    if (id == ViewIds.closeButton) {
      this.dismiss();
      return;
    }
    // Ids not listed below return without showing anything; this dialog stays open beneath
    // whichever one is shown.
    Dialog dialog;
    if (id == ViewIds.linkEmailButton) {
      dialog = new LinkEmailDialog(this.context);
    } else if (id == ViewIds.changePasswordButton) {
      dialog = new SignUpDialog(this.context);
    } else if (id == ViewIds.createAccountButton) {
      dialog = new CreateAccountDialog(this.context);
    } else {
      return;
    }
    // Tracking runs only after a child was shown, and it is given this dialog, not the child.
    dialog.show();
    DeviceInfo.trackDialogShown(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogAccount);
    Window window = this.getWindow();
    // A color of 0 is fully transparent, so only the layout's own drawing shows.
    window.setBackgroundDrawable(new ColorDrawable(0));
    // -1 by -1 is MATCH_PARENT in both directions, so the window fills the screen.
    window.setLayout(-1, -1);
    // Back presses and outside touches do not close it.
    this.setCancelable(false);
    this.bindViews();
  }
}
