package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import api.UserInfoRequest;

import app.auth.dialog.ActivityHolder;
import app.core.SdkSettings;
import app.auth.dialog.CreateAccountDialog;
import app.auth.dialog.LoginDialog;

import util.DeviceInfo;
import util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import q5.i_2;

import app.billing.BillingManager;
import app.billing.PaymentListenerHolder;

import types.IdType;
import types.Language;

import w6.e_2;

import y1.e0_2;
import y1.m_2;

import y2.d0_2;

import z1.o_2;

import model.UserProfile;

/**
 * Process-wide entry point for login, logout, billing and analytics. Call init with an Activity
 * before any other method, since most fields stay null until then.
 */
public class SdkManager {
    /**
     * volatile so that double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile SdkManager instance;
    private FirebaseAnalytics analytics;
    /**
     * Holds the dialog currently in use. Listeners and each login dialog that sets up its views
     * replace it, and onActivityResult forwards results only while it is a LoginDialog.
     */
    public Dialog dialog;
    ActivityHolder progressDialog;
    /**
     * Set by the first init call only. Later inits keep the first Activity.
     */
    Context context;
    public FirebaseAuth firebaseAuth;
    public m_2 attribution;
    public d0_2 facebookSession;
    public GoogleSignInClient googleSignInClient;
    private BillingManager gameBridge;
    private o_2 eventLogger;
    public String advertisingId;
    public String fcmToken;
    /**
     * Read once during init. If it is null there, login results and logout are never reported.
     */
    LoginSuccessListener authListener;
    public SdkManager() {}

    private void handleDynamicLinkIntent(Activity activity) {
        SdkManager sdk = this;
        // Both callbacks are bound to the Activity that supplies the intent.
        b7.a_2.b().a(activity.getIntent()).g(activity, pendingDynamicLinkData -> {
            sdk.logDeepLinkCampaign(pendingDynamicLinkData);
        }).d(activity, (exception) -> {
            SdkManager.logDynamicLinkFailure(exception);
        });
    }

    private void initLogger(Context context) {
        e0_2.X(true);
        e0_2.V(true);
        e0_2.W(true);
        e0_2.j();
        eventLogger = o_2.d(context);
    }

    private void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * fcmToken is assigned only when p() is true. It stays null until then, and a failure keeps
     * any earlier value.
     */
    private void onFcmToken(i_2 task) {
        if (!task.p()) {
            Log.w("FirebaseAnalytics", "Fetching FCM registration token failed", task.k());
            return;
        }
        fcmToken = (String) task.l();
        Log.d("App Instance", "ID: " + fcmToken);
    }

    private void fetchFcmToken() {
        SdkManager sdk = this;
        analytics.a().c(task -> sdk.onFcmToken(task));
    }

    private static void logAdvertisingId(String gaid) {
        Log.d("GameSDK UI Thread", "GAID: " + gaid);
    }


    /**
     * Runs on the worker thread started by scheduleAdvertisingIdFetch. Any exception is logged and
     * leaves advertisingId unchanged.
     */
    private void fetchAdvertisingId() {
        try {
            v3.a_2.a_3 info = v3.a_2.a(this.context);
            String gaid = (info != null) ? info.a() : null;
            this.advertisingId = gaid;
            Log.d("GameSDK", "GAID: " + gaid);

            // Post to main thread
            this.mainHandler.post(() -> logAdvertisingId(gaid));

        } catch (Exception e) {
            Log.e("GameSDK", "Error fetching GAID", e);
        }
    }

    private static void onDialogDismiss(DialogInterface dialog, int which) {
    }

    private static void styleDialogButtons(final androidx.appcompat.app.AlertDialog alertDialog, DialogInterface d) {
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. The buttons exist
        // only once the dialog is shown, hence the show listener.
        Button negativeButton = alertDialog.getButton(-2);
        Button positiveButton = alertDialog.getButton(-1);

        negativeButton.setTextColor(Color.RED);
        positiveButton.setTextColor(Color.BLUE);
    }

    private void showAgreementDialog(DialogInterface dialog, int which) {

        new CreateAccountDialog(context).show();
    }

