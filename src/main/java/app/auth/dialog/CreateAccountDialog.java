/*
 * Full-screen dialog that collects a username, a password and its confirmation and sends them
 * through UpdatePasswordRequest. onCreate inflates the layout and calls bindViews, which wires the
 * close, back and create buttons to onClick, and create runs submit. submit shows progress and
 * fires the request. The callback hides progress and toasts the returned message on both outcomes,
 * but closes the dialog only on success. Back opens a new AccountDialog without dismissing this
 * one.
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

import api.UpdatePasswordRequest;

import app.sdk.LayoutIds;
import app.sdk.ViewIds;

import callback.MessageCallback;

import base.BaseDialog;

import util.DeviceInfo;

public class CreateAccountDialog extends BaseDialog implements View.OnClickListener {
  private final Context context;

  private EditText usernameField, passwordField, confirmPasswordField;

  public CreateAccountDialog(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Reads all three fields as typed, with no local checks, so empty or mismatched input still goes
   * out and the request's message is the only feedback.
   */
  private void submit() {
    String username = this.usernameField.getText().toString();
    String password = this.passwordField.getText().toString();
    String confirmPassword = this.confirmPasswordField.getText().toString();
    this.showProgress();

    UpdatePasswordRequest request = new UpdatePasswordRequest(this.context, username, password, confirmPassword);
    request.setListener(new MessageCallback() {
      @Override
      public void onSuccess(String message) {
        CreateAccountDialog.this.hideProgress();
        Toast.makeText(CreateAccountDialog.this.context, message, Toast.LENGTH_SHORT).show();
        // Dismissal happens only on success; on error the dialog stays open with its input intact
        // so the user can correct it and retry.
        CreateAccountDialog.this.dismiss();
      }

      @Override
      public void onError(String message) {
        CreateAccountDialog.this.hideProgress();
        Toast.makeText(CreateAccountDialog.this.context, message, Toast.LENGTH_SHORT).show();
      }
    });
    request.execute();
  }

  private void bindViews() {
    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    ImageButton backButton = this.findViewById(ViewIds.backButton);
    closeButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    this.usernameField = this.findViewById(ViewIds.usernameInput);
    this.passwordField = this.findViewById(ViewIds.passwordInput);
    this.confirmPasswordField = this.findViewById(ViewIds.confirmPasswordInput);
    AppCompatButton createButton = this.findViewById(ViewIds.createAccountButton);
    createButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.closeButton) {
      this.dismiss();
    } else if (id == ViewIds.backButton) {
      (new AccountDialog(this.context)).show();
      // The new AccountDialog is shown over this one, which stays open, and it is this dialog that
      // is passed to the tracker.
      DeviceInfo.trackDialogShown(this);
    } else if (id == ViewIds.createAccountButton) {
      this.submit();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogCreateAccount);
    Window window = this.getWindow();
    // A transparent background plus MATCH_PARENT (-1) in both directions lets the layout fill the
    // screen. Making the dialog not cancelable means the back key and outside taps do not close
    // it.
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    this.setCancelable(false);
    this.bindViews();
  }
}
