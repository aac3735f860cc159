/*
 * Checks what SdkManager.init does with the launching Activity's data URI, and that the game's
 * trackJson calls reach both the Firebase and Facebook loggers. start drops the singleton and
 * clears FirebaseAnalytics.logged, builds an Activity whose Intent carries the URI, inits the SDK
 * and runs posted work, so only that start's events are logged. The first test also follows the
 * fetched app instance id and advertising id to the server's user record at login. The second
 * compares event bundles field by field, then feeds malformed JSON and expects no events and one
 * logged parse error per call.
 */
package app.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import api.LoginRequest;
import callback.LoginCallback;
import model.AuthResult;
import types.IdType;
import types.Language;
import util.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start with a launch link, and the game's tracking calls. */
public class StartAndTrackingTest extends SdkTestBase {
    /**
     * Its three utm values show up in the events as "ads cpc spring".
     */
    private static final String CAMPAIGN_LINK = "https://game.example/open?utm_source=ads&utm_medium=cpc&utm_campaign=spring";

    /** Starts the SDK afresh, as a game launched with this data URI. */
    private SdkManager start(String uri) throws Exception {
        resetSdk();
        // The ACTION_VIEW Intent puts the link where init reads the data URI.
        activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        sdk().init(activity);
        idle();
        return sdk();
    }

    /**
     * Event names in the order they were logged.
     */
    private static List<String> names(List<Pair<String, Bundle>> log) {
        return log.stream().map(e -> e.first).collect(Collectors.toList());
    }