    private void logDeepLinkCampaign(b7.b_2 pendingDynamicLinkData) {
        // Null when the launch intent carries no dynamic link.
        if (pendingDynamicLinkData != null) {
            Uri deepLink = pendingDynamicLinkData.a();
            String source = deepLink.getQueryParameter("utm_source");
            String medium = deepLink.getQueryParameter("utm_medium");
            String campaign = deepLink.getQueryParameter("utm_campaign");
            // Nothing is logged unless all three utm parameters are present. The same bundle is
            // then sent under two event names.
            if (source != null && medium != null && campaign != null) {
                Bundle params = new Bundle();
                params.putString("source", source);
                params.putString("medium", medium);
                params.putString("campaign", campaign);
                analytics.logEvent("campaign_details", params); // Tên sự kiện tùy chỉnh
                analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
                Log.d(ContentValues.TAG, "utm_source: " + source);
                Log.d(ContentValues.TAG, "utm_medium: " + medium);
                Log.d(ContentValues.TAG, "utm_campaign: " + campaign);
            }
        }
    }

    private static void logDynamicLinkFailure(Exception e) {
        Log.w(ContentValues.TAG, "getDynamicLink:onFailure", e);
    }

    private void startLogin() {
        String account = SessionManager.getInstance().getAccount();
        // An empty account means no stored session, so the login dialog opens. Otherwise the
        // stored account is checked against the server.
        if (account.isEmpty()) {
            dialog = new LoginDialog(context);
            dialog.show();
        } else {
            UserInfoRequest request = new UserInfoRequest(context);
            request.setListener(new LoginListener(this, account));
            request.execute();
        }
    }

    /**
     * Runs in the completion callback, so the session is cleared only after the Google sign-out
     * task finishes, not when logout returns.
     */
    private void onGoogleLogout(i_2 tt) {
        firebaseAuth.g();
        SessionManager.getInstance().clear();
        if (authListener != null) {
            authListener.onLogoutSuccess();
        }
    }

    private static void onPushTokenResult(i_2 task) {
        if (!task.p()) {
            Log.w("PushNotificationService", "Fetching FCM registration token failed", task.k());
            return;
        }
        String token = (String) task.l();
        Log.d("PushNotificationService SDK", "Token: " + token);
    }

    private static void fetchPushToken() {
        FirebaseMessaging.l().o().c(task -> SdkManager.onPushTokenResult(task));
    }

    private void startFallbackLogin() {
        UserInfoRequest request = new UserInfoRequest(context);
        request.setListener(new LoginFallbackListener(this));
        request.execute();
    }

