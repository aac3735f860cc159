/*
 * Main sign-in dialog offering four routes: username and password through LoginRequest, a quick
 * device login, and Google or Facebook sign-in exchanged for a Firebase credential. The device,
 * Google and Facebook routes all end in RegisterRequest, using a username and password derived
 * from an identifier. Every successful route dismisses the dialog and hands the AuthResult to the
 * listener taken from PaymentListenerHolder. onCreate runs setupViews, which pulls the shared
 * Firebase, Facebook and Google objects from SdkManager, before applyLanguage. Google and Facebook
 * results arrive through the host activity, which must pass them to handleActivityResult.
 */
package app.auth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import api.LoginRequest;
import api.RegisterRequest;

import app.billing.PaymentListenerHolder;

import app.sdk.DrawableRes;
import app.sdk.LayoutIds;
import app.sdk.LoginSuccessListener;
import app.sdk.SdkManager;
import app.sdk.StringIds;
import app.sdk.ViewIds;

import callback.LoginCallback;

import base.BaseDialog;

import util.DeviceInfo;

import model.AuthResult;

import types.IdType;
import types.Language;

import java.util.Arrays;
import java.util.List;

public class LoginDialog extends BaseDialog implements View.OnClickListener {
  private final String tag = this.getClass().getSimpleName();

  private final Context context;

  private EditText emailField, passwordField;

  private TextView subtitleText, registerLink, titleText, forgotPasswordLink, tipText;

  private AppCompatButton submitButton, googleButton, facebookButton, quickLoginButton;

  private ImageView languageIcon;
  private View backgroundView;

  /**
   * Receives the AuthResult of any successful login. It is taken from PaymentListenerHolder in
   * setupViews and may be null, in which case success only closes the dialog.
   */
  private LoginSuccessListener loginListener;

  private CallbackManager callbackManager;
  private FirebaseAuth firebaseAuth;

  private GoogleSignInClient googleSignInClient;

  private LoginManager facebookManager;

  /**
   * Request code for the Google sign-in activity; handleActivityResult uses it to tell Google
   * results apart from Facebook ones.
   */
  private final int googleSignInRequestCode = 9001;

  public LoginDialog(Context context) {
    super(context);
    this.context = context;
  }


  private void applyLanguageIcon(Language language) {
    if (language == Language.VIETNAMESE) {
      languageIcon.setImageResource(DrawableRes.iconVietnamese);
    } else {
      languageIcon.setImageResource(DrawableRes.iconEnglish);
    }

  }

  /**
   * Sets all visible texts from string resources, so the text follows whatever locale the context
   * resolves; lang itself only picks the flag icon. This method also attaches the login button's
   * click listener, so that button does nothing until it runs.
   */
  private void applyLanguage(Language lang) {
    titleText.setText(StringIds.loginTitle);
    subtitleText.setText(StringIds.login);
    emailField.setHint(StringIds.usernameHint);
    passwordField.setHint(StringIds.passwordHint);
    submitButton.setText(StringIds.login);
    submitButton.setOnClickListener(this);
    forgotPasswordLink.setText(StringIds.forgotPassword);
    registerLink.setText(StringIds.register);

    googleButton.setText(StringIds.loginWithGoogle);
    facebookButton.setText(StringIds.loginWithFacebook);
    quickLoginButton.setText(StringIds.quickLogin);
    tipText.setText(StringIds.loginNote);

    applyLanguageIcon(lang);

    // The header is optional in the layout; without it findViewById gives null and the header
    // title is skipped.
    RelativeLayout headerLayout = findViewById(ViewIds.header);
    if (headerLayout != null) {
      TextView titleText = headerLayout.findViewById(ViewIds.headerTitle);
      titleText.setText(StringIds.headerTitle);
    }
  }


