/*
 * Shared SDK object that init wires to the first Activity and then uses to drive Firebase,
 * Facebook and Google sign-in, login dialogs, logout, billing and analytics. init must run before
 * the other methods, since it assigns context, analytics, eventLogger and billingManager, which
 * they read. Login runs on the UI thread and either shows a LoginDialog or sends a UserInfoRequest
 * whose listener reads context, dialog and authListener from this object. Each tracking method
 * parses a JSON string for the event name, builds one Bundle and sends it to Firebase Analytics
 * and the Facebook logger.
 */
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

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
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

import app.billing.BillingManager;
import app.billing.PaymentListenerHolder;

import types.IdType;
import types.Language;

import model.UserProfile;

public class SdkManager {
    /**
     * Written once under the class lock in getInstance; volatile so other threads see a fully
     * built object.
     */
    private static volatile SdkManager instance;
    /**
     * Set in init; every track method and the dynamic-link and app-instance-id callbacks
     * dereference it.
     */
    private FirebaseAnalytics analytics;
    /**
     * Holds the dialog currently in use. Listeners and each login dialog that sets up its views
     * replace it, and onActivityResult forwards results only while it is a LoginDialog.
     */
    public Dialog dialog;
    ActivityHolder activityHolder;
    /**
     * The first Activity passed to init; the login listeners read it to build dialogs and
     * messages.
     */
    Context context;
    public FirebaseAuth firebaseAuth;
    public CallbackManager callbackManager;
    public LoginManager loginManager;
    public GoogleSignInClient googleSignInClient;
    private BillingManager billingManager;
    private AppEventsLogger eventLogger;
    /**
     * Written from the thread started by scheduleAdvertisingIdFetch; null until that lookup
     * finishes, and it stays null if the lookup fails.
     */
    public String advertisingId;
    /**
     * Holds the Firebase Analytics app instance id from fetchFcmToken, not a messaging token.
     */
    public String fcmToken;
    /**
     * Copied from PaymentListenerHolder during init, so a listener set there later is seen only
     * after the next init. When null, login success and logout skip their callbacks.
     */
    LoginSuccessListener authListener;
    public SdkManager() {}