    private void trackSimpleEvent(String event) {
        String deviceId = DeviceInfo.getDeviceId(context);
        Bundle params = new Bundle();

        // May be null when no telephony service exists, or empty when no network is registered. It
        // is looked up again for the log line.
        params.putString("country_type", getCountryCode());

        params.putString("device_id", deviceId);
        Log.d(ContentValues.TAG, "Send Event: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode());
        analytics.logEvent(event, params);
        eventLogger.b(event, params);
    }

    private void trackUserEvent(String event, int userId, IdType userType) {
        String deviceId = DeviceInfo.getDeviceId(context);
        Bundle params = new Bundle();

        params.putString("country_type", getCountryCode());

        params.putString("device_id", deviceId);
        params.putInt("user_id", userId);
        // String.valueOf gives the enum name, or "null" when userType is null.
        params.putString("user_type", String.valueOf(userType));
        Log.d(ContentValues.TAG, "Send Event: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode() + ", user_type: " + userType + ", user_id: " + userId);

        analytics.logEvent(event, params);
        eventLogger.b(event, params);

    }

    private void trackPurchase(String event, String userId, String roleId, String serverId, String roleLevel, Float value, String currency, String itemId, String itemCategory, String orderID) {
        String deviceId = DeviceInfo.getDeviceId(context);
        Bundle params = new Bundle();

        params.putString("country_type", getCountryCode());
        params.putString("device_id", deviceId);
        params.putString("user_id", userId);
        params.putString("role_id", roleId);
        params.putString("server_id", serverId);
        params.putString("level", roleLevel);
        params.putFloat(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        params.putString("orderId", orderID);
        params.putString("fb_currency", "USD");
        params.putString("fb_content_type", "foxcoin");
        // Built from the float's shortest decimal string, so 0.99f stays 0.99.
        java.math.BigDecimal valueDecimal = new java.math.BigDecimal(Float.toString(value));
        // This value is always tagged USD, whatever currency says. The currency argument reaches
        // only the bundle.
        java.util.Currency curr = java.util.Currency.getInstance("USD");
        eventLogger.c(valueDecimal, curr, params);

        Log.d(ContentValues.TAG, "Send Event Purchase: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode() + ", user_id: " + userId + ", role_id: " + roleId + ", role_name: " + itemId + ", server_id: " + serverId);
        analytics.logEvent(event, params);
    }

    private void trackRoleEvent(String event, String roleName, String userId, String roleLevel, String roleId, String vip, String serverId) {
        String deviceId = DeviceInfo.getDeviceId(context);
        Bundle params = new Bundle();

        params.putString("country_type", getCountryCode());
        params.putString("device_id", deviceId);
        params.putString("user_id", userId);
        params.putString("role_id", roleId);
        params.putString("role_name", roleName);
        params.putString("server_id", serverId);
        Log.d(ContentValues.TAG, "Send Event Role: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode() + ", user_id: " + userId + ", role_id: " + roleId + ", role_name: " + roleName + ", server_id: " + serverId);

        analytics.logEvent(event, params);
        eventLogger.b(event, params);
    }

    private void initAttribution(Context context) {
        attribution = m_2.a_2.a();
    }

    private String getCountryCode() {
        // Returns a lowercase ISO country code from the network.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkCountryIso();
        }
        return null;
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    private void initGoogleSignIn(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.v).d(context.getString(StringIds.webClientId)).b().a();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * new Handler() binds to the looper of the thread that builds the instance. getInstance must
     * first run on the main thread, or construction fails or posted work runs elsewhere.
     */
    private final Handler mainHandler = new Handler();

    final void showLoginSuccessDialog(UserProfile profile) {
        // Guests never see the prompt. For others, the positive button opens account creation and
        // the negative one only closes the dialog.
        if (profile.isGuest()) {
            return;
        }
        SdkManager sdk = this;

        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, ThemeRes.appTheme)
                .k(context.getString(StringIds.dialogTitle))
                .f(context.getString(StringIds.dialogMessage))
                .i(context.getString(StringIds.dialogPositive), (dialog,which) -> sdk.showAgreementDialog(dialog, which))
                .g(context.getString(StringIds.dialogNegative), (dialog, which) -> onDialogDismiss(dialog, which))
                .a();

        // Thiết lập màu cho nút khi dialog hiển thị
        alertDialog.setOnShowListener(d -> styleDialogButtons(alertDialog, d));
        alertDialog.show();
    }

    public void init(Activity activity) {
        // Only the first Activity is kept. Later calls still rebuild progressDialog and rerun
        // every setup step.
        if (context == null) {
            context = activity;
        }
        progressDialog = new ActivityHolder(activity);
        DeviceInfo.setLanguage(context, Language.ENGLISH);
        e_2.r(context);
        SessionManager.init(context);
        SdkSettings.setContext(context);
        firebaseAuth = FirebaseAuth.getInstance();
        facebookSession = d0_2.i();
        authListener = PaymentListenerHolder.getInstance().getListener();
        gameBridge = new BillingManager(context);
        // analytics must exist before the dynamic-link callback and the posted FCM fetch use it.
        initAnalytics(context);
        initLogger(context);
        handleDynamicLinkIntent(activity);
        initGoogleSignIn(context);
        initAttribution(context);
        // Both fetches are posted, so they run after init returns. The GAID fetch runs on its own
        // thread.
        postPushTokenFetch();
        scheduleFcmFetch();
        scheduleAdvertisingIdFetch();
        Log.d(ContentValues.TAG, "init: ccccccccccccccccccccccccccccccccccccccccccccccccccccc");
    }

    /**
     * startLogin shows dialogs, so it must run on the UI thread.
     */
    public void showLoginOnUiThread() {
        SdkManager sdk = this;
        Runnable loginTask = () -> sdk.startLogin();
        DeviceInfo.getActivity(context).runOnUiThread(loginTask);
    }

    public void logout() {
        IdType type = SessionManager.getInstance().getLoginType();
        LoginSuccessListener listener;

        // Only the Google path is asynchronous. The others clear the session and notify the
        // listener before returning.
        switch (type) {
            case GOOGLE:
                SdkManager sdk = this;
                googleSignInClient.s().c((task) -> sdk.onGoogleLogout(task));
                return;
            case FACEBOOK:
                facebookSession.m();
                firebaseAuth.g();
                SessionManager.getInstance().clear();
                listener = authListener;
                if (listener == null) {
                    return;
                }
                break;
            default:
                SessionManager.getInstance().clear();
                listener = authListener;
                if (listener == null) {
                    return;
                }
                break;
        }
        listener.onLogoutSuccess();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The instanceof check also rejects null. Results reach only a LoginDialog.
        Dialog dialog = this.dialog;
        if (dialog == null || !(dialog instanceof LoginDialog)) {
            return;
        }
        LoginDialog loginDialog = (LoginDialog) dialog;
        loginDialog.handleActivityResult(requestCode, resultCode, data);
    }

    public void onBridgeStop() {
        // Null until init has run, so an early call does nothing.
        BillingManager manager = this.gameBridge;
        if (manager == null) {
            return;
        }
        manager.queryPurchases();
    }

    /**
     * init must run first. gameBridge is null before then.
     */
    public void forwardGameEvent(String gamekey, String publishKey, String gameName, String gameStage) {
        gameBridge.configure(gamekey, publishKey, gameName, gameStage);
    }

    public void postPushTokenFetch() {
        Runnable task = () -> fetchPushToken();
        mainHandler.post(task);
    }

    public void startLoginOnUiThread() {
        SdkManager sdk = this;
        Runnable loginTask = () -> sdk.startFallbackLogin();
        DeviceInfo.getActivity(context).runOnUiThread(loginTask);
    }

    public void trackJsonEvent(String eventName) {
        try {
            JSONObject jsonObject = new JSONObject(eventName);
            // A missing "event" key yields an empty event name, which is passed on unchanged.
            String uploadType = jsonObject.optString("event");
            trackSimpleEvent(uploadType);
        } catch (JSONException e) {
            Log.e(ContentValues.TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    public void trackJsonPurchase(String jsonString, String userId, String roleId, String serverId, String roleLevel, String value, String currency, String itemId, String itemCategory, String orderId) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String uploadType = jsonObject.optString("event");
            // A non-numeric or null value throws here. Only JSONException is caught, so that error
            // reaches the caller.
            Float floatValue = Float.valueOf(value);

            trackPurchase(uploadType, userId, roleId, serverId, roleLevel, floatValue, currency, itemId, itemCategory, orderId);
        } catch (JSONException e) {
            Log.e(ContentValues.TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    public void trackJsonUserEvent(String eventName, int userId, IdType userType) {
        try {
            JSONObject jsonObject = new JSONObject(eventName);
            String uploadType = jsonObject.optString("event");
            trackUserEvent(uploadType,userId,userType);
        } catch (JSONException e) {
            Log.e(ContentValues.TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    public void trackJsonRoleEvent(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Key mapping: upload_type gives the event, user_name the role name, uidaccount the
            // user id, area the server, and user_id the role id.
            String uploadType = jsonObject.optString("upload_type");
            String roleName = jsonObject.optString("user_name");
            String userId = jsonObject.optString("uidaccount");
            String serverId = jsonObject.optString("area");
            String roleLevel = jsonObject.optString("level");
            String roleId = jsonObject.optString("user_id");
            String vip = jsonObject.optString("vip");
            trackRoleEvent(uploadType, roleName, userId, roleLevel, roleId, vip, serverId);
        } catch (JSONException e) {
            Log.e(ContentValues.TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    public void scheduleFcmFetch() {
        SdkManager sdk = this;
        Runnable task = () -> {
            sdk.fetchFcmToken();
        };
        mainHandler.post(task);
    }

    public void scheduleAdvertisingIdFetch() {
        SdkManager sdk = this;
        Runnable task = () -> {
            sdk.fetchAdvertisingId();
        };
        // The GAID lookup may block, so it runs on a new thread rather than the main handler.
        new Thread(task).start();
    }
}
