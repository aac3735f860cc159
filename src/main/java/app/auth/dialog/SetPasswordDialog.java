/*
 * Final step of a password reset: sends the reset token, together with the values of two input
 * fields, through ForgetPasswordRequest. The token lives in the package-visible resetToken field,
 * which code in this package must set before the user saves. On success it toasts, shows a new
 * LoginDialog and dismisses itself; on error it toasts and stays open. Back creates a new
 * VerifyCodeDialog in forgot-password mode.
 */
package app.auth.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import api.ForgetPasswordRequest;

import app.sdk.LayoutIds;
import app.sdk.ViewIds;

import callback.MessageCallback;

import base.BaseDialog;

import util.DeviceInfo;

import types.DialogType;

public class SetPasswordDialog extends BaseDialog implements View.OnClickListener {
  private final Context context;
  private EditText emailField;
  private EditText passwordField;
  /**
   * Null until set from outside; while it is null, submit does nothing.
   */
  String resetToken = null;

  public SetPasswordDialog(Context context) {
    super(context);
    this.context = context;
  }

  private void submit() {
    String email = this.emailField.getText().toString();
    String password = this.passwordField.getText().toString();
    // The token check comes after the fields are read but before progress is shown, so a missing
    // token returns silently with no spinner or message.
    if (resetToken == null) {
      return;
    }

    this.showProgress();

    ForgetPasswordRequest forgotPasswordRequest = new ForgetPasswordRequest(this.context, resetToken, email, password);
    forgotPasswordRequest.setListener(new MessageCallback() {
      @Override
      public void onSuccess(String msg) {
        SetPasswordDialog.this.hideProgress();
        Toast.makeText(SetPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
        (new LoginDialog(SetPasswordDialog.this.context)).show();
        // The login dialog is opened before this one is dismissed, so the user lands back at
        // sign-in.
        SetPasswordDialog.this.dismiss();
      }

      @Override
      public void onError(String msg) {
        SetPasswordDialog.this.hideProgress();
        Toast.makeText(SetPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    forgotPasswordRequest.execute();
  }

  private void bindViews() {
    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    closeButton.setVisibility(View.INVISIBLE);
    ImageButton backButton = this.findViewById(ViewIds.backButton);
    closeButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    this.emailField = this.findViewById(ViewIds.passwordInput);
    this.passwordField = this.findViewById(ViewIds.confirmPasswordInput);
    AppCompatButton saveButton = this.findViewById(ViewIds.savePasswordButton);
    saveButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.closeButton) {
      this.dismiss();
    } else if (id == ViewIds.backButton) {
      (new VerifyCodeDialog(this.context, DialogType.FORGOT_PASSWORD_DIALOG)).show();
      // The new code-entry dialog starts fresh, and this dialog stays open behind it.
      DeviceInfo.trackDialogShown(this);
    } else if (id == ViewIds.savePasswordButton) {
      this.submit();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogSetPassword);
    Window window = this.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    this.setCancelable(false);
    this.bindViews();
  }
}