    /**
     * Listeners scoped to an Activity are removed when it stops, so a result that arrives after
     * that is dropped.
     */
    private void handleDynamicLinkIntent(Activity activity) {
        // Both callbacks are bound to the Activity that supplies the intent.
        FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent()).addOnSuccessListener(activity, pendingDynamicLinkData -> {
            logDeepLinkCampaign(pendingDynamicLinkData);
        }).addOnFailureListener(activity, (exception) -> {
            SdkManager.logDynamicLinkFailure(exception);
        });
    }

    /**
     * Turns on Facebook automatic event logging, advertiser id collection and auto init before
     * fullyInitialize, then creates eventLogger, which every track method uses.
     */
    private void initLogger(Context context) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        eventLogger = AppEventsLogger.newLogger(context);
    }

    private void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * fcmToken is assigned only on success. It stays null until then, and a failure keeps
     * any earlier value.
     */
    private void onFcmToken(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("FirebaseAnalytics", "Fetching FCM registration token failed", task.getException());
            return;
        }
        fcmToken = task.getResult();
        Log.d("App Instance", "ID: " + fcmToken);
    }

    /**
     * Asks Firebase Analytics for its app instance id; onFcmToken stores the result.
     */
    private void fetchFcmToken() {
        analytics.getAppInstanceId().addOnCompleteListener(task -> onFcmToken(task));
    }

    private static void logAdvertisingId(String gaid) {
        Log.d("GameSDK UI Thread", "GAID: " + gaid);
    }


    /**
     * getAdvertisingIdInfo blocks and throws on the main thread, so this runs on the thread from
     * scheduleAdvertisingIdFetch. Any exception is logged and leaves advertisingId unchanged.
     */
    private void fetchAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            String gaid = (info != null) ? info.getId() : null;
            this.advertisingId = gaid;
            Log.d("GameSDK", "GAID: " + gaid);

            // Post to main thread
            this.mainHandler.post(() -> logAdvertisingId(gaid));

        } catch (Exception e) {
            Log.e("GameSDK", "Error fetching GAID", e);
        }
    }

    /**
     * Empty: an AlertDialog closes itself after any button click, so the negative button only
     * dismisses it.
     */
    private static void onDialogDismiss(DialogInterface dialog, int which) {
    }

    private static void styleDialogButtons(final androidx.appcompat.app.AlertDialog alertDialog, DialogInterface d) {
        // The buttons exist only once the dialog is shown, hence the show listener.
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        negativeButton.setTextColor(Color.RED);
        positiveButton.setTextColor(Color.BLUE);
    }

    /**
     * Positive-button action: the alert closes and a CreateAccountDialog opens on the same
     * context.
     */
    private void showAgreementDialog(DialogInterface dialog, int which) {

        new CreateAccountDialog(context).show();
    }

    /**
     * Null data, meaning no pending link, logs nothing. All three UTM parameters must be present:
     * for ?utm_source=fb&utm_medium=cpc&utm_campaign=launch, both events get source=fb, medium=cpc
     * and campaign=launch; without utm_campaign neither event is sent.
     */
    private void logDeepLinkCampaign(PendingDynamicLinkData pendingDynamicLinkData) {
        if (pendingDynamicLinkData != null) {
            Uri deepLink = pendingDynamicLinkData.getLink();
            String source = deepLink.getQueryParameter("utm_source");
            String medium = deepLink.getQueryParameter("utm_medium");
            String campaign = deepLink.getQueryParameter("utm_campaign");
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

    /**
     * An empty saved account shows a LoginDialog. Otherwise a UserInfoRequest checks the account,
     * and LoginListener either reports success or falls back to a LoginDialog.
     */
    private void startLogin() {
        String account = SessionManager.getInstance().getAccount();
        if (account.isEmpty()) {
            // Kept in dialog so onActivityResult can forward sign-in results to it.
            dialog = new LoginDialog(context);
            dialog.show();
        } else {
            UserInfoRequest request = new UserInfoRequest(context);
            request.setListener(new LoginListener(this, account));
            request.execute();
        }
    }

    /**
     * The task result is not checked, so Firebase sign-out, session clearing and the logout
     * callback run even when Google sign-out failed.
     */
    private void onGoogleLogout(Task<Void> task) {
        firebaseAuth.signOut();
        SessionManager.getInstance().clear();
        if (authListener != null) {
            authListener.onLogoutSuccess();
        }
    }

    /**
     * Only logs the messaging token; it is stored nowhere.
     */
    private static void onPushTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("PushNotificationService", "Fetching FCM registration token failed", task.getException());
            return;
        }
        String token = task.getResult();
        Log.d("PushNotificationService SDK", "Token: " + token);
    }

    private static void fetchPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> SdkManager.onPushTokenResult(task));
    }

    /**
     * Always asks the server for user info, whatever the saved account holds.
     * LoginFallbackListener opens an AccountDialog on success and shows a toast on error.
     */
    private void startFallbackLogin() {
        UserInfoRequest request = new UserInfoRequest(context);
        request.setListener(new LoginFallbackListener(this));
        request.execute();
    }

    /**
     * The same Bundle goes to Firebase Analytics and the Facebook logger under the same event
     * name; country_type is null when there is no telephony service.
     */
    private void trackSimpleEvent(String event) {
        String deviceId = DeviceInfo.getDeviceId(context);
        Bundle params = new Bundle();

        params.putString("country_type", getCountryCode());

        params.putString("device_id", deviceId);
        Log.d(ContentValues.TAG, "Send Event: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode());
        analytics.logEvent(event, params);
        eventLogger.logEvent(event, params);
    }

    /**
     * Adds user_id and user_type to the simple event fields; user_type is
     * String.valueOf(userType), so a null type is sent as the text null.
     */
    private void trackUserEvent(String event, int userId, IdType userType) {
        String deviceId = DeviceInfo.getDeviceId(context);
        Bundle params = new Bundle();

        params.putString("country_type", getCountryCode());

        params.putString("device_id", deviceId);
        params.putInt("user_id", userId);
        params.putString("user_type", String.valueOf(userType));
        Log.d(ContentValues.TAG, "Send Event: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode() + ", user_type: " + userType + ", user_id: " + userId);

        analytics.logEvent(event, params);
        eventLogger.logEvent(event, params);

    }

    /**
     * Firebase gets the named event with every field. Facebook gets logPurchase with the amount in
     * USD and the same Bundle, whatever currency holds, since currency only goes into the Bundle.
     * value must be non-null, because putFloat unboxes it.
     */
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
        java.util.Currency curr = java.util.Currency.getInstance("USD");
        eventLogger.logPurchase(valueDecimal, curr, params);

        Log.d(ContentValues.TAG, "Send Event Purchase: " + event + ", Device: " + deviceId + ", Country: " + getCountryCode() + ", user_id: " + userId + ", role_id: " + roleId + ", role_name: " + itemId + ", server_id: " + serverId);
        analytics.logEvent(event, params);
    }

    /**
     * Called by trackJsonRoleEvent; the Bundle goes to both Firebase Analytics and the Facebook
     * logger.
     */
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
        eventLogger.logEvent(event, params);
    }

    private void initAttribution(Context context) {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns the lowercase two-letter code of the registered network, such as "us", which may be
     * empty with no network; it returns null when the service is absent. Each track method calls
     * it twice.
     */
    private String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkCountryIso();
        }
        return null;
    }

    /**
     * The unlocked read skips the lock once the instance exists; the second check inside the lock
     * stops two racing threads from each creating one.
     */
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

    /**
     * Requests an ID token for the client id in StringIds.webClientId, plus the email; logout
     * signs out through this client.
     */
    private void initGoogleSignIn(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(context.getString(StringIds.webClientId)).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Bound to the Looper of the thread that builds the instance, so its posts reach the main
     * thread only when getInstance first runs there; Handler() throws on a thread without a
     * Looper.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Called by LoginListener after a successful login; guests get no prompt. Others see a confirm
     * dialog whose positive button opens CreateAccountDialog and whose negative button just closes
     * it.
     */
    final void showLoginSuccessDialog(UserProfile profile) {
        if (profile.isGuest()) {
            return;
        }

        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, ThemeRes.appTheme)
                .setTitle(context.getString(StringIds.dialogTitle))
                .setMessage(context.getString(StringIds.dialogMessage))
                .setPositiveButton(context.getString(StringIds.dialogPositive), (dialog,which) -> showAgreementDialog(dialog, which))
                .setNegativeButton(context.getString(StringIds.dialogNegative), (dialog, which) -> onDialogDismiss(dialog, which))
                .create();

        // Thiết lập màu cho nút khi dialog hiển thị
        alertDialog.setOnShowListener(d -> styleDialogButtons(alertDialog, d));
        alertDialog.show();
    }

    public void init(Activity activity) {
        // Only the first Activity is kept. Later calls still rebuild activityHolder and rerun
        // every setup step.
        if (context == null) {
            context = activity;
        }
        activityHolder = new ActivityHolder(activity);
        DeviceInfo.setLanguage(context, Language.ENGLISH);
        // Must come before FirebaseAuth.getInstance below, which needs the default Firebase app.
        FirebaseApp.initializeApp(context);
        SessionManager.init(context);
        SdkSettings.setContext(context);
        firebaseAuth = FirebaseAuth.getInstance();
        loginManager = LoginManager.getInstance();
        authListener = PaymentListenerHolder.getInstance().getListener();
        billingManager = new BillingManager(context);
        // analytics is assigned before the dynamic-link handler and the app-instance-id fetch that
        // use it.
        initAnalytics(context);
        initLogger(context);
        handleDynamicLinkIntent(activity);
        initGoogleSignIn(context);
        initAttribution(context);
        // Both token fetches are posted to mainHandler and run after init returns; the advertising
        // id lookup gets its own thread.
        postPushTokenFetch();
        scheduleFcmFetch();
        scheduleAdvertisingIdFetch();
        Log.d(ContentValues.TAG, "init: ccccccccccccccccccccccccccccccccccccccccccccccccccccc");
    }

    /**
     * Login builds dialogs, so it moves onto the UI thread of the Activity that DeviceInfo returns
     * for context.
     */
    public void showLoginOnUiThread() {
        Runnable loginTask = () -> startLogin();
        DeviceInfo.getActivity(context).runOnUiThread(loginTask);
    }

    public void logout() {
        // Sign-out work depends on how the session was created; a null type makes the switch throw
        // NullPointerException.
        IdType type = SessionManager.getInstance().getLoginType();
        LoginSuccessListener listener;

        switch (type) {
            case GOOGLE:
                // Asynchronous: the Firebase sign-out, session clearing and callback wait in
                // onGoogleLogout, so the return here skips the shared callback below.
                googleSignInClient.signOut().addOnCompleteListener((task) -> onGoogleLogout(task));
                return;
            case FACEBOOK:
                loginManager.logOut();
                firebaseAuth.signOut();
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

    /**
     * Forwards only while dialog holds a LoginDialog; with any other dialog, or none, the result
     * is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dialog dialog = this.dialog;
        if (dialog == null || !(dialog instanceof LoginDialog)) {
            return;
        }
        LoginDialog loginDialog = (LoginDialog) dialog;
        loginDialog.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-queries purchases; before init there is no manager and nothing happens.
     */
    public void onBridgeStop() {
        BillingManager manager = this.billingManager;
        if (manager == null) {
            return;
        }
        manager.queryPurchases();
    }

    /**
     * init must run first. billingManager is null before then.
     */
    public void forwardGameEvent(String appId, String userId, String channelId, String payload) {
        billingManager.configure(appId, userId, channelId, payload);
    }

    public void postPushTokenFetch() {
        Runnable task = () -> fetchPushToken();
        mainHandler.post(task);
    }

    /**
     * Runs startFallbackLogin on the UI thread, skipping the saved-account check that startLogin
     * makes.
     */
    public void startLoginOnUiThread() {
        Runnable loginTask = () -> startFallbackLogin();
        DeviceInfo.getActivity(context).runOnUiThread(loginTask);
    }

    /**
     * eventName is a JSON object whose event field names the event, so {"event":"level_start"}
     * sends level_start. A missing field gives an empty name through optString; invalid JSON is
     * logged and nothing is sent.
     */
    public void trackJsonEvent(String eventName) {
        try {
            JSONObject jsonObject = new JSONObject(eventName);
            String uploadType = jsonObject.optString("event");
            trackSimpleEvent(uploadType);
        } catch (JSONException e) {
            Log.e(ContentValues.TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    /**
     * Only the event field is read from jsonString. Float.valueOf turns "4.99" into 4.99f, and a
     * non-numeric value throws NumberFormatException, which the JSONException handler does not
     * catch.
     */
    public void trackJsonPurchase(String jsonString, String userId, String roleId, String serverId, String roleLevel, String value, String currency, String itemId, String itemCategory, String orderId) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String uploadType = jsonObject.optString("event");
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

    /**
     * Keys map as upload_type to the event, user_name to roleName, uidaccount to userId, area to
     * serverId and user_id to roleId; missing keys become empty strings.
     * {"upload_type":"create_role","user_name":"Hero","area":"s1"} sends create_role with
     * role_name Hero, server_id s1 and an empty user_id.
     */
    public void trackJsonRoleEvent(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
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

    /**
     * Posted rather than run inline, so fetchFcmToken runs after the current message on
     * mainHandler's Looper, by which time init has set analytics.
     */
    public void scheduleFcmFetch() {
        Runnable task = () -> {
            fetchFcmToken();
        };
        mainHandler.post(task);
    }

    /**
     * A new thread per call, since the lookup blocks; its result is logged back on mainHandler.
     */
    public void scheduleAdvertisingIdFetch() {
        Runnable task = () -> {
            fetchAdvertisingId();
        };
        new Thread(task).start();
    }
}
