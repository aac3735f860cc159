/*
 * Full-screen dialog that sends an email address through VerifyCodeRequest with
 * RequestType.LINK_EMAIL to get a verification code. bindViews wires close, back and send to
 * onClick, and send runs submit. On success it toasts, opens a VerifyCodeDialog of type
 * LINK_TO_EMAIL_DIALOG carrying the same address, and dismisses itself. On error it hides
 * progress, toasts and stays open. Back shows a new AccountDialog.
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

public class LinkEmailDialog extends BaseDialog implements View.OnClickListener {
  private final Context context;
  private EditText emailField;

  public LinkEmailDialog(Context context) {
    super(context);
    this.context = context;
  }

  private void submit() {
    // Captured once here, so the address typed at submit time is the one handed to the next
    // dialog, even if the field is edited while the request runs.
    String email = this.emailField.getText().toString();
    this.showProgress();
    VerifyCodeRequest request = new VerifyCodeRequest(this.context, email, RequestType.LINK_EMAIL);
    request.setCallback(new MessageCallback() {
      @Override
      public void onSuccess(String msg) {
        LinkEmailDialog.this.hideProgress();
        Toast.makeText(LinkEmailDialog.this.context, msg, Toast.LENGTH_SHORT).show();
        VerifyCodeDialog dialog = new VerifyCodeDialog(LinkEmailDialog.this.context, DialogType.LINK_TO_EMAIL_DIALOG);
        // Set before show() so the code-entry dialog already has the address when it starts; the
        // field is assigned directly, with no setter.
        dialog.email = email;
        dialog.show();
        LinkEmailDialog.this.dismiss();
      }

      @Override
      public void onError(String msg) {
        LinkEmailDialog.this.hideProgress();
        Toast.makeText(LinkEmailDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    request.execute();
  }

  private void bindViews() {
    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    ImageButton backButton = this.findViewById(ViewIds.backButton);
    closeButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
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
      (new AccountDialog(this.context)).show();
      DeviceInfo.trackDialogShown(this);
    } else if (id == ViewIds.sendCodeButton) {
      this.submit();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogLinkEmail);
    Window window = this.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    // Not cancelable, so only the buttons close this dialog.
    this.setCancelable(false);
    this.bindViews();
  }
}