    @Test
    public void startSetsUpFetchesIdsAndLogsCampaign() throws Exception {
        // Saved through the @Before Activity and read after a fresh init, so the language outlives
        // the SdkManager instance.
        DeviceInfo.saveLanguage(activity, Language.VIETNAMESE);
        SdkManager sdk = start(CAMPAIGN_LINK);
        assertEquals(Language.VIETNAMESE, DeviceInfo.getLanguage());
        assertNotNull(sdk.firebaseAuth);
        assertNotNull(sdk.googleSignInClient);
        assertNotNull(sdk.loginManager);
        assertNotNull(sdk.callbackManager);
        // A complete campaign link logs campaign_details before app_open, and both carry the same
        // utm values.
        assertEquals(Arrays.asList("campaign_details", "app_open"), names(FirebaseAnalytics.logged));
        for (Pair<String, Bundle> e : FirebaseAnalytics.logged) {
            assertEquals("ads cpc spring", e.second.getString("source") + " " + e.second.getString("medium") + " "
                    + e.second.getString("campaign"));
        }

        // The advertising id is filled in asynchronously, so the checks below wait for it.
        await(() -> sdk.advertisingId != null);
        // fcmToken holds the Firebase app instance id.
        assertEquals(FirebaseAnalytics.getInstance(activity).getAppInstanceId().getResult(), sdk.fcmToken);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), sdk.advertisingId);
        register("dana", "pw");
        LoginRequest login = new LoginRequest(activity, "dana", "pw");
        login.setCallback(new LoginCallback() {
            public void onSuccess(AuthResult data) {
                calls.add("login");
            }

            public void onError(String message) {
                calls.add(message);
            }
        });
        login.execute();
        await(() -> calls.contains("login"));
        // Login sent fcmToken as appInstanceId and the advertising id as gaid, and the server
        // stored both on the user.
        Object user = ((Map<?, ?>) field(server, "users")).get("dana");
        assertEquals(sdk.fcmToken, field(user, "appInstanceId"));
        assertEquals(sdk.advertisingId, field(user, "gaid"));

        // Without utm_campaign, neither event is logged.
        start("https://game.example/open?utm_source=ads&utm_medium=cpc");
        assertTrue(FirebaseAnalytics.logged.isEmpty());

        // A later Activity's link is logged after the first one, which the SDK keeps, is gone.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        resetSdk();
        sdk().init(first.get());
        first.destroy();
        activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(CAMPAIGN_LINK))).setup().get();
        sdk().init(activity);
        idle();
        // Exactly these two names, so the linkless first init logged nothing to Firebase.
        assertEquals(Arrays.asList("campaign_details", "app_open"), names(FirebaseAnalytics.logged));
    }

    @Test
    public void gameTrackingReachesBothLoggers() throws Exception {
        // AppEventsLogger.logged was already cleared in startSdk.
        FirebaseAnalytics.logged.clear();
        sdk().trackJsonEvent("{\"event\":\"tutorial_done\"}");
        sdk().trackJsonUserEvent("{\"event\":\"sign_up\"}", 7, IdType.GOOGLE);
        // The event is named by upload_type, and the fields are renamed: user_name to role_name,
        // user_id to role_id, uidaccount to user_id, area to server_id.
        sdk().trackJsonRoleEvent("{\"upload_type\":\"create_role\",\"user_name\":\"Hero\",\"uidaccount\":\"7\",\"area\":\"s2\",\"user_id\":\"r9\"}");
        // After the JSON come user "7", role "r9", server "s2", level "3", price "4.99", currency,
        // item, category and order "1000", and the bundle below checks their keys.
        sdk().trackJsonPurchase("{\"event\":\"purchase\"}", "7", "r9", "s2", "3", "4.99", "USD", "gem_499", "inapp", "1000");
        assertEquals(Arrays.asList("tutorial_done", "sign_up", "create_role", "purchase"), names(FirebaseAnalytics.logged));
        // The same calls reach Facebook, except that the purchase is named fb_mobile_purchase
        // there.
        assertEquals(Arrays.asList("tutorial_done", "sign_up", "create_role", "fb_mobile_purchase"), names(AppEventsLogger.logged));
        Bundle event = FirebaseAnalytics.logged.get(0).second, user = FirebaseAnalytics.logged.get(1).second;
        Bundle role = FirebaseAnalytics.logged.get(2).second, buy = FirebaseAnalytics.logged.get(3).second;
        // A plain event gets the device id added.
        assertEquals(DeviceInfo.getDeviceId(activity), event.getString("device_id"));
        // user_id is stored as an int and user_type as the IdType name.
        assertEquals("7 GOOGLE", user.getInt("user_id") + " " + user.getString("user_type"));
        assertEquals("Hero r9 7 s2", role.getString("role_name") + " " + role.getString("role_id") + " "
                + role.getString("user_id") + " " + role.getString("server_id"));
        assertEquals("1000 gem_499 inapp USD 3", buy.getString("orderId") + " " + buy.getString("item_id") + " "
                + buy.getString("item_category") + " " + buy.getString("currency") + " " + buy.getString("level"));
        // The price string becomes a float value in Firebase and a double _valueToSum in Facebook.
        assertEquals(4.99f, buy.getFloat("value"), 0);
        assertEquals(4.99, AppEventsLogger.logged.get(3).second.getDouble("_valueToSum"), 1e-6);

        FirebaseAnalytics.logged.clear();
        AppEventsLogger.logged.clear();
        sdk().trackJsonEvent("not json");
        sdk().trackJsonUserEvent("{", 7, IdType.GOOGLE);
        // Valid JSON but not an object, so it counts as a parse error like the three malformed
        // strings.
        sdk().trackJsonRoleEvent("[]");
        sdk().trackJsonPurchase("x", "7", "r9", "s2", "3", "4.99", "USD", "gem_499", "inapp", "1000");
        assertTrue(FirebaseAnalytics.logged.isEmpty() && AppEventsLogger.logged.isEmpty());
        // Each failed call logs one error under the ContentValues tag and no event, so four calls
        // give four log lines.
        assertEquals(4, ShadowLog.getLogsForTag("ContentValues").stream()
                .filter(l -> l.msg.startsWith("Error parsing JSON")).count());
    }
}
