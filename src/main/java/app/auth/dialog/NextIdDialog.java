/*
 * Registration dialog that takes an identifier, a password, its confirmation and one extra field,
 * and sends them through RegisterRequest with IdType.NEXT_ID. bindViews fetches the listener from
 * PaymentListenerHolder, the same source the login dialog uses, and wires back and register to
 * onClick. On success the dialog closes and the listener, if any, gets the AuthResult. On error a
 * toast is shown and the input is kept. Back opens a new LoginDialog.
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

import api.RegisterRequest;

import app.sdk.LayoutIds;
import app.sdk.LoginSuccessListener;
import app.sdk.ViewIds;

import app.billing.PaymentListenerHolder;

import callback.LoginCallback;

import base.BaseDialog;

import util.DeviceInfo;

import model.AuthResult;

import types.IdType;

public class NextIdDialog extends BaseDialog implements View.OnClickListener {
  private final Context context;

  private EditText nextIdField, passwordField, confirmPasswordField, additionalInfoField;

  /**
   * Null when PaymentListenerHolder has no listener; then success only closes the dialog.
   */
  private LoginSuccessListener loginSuccessListener;

  public NextIdDialog(Context context) {
    super(context);
    this.context = context;
  }

  private void submit() {
    String nextId = this.nextIdField.getText().toString();
    String password = this.passwordField.getText().toString();
    String confirmPassword = this.confirmPasswordField.getText().toString();
    String next = this.additionalInfoField.getText().toString();
    this.showProgress();

    // The uid argument is empty for this route, unlike the Google and Facebook ones, and the extra
    // field goes in last. Password and confirmation are sent separately, so any mismatch check is
    // left to the request.
    RegisterRequest registerRequest = new RegisterRequest(this.context, nextId, password, confirmPassword, IdType.NEXT_ID, "", next);
    registerRequest.setListener(new LoginCallback() {
      @Override
      public void onSuccess(AuthResult data) {
        // Here the dialog is dismissed before progress is hidden, the reverse of the error path;
        // both happen before the listener is called.
        NextIdDialog.this.dismiss();
        NextIdDialog.this.hideProgress();
        if (NextIdDialog.this.loginSuccessListener != null) {
          NextIdDialog.this.loginSuccessListener.onLoginSuccess(data);
        }
      }

      @Override
      public void onError(String msg) {
        NextIdDialog.this.hideProgress();
        Toast.makeText(NextIdDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    registerRequest.execute();
  }

  private void bindViews() {
    this.loginSuccessListener = PaymentListenerHolder.getInstance().getListener();

    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    // The close button is hidden, leaving back and register as the visible ways out.
    closeButton.setVisibility(View.INVISIBLE);
    ImageButton backButton = this.findViewById(ViewIds.backButton);
    closeButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    this.nextIdField = this.findViewById(ViewIds.usernameInput);
    this.passwordField = this.findViewById(ViewIds.passwordInput);
    this.confirmPasswordField = this.findViewById(ViewIds.confirmPasswordInput);
    this.additionalInfoField = this.findViewById(ViewIds.additionalInfoInput);
    AppCompatButton subsequent = this.findViewById(ViewIds.registerButton);
    subsequent.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.closeButton) {
      this.dismiss();
    } else if (id == ViewIds.backButton) {
      (new LoginDialog(this.context)).show();
      DeviceInfo.trackDialogShown(this);
    } else if (id == ViewIds.registerButton) {
      this.submit();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogNextId);
    Window window = this.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    this.setCancelable(false);
    this.bindViews();
  }
}
