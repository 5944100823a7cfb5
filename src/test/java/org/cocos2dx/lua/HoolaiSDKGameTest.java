/*
 * Checks what the example game gets back from HoolaiSDK once a player is in: payment, role and
 * level tracking, logout, the back key, permissions, device checks, sharing, the support screen,
 * post-login popups and the floating windows. Each test starts from TestSupport.startGame, which
 * clears the recorded native calls and waits for the SDK config. Each ends with stopGame, so no
 * floating window or timer carries into the next test. Native results are read as strings from
 * ShadowHoolaiSDK.calls through nativeHas, screens from the intents the game started, and floating
 * windows from the window-manager shadow.
 */
package org.cocos2dx.lua;

import static com.selrifen.v5.TestSupport.accountLogin;
import static com.selrifen.v5.TestSupport.idle;
import static com.selrifen.v5.TestSupport.nativeHas;
import static com.selrifen.v5.TestSupport.nextScreen;
import static com.selrifen.v5.TestSupport.open;
import static com.selrifen.v5.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.TestBilling;
import com.appsflyer.AppsFlyerLib;
import com.example.game.GameActivity;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.R;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.widget.Floating18Plus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9-21: what the game asks once a player is in, from HoolaiSDK or the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class HoolaiSDKGameTest {

    /**
     * A fresh game activity for each test, set in setUp.
     */
    private GameActivity game;

    @Before
    public void setUp() {
        game = TestSupport.startGame();
    }

    @After
    public void tearDown() {
        TestSupport.stopGame();
    }

    /**
     * Positional arguments carry role id "1001", role name "Hero" and server "s1"/"Server 1".
     * Payment needs this before a purchase goes through, and the level test reads the role id and
     * server name back from it.
     */
    private void setRole() {
        HoolaiSDK.SDKsetUserExtData("1", "", "", "1001", "Hero", "", "s1", "Server 1", "", "", "", "", "");
        idle();
    }

    /**
     * The latest payment screen opened by paymentGrid, kept so a test can reach its fragment after
     * a purchase.
     */
    private BaseActivity pay;

    /**
     * SDKPay makes the game start a UserPayment screen, and nextScreen consumes started intents up
     * to that one. The grid gets its adapter only once the package list arrives from the server,
     * hence the wait.
     */
    private GridView paymentGrid(String packageId) {
        HoolaiSDK.SDKPay(packageId, 22000, "cb-1");
        idle();
        pay = open(nextScreen(game, "UserPayment"));
        GridView grid = pay.findViewById(R.id.packagesItem);
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Returns "" when the latest dialog lacks that view, so a contains or endsWith check fails as
     * an assertion instead of throwing.
     */
    private static String dialogText(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Every view added to the window manager; the SDK's floating windows are among them.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * First window holding a view with that id, or null when none is shown.
     */
    private View window(int childId) {
        for (View v : windows()) if (v.findViewById(childId) != null) return v;
        return null;
    }

    /** The floating windows in the order they were added: the 18+ badge, then the SDK button. */
    private List<View> floating() {
        // Only windows carrying float_view_id count, which leaves out the notice bubble and any
        // other added view.
        List<View> found = new ArrayList<>();
        for (View v : windows()) if (v.findViewById(R.id.float_view_id) != null) found.add(v);
        return found;
    }

    /**
     * Null when no bubble window is up, so a test can assert that a bubble was closed.
     */
    private String bubbleText() {
        View bubble = window(R.id.com_gamota_txt_content_float_18_plus);
        return bubble == null ? null
                : ((TextView) bubble.findViewById(R.id.com_gamota_txt_content_float_18_plus)).getText().toString();
    }

    /**
     * Drains every intent the game has started and keeps the fragment names beginning with
     * "Popup". Other screens are discarded, and each started intent must carry a fragment extra or
     * startsWith throws.
     */
    private List<String> popupScreens() {
        List<String> screens = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(game).getNextStartedActivity()) != null) {
            if (next.getStringExtra("fragment").startsWith("Popup")) screens.add(next.getStringExtra("fragment"));
        }
        return screens;
    }

    @Test
    public void payNeedsARoleThenConfirmsThePurchaseOnce() {
        // A first tap without a role only shows the no-role alert. After setRole, an unpaid
        // purchase still sends no status 1. A paid one sends status 1 with the product id and then
        // status 2 from the closing payment view.
        accountLogin(game, "player01", "secret1");
        GridView grid = paymentGrid("com.selrifen.gem1");
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(game.getString(R.string.v6_com_gamota_alert_gp_no_set_role_message), dialogText(android.R.id.message));

        setRole();
        grid.performItemClick(null, 0, 0);
        idle();
        assertFalse(nativeHas("setCCHoolaiSDKPayStatus(1"));

        // setPaid is static, so it is reset in finally; a timeout would otherwise leave later
        // tests paid.
        TestBilling.setPaid(true);
        try {
            grid.performItemClick(null, 0, 0);
            waitUntil(() -> nativeHas("setCCHoolaiSDKPayStatus(1, com.selrifen.gem1)"));
        } finally {
            TestBilling.setPaid(false);
        }
        assertTrue(nativeHas("setCCHoolaiSDKPayStatus(2, onClosePaymentView)"));
        // The last recorded purchase is the one just made. Its token must be consumed, and no
        // local receipt may remain for its order id.
        Purchase purchase = BillingClient.purchases.get(BillingClient.purchases.size() - 1);
        assertTrue(BillingClient.consumedTokens.contains(purchase.getPurchaseToken()));
        assertFalse(new LogReceiptHelper(game).isExistsReceiptLocal(purchase.getOrderId()));

        paymentGrid("com.selrifen.gem1");
        // Cleared so the checks below see only what the redelivery causes.
        ShadowHoolaiSDK.calls.clear();
        // The fragment in the container is the purchases listener. Handing it the already-consumed
        // purchase again must give a "[Code = 2]" alert and no new status 1.
        TestBilling.deliver((PurchasesUpdatedListener) pay.getSupportFragmentManager()
                .findFragmentById(R.id.com_gamota_container), purchase);
        waitUntil(() -> dialogText(androidx.appcompat.R.id.alertTitle).contains("[Code = 2]"));
        assertFalse(nativeHas("setCCHoolaiSDKPayStatus(1"));
        // Closing the payment view reports status 2 to the game and finishes the screen.
        pay.findViewById(R.id.com_gamota_button_close).performClick();
        idle();
        assertTrue(nativeHas("setCCHoolaiSDKPayStatus(2, onClosePaymentView)"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void refusedConfirmSendsTheNoticeAndShowsTheCodedAlert() {
        // Storing an "expired" access token makes the server refuse the confirm. The notice count
        // taken before paying lets the new notice be read at index notices.
        accountLogin(game, "player01", "secret1");
        setRole();
        GridView grid = paymentGrid("com.selrifen.gem2");
        new EncryptedPreferences.Builder(game).withEncryptionPassword("<ENCRYPTION_PASSWORD>").build()
                .edit().putString("accessToken", "expired").apply();
        int notices = backend.BackendServer.stored("iap_notice").size();
        TestBilling.setPaid(true);
        try {
            grid.performItemClick(null, 0, 0);
            waitUntil(() -> backend.BackendServer.stored("iap_notice").size() > notices);
        } finally {
            TestBilling.setPaid(false);
        }
        // The refused confirm produces a notice with errorCode, a "[Code = 1]" alert and, in time,
        // removal of the local receipt, and the game never gets status 1.
        assertTrue(backend.BackendServer.stored("iap_notice").get(notices).toString().contains("errorCode"));
        waitUntil(() -> dialogText(androidx.appcompat.R.id.alertTitle).contains("[Code = 1]"));
        Purchase purchase = BillingClient.purchases.get(BillingClient.purchases.size() - 1);
        waitUntil(() -> !new LogReceiptHelper(game).isExistsReceiptLocal(purchase.getOrderId()));
        assertFalse(nativeHas("setCCHoolaiSDKPayStatus(1"));
    }

    @Test
    public void roleAndLevelReachTheTrackers() {
        accountLogin(game, "player01", "secret1");
        setRole();
        // This second call carries only type "2" and level 12. The tracker event still has role id
        // "1001" from setRole, so role data set earlier is kept between calls.
        HoolaiSDK.SDKsetUserExtData("2", "", "", "", "", "12", "", "", "", "", "", "", "");
        idle();
        // lastIndexOf skips earlier level events, and eventValues is read at the same index as
        // events. AppsFlyer gets the level as an int, while the Firebase level_up params hold it
        // as a string.
        int last = AppsFlyerLib.events.lastIndexOf("af_level_achieved");
        assertEquals("1001", AppsFlyerLib.eventValues.get(last).get("role_id"));
        assertEquals(12, AppsFlyerLib.eventValues.get(last).get("af_level"));
        assertEquals("Server 1", FirebaseAnalytics.lastParams.get("level_up").getString("server_name"));
        assertEquals("12", FirebaseAnalytics.lastParams.get("level_up").getString("level"));
    }

    @Test
    public void logoutSignsOutEverywhereAndClosesThePaymentScreen() {
        accountLogin(game, "player01", "secret1");
        HoolaiSDK.SDKPay("com.selrifen.gem1", 22000, "cb-1");
        idle();
        BaseActivity pay = open(nextScreen(game, "UserPayment"));
        // A second copy of the payment screen is opened and destroyed so its fragment has come and
        // gone before logout. The final assert shows the destroyed fragment does not throw when
        // the logout event is posted.
        TestSupport.openAndDestroy(new Intent(pay.getIntent()));
        // Sign-out counters are read first, so that logout must raise each by exactly one.
        int signOuts = GoogleSignInApi.signOuts.get();
        int fbLogouts = LoginManager.logOutCount;
        // Two windows before logout, the 18+ badge and the SDK button. Only one remains after
        // logout reports status 3.
        assertEquals(2, floating().size());
        HoolaiSDK.SDKLoginOut();
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginStatusVar(3)"));
        assertTrue(pay.isFinishing());
        assertEquals(signOuts + 1, GoogleSignInApi.signOuts.get());
        assertEquals(fbLogouts + 1, LoginManager.logOutCount);
        assertEquals(1, floating().size());
        assertFalse("a destroyed payment screen still hears EventLogout", TestSupport.subscriberFailed("UserGooglePaymentFragment"));
    }

    @Test
    public void backKeyReportsBeforeTheExit() {
        // indexOf gives -1 when a call is missing. The second assert needs the exit status, with
        // an empty second argument, to come after the back-key status.
        HoolaiSDK.KeyBack();
        idle();
        int back = ShadowHoolaiSDK.calls.indexOf("setCCHoolaiSDKKeyBackStatus(1)");
        assertTrue(back >= 0);
        assertTrue(ShadowHoolaiSDK.calls.indexOf("setCCHoolaiSDKExitStatus(1, )") > back);
    }

    @Test
    public void permissionsAreRequestedAndEachResultReported() {
        // An already granted permission is answered at once with an empty object and no request.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HoolaiSDK.SDKsetPermission("[\"" + Manifest.permission.CAMERA + "\"]");
        idle();
        assertTrue(nativeHas("setCCHoolaiSDKPermissions({})"));

        // RECORD_AUDIO is not granted, so a request goes out with request code 2. That code is
        // then fed back with one granted and one denied result.
        HoolaiSDK.SDKsetPermission("[\"" + Manifest.permission.RECORD_AUDIO + "\"]");
        idle();
        assertEquals(2, shadowOf(game).getLastRequestedPermission().requestCode);
        ShadowHoolaiSDK.calls.clear();
        HoolaiSDK.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // After the clear, index 0 is a first report with an empty list, and index 1 lists only
        // the denied permission paired with false.
        assertEquals("setCCHoolaiSDKPermissions([])", ShadowHoolaiSDK.calls.get(0));
        assertEquals("setCCHoolaiSDKPermissions([\"[\\\"android.permission.RECORD_AUDIO\\\",false]\"])",
                ShadowHoolaiSDK.calls.get(1));
    }

    @Test
    public void deviceChecksReadTheDevice() {
        // Under Robolectric, isFeatures is false and Bluetooth is present with a non-empty name. A
        // light sensor counts only once one is added to the shadow SensorManager.
        assertFalse(HoolaiSDK.isFeatures());
        assertFalse(HoolaiSDK.notHasBlueTooth());
        assertFalse(HoolaiSDK.getBlueToothName().isEmpty());
        assertTrue(HoolaiSDK.notHasLightSensorManager());
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(HoolaiSDK.notHasLightSensorManager());
    }

    @Test
    public void facebookShareSharesTheLinkAndTracksIt() {
        // The share dialog records the link, and the same URL is the url param of the
        // share_link_facebook event.
        String link = "http://127.0.0.1:8765/page/news";
        HoolaiSDK.facebookShareLINK(link);
        assertTrue(ShareDialog.sharedLinks.contains(link));
        assertEquals(link, FirebaseAnalytics.lastParams.get("share_link_facebook").getString("url"));
    }

    @Test
    public void supportScreenOffersEachWayToReachSupport() {
        accountLogin(game, "player01", "secret1");
        // Tab index 5 of UserAbout is the support content. The call button shows a dialog whose
        // message ends with the configured number.
        Intent centre = new Intent(game, BaseActivity.class).putExtra("fragment", "UserAbout")
                .putExtra("tabHostCurentItem", 5).putExtra("packageID", "");
        BaseActivity support = open(centre);
        support.findViewById(R.id.com_gamota_call).performClick();
        assertTrue(dialogText(android.R.id.message).endsWith("19006868"));
        support.findViewById(R.id.com_gamota_support).performClick();
        // The support button starts a Browser screen on the server's support page with a query
        // string. The fan page button starts a view of the configured fan page URL.
        Intent browser = nextScreen(support, "Browser");
        assertTrue(browser.getStringExtra("url").startsWith("http://127.0.0.1:8765/page/support?"));
        support.findViewById(R.id.com_gamota_fan_page).performClick();
        assertEquals("http://127.0.0.1:8765/page/fanpage", shadowOf(support).getNextStartedActivity().getDataString());

        // With an empty fan page in the preferences, a newly opened support screen hides that
        // button.
        GamotaPreferencesHelper.getInstance().init(game).setSupportFanpage("");
        assertEquals(View.GONE, open(centre).findViewById(R.id.com_gamota_fan_page).getVisibility());
    }

    @Test
    public void popupsAfterLoginHonourNotTodayAndTheClickLimit() {
        accountLogin(game, "player01", "secret1");
        // The first login starts five popup screens.
        assertEquals(5, popupScreens().size());
        Intent nativePopup = new Intent(game, BaseActivity.class).putExtra("fragment", "PopupNative")
                .putExtra("actionType", "popup").putExtra("jsonStringData",
                        "{\"alertID\":\"alert_native\",\"isNotShowToday\":true,\"native\":{\"title\":\"t\","
                                + "\"content\":\"c\",\"button\":{\"ok\":1,\"cancel\":1}}}");
        // Ticking not-show-today on the native alert stores it for alert_native, and three
        // click-limit counts on alert_image make that popup skip the next login too.
        BaseActivity popup = open(nativePopup);
        ((CheckBox) popup.findViewById(R.id.com_gamota_checkbox_show_today)).setChecked(true);
        GamotaPreferencesHelper prefs = GamotaPreferencesHelper.getInstance().init(game);
        for (int i = 0; i < 3; i++) Util.setupClickLimit(prefs, "alert_image");

        HoolaiSDK.SDKLoginOut();
        idle();
        // Cleared so accountLogin waits for the second login's response, not the first one still
        // on record.
        ShadowHoolaiSDK.calls.clear();
        accountLogin(game, "player01", "secret1");
        List<String> screens = popupScreens();
        assertFalse(screens.contains("PopupNative"));
        assertFalse(screens.contains("PopupImage"));
        assertTrue(screens.contains("PopupSlide"));

        // Posting 3 on the image popup's tag makes the game open UserAbout at tab 3.
        EventBus.getDefault().post(3, "ShowModuleFromPopupImage");
        assertEquals(3, nextScreen(game, "UserAbout").getIntExtra("tabHostCurentItem", -1));
    }

    /**
     * Moves the main looper's clock on two seconds and runs what falls due. It then sends a down
     * and an up at (5, 5) with the same time straight to the view's dispatchTouchEvent.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void floatingButtonOpensPaymentAndShowsTheNotice() {
        accountLogin(game, "player01", "secret1");
        // Login adds the SDK button beside the badge, and the bubble then shows the server's
        // notice text.
        assertEquals(2, floating().size());
        waitUntil(() -> bubbleText() != null);
        assertTrue(bubbleText().startsWith("Sự kiện nạp x2"));
        // The last float-button poll sent to the server carries the device's advertising id.
        List<JsonObject> polls = backend.BackendServer.stored("float_button_poll");
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(),
                polls.get(polls.size() - 1).get("advertising_id").getAsString());
        while (shadowOf(game).getNextStartedActivity() != null) ;
        // Index 1 is the SDK button, which opens UserPayment.
        tap(floating().get(1));
        assertEquals("UserPayment", shadowOf(game).getNextStartedActivity().getStringExtra("fragment"));
    }

    @Test
    public void badgeShowsTheConfigMessageOnTap() {
        // Before login only the badge is up. One tap shows the config's 18+ message, and a second
        // tap closes it.
        assertEquals(1, floating().size());
        tap(floating().get(0));
        assertEquals(GamotaPreferencesHelper.getInstance().init(game).getFloat18PlusMessage(), bubbleText());
        tap(floating().get(0));
        assertEquals(null, bubbleText());

        Floating18Plus badge = TestSupport.badge();
        // Passing true hides the badge window (GONE), and false shows it again.
        badge.setVisibility(true);
        assertEquals(View.GONE, floating().get(0).getVisibility());
        badge.setVisibility(false);
        tap(floating().get(0));
        // removeAllViews also takes the bubble down, and the badge window is gone from the list
        // afterwards.
        badge.removeAllViews();
        assertEquals(null, bubbleText());

        // A second badge built here adds the only floating window left. cleanResources removes its
        // bubble and its window, leaving none.
        Floating18Plus second = new Floating18Plus(game, false, true);
        tap(floating().get(0));
        assertNotNull(bubbleText());
        second.cleanResources();
        assertEquals(null, bubbleText());
        assertEquals(0, floating().size());
    }
}