  /**
   * Sends the two fields as typed. On success the dialog closes before the listener is called; on
   * error the message is toasted and the input is kept.
   */
  private void loginWithEmail() {
    String username = this.emailField.getText().toString();
    String password = this.passwordField.getText().toString();
    this.showProgress();
    LoginRequest usernameCredentialsRequest = new LoginRequest(context, username, password);
    usernameCredentialsRequest.setCallback(new LoginCallback() {
      @Override
      public void onSuccess(AuthResult data) {
        LoginDialog.this.hideProgress();
        LoginDialog.this.dismiss();

        if (LoginDialog.this.loginListener != null) {
          LoginDialog.this.loginListener.onLoginSuccess(data);
        }
      }

      @Override
      public void onError(String msg) {
        LoginDialog.this.hideProgress();
        Toast.makeText(LoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    usernameCredentialsRequest.execute();
  }

  /**
   * Device login: for a device id of abc, the username becomes device_abc and the password is
   * derived from the id and the passwordKey string. It goes through RegisterRequest with
   * IdType.QUICK and the id, passing the password twice, as password and as confirmation.
   */
  private void loginQuick() {
    String id = DeviceInfo.getDeviceId(context);
    String username = "device_" + id;
    String password = DeviceInfo.derivePassword(id, context.getString(StringIds.passwordKey));
    this.showProgress();

    RegisterRequest registerRequest = new RegisterRequest(this.context, username, password, password, IdType.QUICK, id, "");
    registerRequest.setListener(new LoginCallback() {
      @Override
      public void onSuccess(AuthResult data) {
        LoginDialog.this.hideProgress();
        LoginDialog.this.dismiss();

        if (LoginDialog.this.loginListener != null) {
          LoginDialog.this.loginListener.onLoginSuccess(data);
        }
      }

      @Override
      public void onError(String msg) {
        LoginDialog.this.hideProgress();
        Toast.makeText(LoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    registerRequest.execute();
  }

  private void signInWithFacebookToken(AccessToken token) {
    this.showProgress();
    // The Facebook access token becomes a Firebase credential. Progress stays shown until
    // completeFacebookSignIn or the register callback hides it.
    AuthCredential authCredential = FacebookAuthProvider.getCredential(token.getToken());
    firebaseAuth.signInWithCredential(authCredential)
      .addOnCompleteListener(task -> LoginDialog.this.completeFacebookSignIn(task));
  }

  private void handleGoogleResult(Task<GoogleSignInAccount> googleTask) {
    try {
      this.showProgress();
      // getResult throws ApiException when Google sign-in failed, so the catch below hides
      // progress and only logs the status code, with no message to the user.
      GoogleSignInAccount account = googleTask.getResult(ApiException.class);
      // Only the ID token is used; the access token argument is null.
      AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
      firebaseAuth.signInWithCredential(credential)
        .addOnCompleteListener(task -> LoginDialog.this.completeGoogleSignIn(task));
    } catch (ApiException e) {
      this.hideProgress();
      Log.w("TAG", "GoogleSignInAccount signInResult:failed code=" + e.getStatusCode());
    }
  }

  /**
   * Flips between the two languages: VIETNAMESE becomes ENGLISH and any other value becomes
   * VIETNAMESE. It then saves the choice and reapplies all texts.
   */
  private void toggleLanguage() {
    Language current = DeviceInfo.getLanguage();
    Language newLang = (current == Language.VIETNAMESE) ? Language.ENGLISH : Language.VIETNAMESE;
    DeviceInfo.saveLanguage(context, newLang);
    applyLanguage(newLang);
  }

  /**
   * On success, a Firebase uid of u1 gives the username fb_u1, and the password is derived from
   * that username with the passwordKey string. Registration then continues under IdType.FACEBOOK
   * with progress still showing. A null current user or a failed task hides progress and only
   * logs, so the user sees no message.
   */
  private void completeFacebookSignIn(Task task) {
    if (task.isSuccessful()) {
      Log.d(tag, "signInWithCredential:success");
      FirebaseUser user = this.firebaseAuth.getCurrentUser();
      if (user == null) {
        this.hideProgress();
        return;
      }
      String id = "fb_" + user.getUid();
      this.loginWithFirebaseUser(user, id, DeviceInfo.derivePassword(id, context.getString(StringIds.passwordKey)), IdType.FACEBOOK);

    } else {
      this.hideProgress();
      Log.w(tag, "signInWithCredential:failure", task.getException());
    }
  }

  /**
   * Same flow as the Facebook path, with prefix gg_ and IdType.GOOGLE, so uid u1 becomes username
   * gg_u1. The differing prefixes keep the two providers' usernames distinct for the same uid.
   */
  private void completeGoogleSignIn(Task task) {
    if (task.isSuccessful()) {
      Log.d(tag, "signInWithCredential:success");
      FirebaseUser user = this.firebaseAuth.getCurrentUser();
      if (user == null) {
        this.hideProgress();
        return;
      }
      String id = "gg_" + user.getUid();
      this.loginWithFirebaseUser(user, id, DeviceInfo.derivePassword(id, context.getString(StringIds.passwordKey)), IdType.GOOGLE);
    } else {
      this.hideProgress();
      Log.w(tag, "signInWithCredential:failure", task.getException());
    }
  }

  private void setupViews() {
    // The shared sign-in objects come from the SdkManager singleton and must already be set up
    // there when this dialog is created. This dialog is also stored in SdkManager.dialog.
    loginListener = PaymentListenerHolder.getInstance().getListener();
    this.firebaseAuth = SdkManager.getInstance().firebaseAuth;
    this.facebookManager = SdkManager.getInstance().loginManager;
    this.callbackManager = SdkManager.getInstance().callbackManager;
    this.googleSignInClient = SdkManager.getInstance().googleSignInClient;
    SdkManager.getInstance().dialog = this;

    ImageButton closeButton = this.findViewById(ViewIds.closeButton);
    closeButton.setOnClickListener(this);
    this.backgroundView = this.findViewById(ViewIds.dialogRoot);
    this.backgroundView.setOnTouchListener(new View.OnTouchListener() {
      // Consumes a release outside the view's visible bounds; any other touch dismisses the dialog.
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Action value 1 is MotionEvent.ACTION_UP, so the rectangle test applies to releases only.
        if (event.getAction() == 1) {
          Rect visibleRect = new Rect();
          view.getGlobalVisibleRect(visibleRect);
          if (!visibleRect.contains(x, y)) {
            return true;
          }
        }

        LoginDialog.this.dismiss();
        return false;
      }
    });
    this.forgotPasswordLink = this.findViewById(ViewIds.forgotPasswordText);
    this.registerLink = this.findViewById(ViewIds.registerText);
    this.forgotPasswordLink.setOnClickListener(this);
    this.registerLink.setOnClickListener(this);
    this.titleText = this.findViewById(ViewIds.titleText);
    this.subtitleText = this.findViewById(ViewIds.subtitleText);
    this.submitButton = this.findViewById(ViewIds.loginButton);
    this.emailField = this.findViewById(ViewIds.usernameInput);
    this.passwordField = this.findViewById(ViewIds.passwordInput);
    this.googleButton = this.findViewById(ViewIds.googleLoginButton);
    this.facebookButton = this.findViewById(ViewIds.facebookLoginButton);
    this.quickLoginButton = this.findViewById(ViewIds.quickLoginButton);
    LinearLayout languageToggle = this.findViewById(ViewIds.languageToggle);
    this.languageIcon = this.findViewById(ViewIds.languageIcon);
    this.tipText = this.findViewById(ViewIds.noteText);
    this.googleButton.setOnClickListener(this);
    this.facebookButton.setOnClickListener(this);
    this.quickLoginButton.setOnClickListener(this);
    languageToggle.setOnClickListener(this);

    // Reports that the form was shown each time the views are set up, which is once per onCreate.
    SdkManager.getInstance().trackJsonEvent("{\"event\":\"show_login_form\"}");
  }

  /**
   * Registers or logs in the provider account with the given username, the password sent as both
   * password and confirmation, the id type and the Firebase uid. The success toast is shown only
   * when a listener is set.
   */
  private void loginWithFirebaseUser(FirebaseUser user, String username, String password, IdType idType) {
    Log.d(this.tag, user.getProviderId());
    RegisterRequest registerRequest = new RegisterRequest(this.context, username, password, password, idType, user.getUid(), "");
    registerRequest.setListener(new LoginCallback() {
      @Override
      public void onSuccess(AuthResult data) {
        LoginDialog.this.hideProgress();
        LoginDialog.this.dismiss();
        if (LoginDialog.this.loginListener != null) {
          LoginDialog.this.loginListener.onLoginSuccess(data);
          Toast.makeText(LoginDialog.this.context, LoginDialog.this.context.getString(StringIds.loginSuccess), Toast.LENGTH_SHORT).show();
        }

      }

      @Override
      public void onError(String msg) {
        LoginDialog.this.hideProgress();
        Toast.makeText(LoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
      }
    });
    registerRequest.execute();
  }

  /**
   * Close and login act directly. Forgot password and register build a new dialog and fall through
   * to the shared show-and-track step below. Google, Facebook, quick login and the language toggle
   * return early, and unknown ids also return without effect. This dialog stays open under any
   * dialog it opens.
   */
  @Override
  public void onClick(View view) {
    int id = view.getId();

    if (id == ViewIds.closeButton) {
      this.dismiss();
    } else if (id == ViewIds.loginButton) {
      this.loginWithEmail();
    } else {
      Dialog dialog;
      if (id == ViewIds.forgotPasswordText) {
        dialog = new ForgotPasswordDialog(context);
      } else if (id == ViewIds.registerText) {
        dialog = new NextIdDialog(context);
      } else {
        Intent signInIntent;
        if (id == ViewIds.googleLoginButton) {
          signInIntent = this.googleSignInClient.getSignInIntent();
          // The result comes back to the host activity, which must forward it to
          // handleActivityResult with this request code.
          DeviceInfo.getActivity(context).startActivityForResult(signInIntent, this.googleSignInRequestCode);
        } else if (id == ViewIds.facebookLoginButton) {
          List permissions = Arrays.asList("email", "public_profile", "user_friends");
          // The context is cast to Activity, so this dialog must be created with an Activity
          // context or the Facebook button throws ClassCastException.
          this.facebookManager.logIn((Activity) this.context, permissions);
          FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
              Log.d(LoginDialog.this.tag, "facebook:onError", error);
            }

            @Override
            public void onSuccess(LoginResult result) {
              LoginDialog.this.signInWithFacebookToken(result.getAccessToken());
            }

            @Override
            public void onCancel() {
              Log.d(LoginDialog.this.tag, "facebook:onCancel");
            }
          };
          // The callback is registered on the shared CallbackManager after logIn and fires when
          // handleActivityResult passes the result to callbackManager. Errors and cancellation are
          // only logged.
          this.facebookManager.registerCallback(this.callbackManager, facebookCallback);
        } else if (id == ViewIds.quickLoginButton) {
          this.loginQuick();
        } else {
          if (id == ViewIds.languageToggle) {
            this.toggleLanguage();
          }
        }
        return;
      }

      dialog.show();
      DeviceInfo.trackDialogShown(this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.dialogLogin);
    Window window = this.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    window.setLayout(-1, -1);
    // Not cancelable, so back and outside touches do not close it through the dialog itself;
    // dismissal is left to the buttons and the background touch listener.
    this.setCancelable(false);
    // setupViews must run before applyLanguage, which uses the fields it fills.
    this.setupViews();
    Language language = DeviceInfo.getLanguage();
    this.applyLanguage(language);
  }

  /**
   * Entry point for the host activity's onActivityResult: code 9001 is parsed as a Google sign-in
   * result, and every other code goes to the Facebook CallbackManager.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == this.googleSignInRequestCode) {
      this.handleGoogleResult(GoogleSignIn.getSignedInAccountFromIntent(data));
    } else {

      this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }
}
