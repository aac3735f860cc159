/*
 * Full-screen dialog that asks for an address and requests a verification code through
 * VerifyCodeRequest with RequestType.FORGOT_PASSWORD. bindViews wires the buttons, and send runs
 * submit, which shows progress until the callback arrives. On success it opens a VerifyCodeDialog
 * of type FORGOT_PASSWORD_DIALOG, toasts the message and dismisses itself. On error it only hides
 * progress and toasts. Back opens a new LoginDialog.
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

import api.VerifyCodeRequest;

import app.sdk.LayoutIds;
import app.sdk.ViewIds;

import callback.MessageCallback;

import base.BaseDialog;

import util.DeviceInfo;

import types.DialogType;
import types.RequestType;

public class ForgotPasswordDialog extends BaseDialog implements View.OnClickListener {
  private final Context context;
  private EditText emailField;

  public ForgotPasswordDialog(Context context) {
    super(context);
    this.context = context;
  }

  private void submit() {
    // The email field's text is sent unchanged as the request's identifier, with no local check,
    // so empty input still goes out.
    String username = this.emailField.getText().toString();
    this.showProgress();
    VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest(this.context, username, RequestType.FORGOT_PASSWORD);
    verifyCodeRequest.setCallback(new MessageCallback() {
      @Override
      public void onSuccess(String msg) {
        ForgotPasswordDialog.this.hideProgress();
        (new VerifyCodeDialog(ForgotPasswordDialog.this.context, DialogType.FORGOT_PASSWORD_DIALOG)).show();
        // The code-entry dialog is created with only a type and no address is handed to it, unlike
        // the link-email flow.
        Toast.makeText(ForgotPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
        ForgotPasswordDialog.this.dismiss();
      }

      @Override
      public void onError(String msg) {
        ForgotPasswordDialog.this.hideProgress();
        Toast.makeText(ForgotPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    verifyCodeRequest.execute();
  }

  private void bindViews() {
    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    // The close button is hidden but keeps its space in the layout and its click listener. The
    // back button, held here as helpButton, returns to login.
    closeButton.setVisibility(View.INVISIBLE);
    ImageButton helpButton = this.findViewById(ViewIds.backButton);
    closeButton.setOnClickListener(this);
    helpButton.setOnClickListener(this);
    this.emailField = this.findViewById(ViewIds.emailInput);
    AppCompatButton sendButton = this.findViewById(ViewIds.sendCodeButton);
    sendButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.closeButton) {
      this.dismiss();
    } else if (id == ViewIds.backButton) {
      (new LoginDialog(this.context)).show();
      DeviceInfo.trackDialogShown(this);
    } else if (id == ViewIds.sendCodeButton) {
      this.submit();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogForgotPassword);
    Window window = this.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    this.setCancelable(false);
    this.bindViews();
  }
}
