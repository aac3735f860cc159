/*
 * Reads a code and acts on it by type. For FORGOT_PASSWORD_DIALOG it passes the code to a
 * SetPasswordDialog; for LINK_TO_EMAIL_DIALOG it sends a LinkEmailRequest with the email the
 * caller set and shows the server's message. The back button opens the dialog that comes before
 * this step for the type, and close dismisses it. The window setup matches AccountDialog's:
 * transparent, full-screen, not cancelable.
 */
package app.auth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import api.LinkEmailRequest;

import app.sdk.LayoutIds;
import app.sdk.ViewIds;

import callback.MessageCallback;

import base.BaseDialog;

import util.DeviceInfo;

import types.DialogType;

public class VerifyCodeDialog extends BaseDialog implements View.OnClickListener {
  private final Context context;
  /**
   * Fixed at construction; it decides both what confirm does and where back leads.
   */
  private final DialogType type;
  private EditText codeField;
  /**
   * Set by the creator before confirm is pressed; only the link-email path reads it.
   */
  String email;

  public VerifyCodeDialog(Context context, DialogType type) {
    super(context);
    this.context = context;
    this.type = type;
  }

  private void submit() {
    // Taken as typed, with no trimming or emptiness check, so an empty field forwards or sends "".
    String code = this.codeField.getText().toString();
    // Types other than these two fall through both branches, so confirm does nothing for them.
    if (this.type == DialogType.FORGOT_PASSWORD_DIALOG) {
      // No request is made here: the code travels to SetPasswordDialog as its resetToken, and this
      // dialog stays open beneath it.
      SetPasswordDialog dialog = new SetPasswordDialog(this.context);
      dialog.resetToken = code;
      dialog.show();
      DeviceInfo.trackDialogShown(this);
    } else if (this.type == DialogType.LINK_TO_EMAIL_DIALOG) {
      // Shown before execute and hidden in both callbacks, so either reply removes the spinner.
      this.showProgress();
      LinkEmailRequest request = new LinkEmailRequest(this.context, this.email, code);
      request.setListener(new MessageCallback() {
        @Override
        public void onSuccess(String msg) {
          VerifyCodeDialog.this.hideProgress();
          Toast.makeText(VerifyCodeDialog.this.context, msg, Toast.LENGTH_SHORT).show();
          // Only success closes the dialog; on error it stays open with the code still entered,
          // ready for a retry.
          VerifyCodeDialog.this.dismiss();
        }

        @Override
        public void onError(String msg) {
          VerifyCodeDialog.this.hideProgress();
          Toast.makeText(VerifyCodeDialog.this.context, msg, Toast.LENGTH_SHORT).show();
        }
      });
      request.execute();
    }
  }

  private void bindViews() {
    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    ImageButton backButton = this.findViewById(ViewIds.backButton);
    closeButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    this.codeField = this.findViewById(ViewIds.codeInput);
    AppCompatButton confirmButton = this.findViewById(ViewIds.confirmButton);
    confirmButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.closeButton) {
      this.dismiss();
    } else if (id == ViewIds.backButton) {
      // Every type except FORGOT_PASSWORD_DIALOG goes back to LinkEmailDialog; the new dialog
      // opens over this one, which is not dismissed.
      Dialog dialog = this.type == DialogType.FORGOT_PASSWORD_DIALOG
        ? new ForgotPasswordDialog(this.context) : new LinkEmailDialog(this.context);
      dialog.show();
      DeviceInfo.trackDialogShown(this);
    } else if (id == ViewIds.confirmButton) {
      this.submit();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before bindViews, whose lookups search this layout.
    this.setContentView(LayoutIds.dialogVerifyCode);
    Window window = this.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    this.setCancelable(false);
    this.bindViews();
  }
}
