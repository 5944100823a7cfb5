/*
 * Checks init and each way of logging in as the example game sees them through HoolaiSDK: init
 * status and tracker setup, account login and the kept session, quick play as a guest, Facebook
 * and Google through a result screen, registration, phone registration and the fetched phone
 * number. Each test starts the game with TestSupport.startGame and ends it with stopGame. Login
 * screens are opened from the intents the game or login screen started. Facebook and Google
 * results come from building the started screen with one extra and feeding its result back to the
 * login screen.
 */
package org.cocos2dx.lua;

import static com.selrifen.v5.TestSupport.accountLogin;
import static com.selrifen.v5.TestSupport.loginScreen;
import static com.selrifen.v5.TestSupport.nativeHas;
import static com.selrifen.v5.TestSupport.nextScreen;
import static com.selrifen.v5.TestSupport.open;
import static com.selrifen.v5.TestSupport.type;
import static com.selrifen.v5.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.example.game.GameActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.GMOAFEventTracking;
import com.selrifen.v5.GMOAdjustTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.commons.AdjustPreferencesHelper;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-8 and 22: init and every way of logging in, from the game's HoolaiSDK calls. */
@RunWith(RobolectricTestRunner.class)
public class HoolaiSDKLoginTest {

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
     * Keeps the last eight digits of nanoTime, e.g. 123456789012 gives "56789012". Names and phone
     * numbers built from it then differ between runs against the same server.
     */
    private static String unique() {
        return Long.toString(System.nanoTime() % 100000000L);
    }

    @Test
    public void initReportsToTheGameStartsTrackersAndKeepsTheConfig() {
        // Init reports status 1 with info "s" and true, and the tracker keys and Adjust login
        // token come from the app's config. The server has stored an sdk_init tracking record.
        assertTrue(nativeHas("setCCHoolaiSDKInitStatus(1, s, true)"));
        assertTrue(HoolaiSDK.SDKInitStatus());
        assertEquals(1, HoolaiSDK.SDKStatus());
        assertEquals("s", HoolaiSDK.SDKGetInitInfo());
        assertEquals("af-dev-key-local", AppsFlyerLib.devKey);
        assertEquals("adjust-app-token-local", Adjust.config.appToken);
        assertTrue(FirebaseAnalytics.events.contains("app_open"));
        assertEquals("adj_login", AdjustPreferencesHelper.getInstance().init(game).getEventToken("login"));
        assertTrue(backend.BackendServer.stored("tracking").toString().contains("sdk_init"));

        // Clears the app's meta-data through the package manager shadow. Restarting tracking then
        // falls back to the placeholder dev key.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        GMOAFEventTracking.startTracking(game);
        GMOAdjustTracking.init(game);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.devKey);
    }

    @Test
    public void accountLoginChecksThePasswordAndKeepsTheSession() {
        // The 18+ logo shows on the login screen.
        BaseActivity login = loginScreen(game);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ln_com_gamota_logo_age18).getVisibility());
        type(login, R.id.com_gamota_editLoginName, "player01");
        type(login, R.id.com_gamota_editPassword, "x");
        // The password is set and then cleared, so the button state follows an edit to empty; the
        // button is then disabled.
        type(login, R.id.com_gamota_editPassword, "");
        assertFalse(login.findViewById(R.id.com_gamota_btnLogin).isEnabled());

        // A wrong password shows the error toast and keeps the screen open.
        type(login, R.id.com_gamota_editPassword, "wrong-password");
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        waitUntil(() -> "Sai tên đăng nhập hoặc mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // The right password sends the login JSON, channel and status 1 to the game and closes the
        // screen. It also logs the Adjust login event, and the server records a login_normal
        // event.
        type(login, R.id.com_gamota_editPassword, "secret1");
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginUserLoginResponse({"));
        assertTrue(nativeHas("setCCHoolaiSDKLoginStatusChannel(player01, login_appota)"));
        assertTrue(nativeHas("setCCHoolaiSDKLoginStatusVar(1)"));
        assertTrue(login.isFinishing());
        assertEquals("adj_login", Adjust.events.get(Adjust.events.size() - 1).eventToken);
        waitUntil(() -> backend.BackendServer.stored("event").toString().contains("login_normal"));

        // Calls are cleared and intents drained, so the checks below see only the second SDKLogin.
        // With a saved session it reports the channel without starting a Login screen.
        ShadowHoolaiSDK.calls.clear();
        while (shadowOf(game).getNextStartedActivity() != null) ;
        HoolaiSDK.SDKLogin(false);
        TestSupport.idle();
        assertTrue(nativeHas("setCCHoolaiSDKLoginStatusChannel(player01, login_appota)"));
        Intent next;
        while ((next = shadowOf(game).getNextStartedActivity()) != null) {
            assertFalse("Login".equals(next.getStringExtra("fragment")));
        }

        HoolaiSDK.SDKLoginOut();
        TestSupport.idle();
        ShadowHoolaiSDK.calls.clear();
        // After logout a second account logs in. Its user id read from the encrypted store is the
        // one set as the AppsFlyer customer id and the Firebase user property.
        accountLogin(game, "0912345678", "secret2");
        String second = new EncryptedPreferences.Builder(game).withEncryptionPassword("<ENCRYPTION_PASSWORD>").build()
                .getString("userId", "");
        assertEquals(second, AppsFlyerLib.customerUserId);
        assertEquals(second, FirebaseAnalytics.userProperties.get("setCustomerUserId"));
    }

    @Test
    public void quickPlayLogsInAsTheDeviceGuest() {
        HoolaiSDK.SDKLogin(false);
        TestSupport.idle();
        // The first login screen is destroyed before a second one logs in as a guest. The final
        // assert shows the destroyed screen does not throw when LoginSuccess is posted.
        TestSupport.openAndDestroy(nextScreen(game, "Login"));
        loginScreen(game).findViewById(R.id.com_gamota_btnPlay).performClick();
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginStatusChannel(guest_"));
        assertTrue(nativeHas("setCCHoolaiSDKLoginStatusVar(1)"));
        assertFalse("a destroyed login screen still hears LoginSuccess", TestSupport.subscriberFailed("LoginFragment"));
    }

    /** Runs the stand-in screen the login screen started and hands its result back. */
    private static void answer(Activity login, Class<? extends Activity> screen, String key, String value) {
        // Takes the intent the login screen started for a result and builds that screen class with
        // the intent plus one extra. Only create runs. The built screen's result code and data go
        // back through receiveResult. This throws when nothing was started for a result.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity stand = Robolectric.buildActivity(screen, new Intent(started.intent).putExtra(key, value)).create().get();
        shadowOf(login).receiveResult(started.intent, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
    }

    @Test
    public void facebookLoginGoesThroughTheCallbackManager() {
        BaseActivity login = loginScreen(game);
        login.findViewById(R.id.com_gamota_btn_fb).performClick();
        // Facebook user id 77001 reaches the game as channel fb_77001 with login_facebook.
        answer(login, FacebookActivity.class, FacebookActivity.EXTRA_USER_ID, "77001");
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginStatusChannel(fb_77001, login_facebook)"));
    }

    @Test
    public void googleLoginGoesThroughTheTokenTask() {
        BaseActivity login = loginScreen(game);
        login.findViewById(R.id.com_gamota_btn_gg).performClick();
        // The channel id is gg_ followed by the part of the email before the @.
        answer(login, SignInHubActivity.class, "email", "lan.tran@example.com");
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginStatusChannel(gg_lan.tran, login_google)"));
    }

    @Test
    public void registerChecksTheFormThenLogsIn() {
        BaseActivity login = loginScreen(game);
        login.findViewById(R.id.com_gamota_btnRegister).performClick();
        BaseActivity register = open(nextScreen(login, "Register"));
        // "abc" is rejected with the username-characters error before anything is sent.
        type(register, R.id.com_gamota_edit_username, "abc");
        register.findViewById(R.id.com_gamota_btn_register).performClick();
        assertEquals(register.getString(R.string.username_characters),
                ((EditText) register.findViewById(R.id.com_gamota_edit_username)).getError().toString());

        String name = "new" + unique();
        type(register, R.id.com_gamota_edit_username, name);
        // A password with a space is rejected on the password field even when the confirmation
        // matches.
        type(register, R.id.com_gamota_editPassword, "pass 12");
        type(register, R.id.com_gamota_editConfirmPassword, "pass 12");
        register.findViewById(R.id.com_gamota_btn_register).performClick();
        assertEquals(register.getString(R.string.password_contain_white_space),
                ((EditText) register.findViewById(R.id.com_gamota_editPassword)).getError().toString());

        type(register, R.id.com_gamota_editPassword, "pass123");
        type(register, R.id.com_gamota_editConfirmPassword, "pass123");
        type(register, R.id.com_gamota_edit_email, name + "@example.com");
        // A valid form logs the new name in, and both the register screen and the login screen
        // that opened it finish.
        register.findViewById(R.id.com_gamota_btn_register).performClick();
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginStatusChannel(" + name + ", login_appota)"));
        assertTrue(register.isFinishing());
        assertTrue("the login screen hears LoginSuccess", login.isFinishing());
    }

    @Test
    public void phoneRegistrationAsksTheNumberThenRegisters() {
        BaseActivity login = loginScreen(game);
        login.findViewById(R.id.com_gamota_btn_phone).performClick();
        BaseActivity phone = open(nextScreen(login, "LoginPhoneFragment"));
        // "09" plus up to eight digits from unique gives a fresh number on each run.
        String number = "09" + unique();
        type(phone, R.id.com_gamota_edit_phone, number);
        // The first submit takes the number and moves on to the password and email step.
        phone.findViewById(R.id.com_gamota_button_submit).performClick();
        TestSupport.idle();
        type(phone, R.id.com_gamota_edit_password, "secret9");
        // An invalid email is flagged on the email field, and a valid one completes the
        // login_phone channel for that number.
        type(phone, R.id.com_gamota_edit_email, "not-an-email");
        phone.findViewById(R.id.com_gamota_button_submit).performClick();
        assertEquals(phone.getString(R.string.email_invalid),
                ((EditText) phone.findViewById(R.id.com_gamota_edit_email)).getError().toString());
        type(phone, R.id.com_gamota_edit_email, "binh@example.com");
        phone.findViewById(R.id.com_gamota_button_submit).performClick();
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginStatusChannel(" + number + ", login_phone)"));
    }

    @Test
    public void loginFetchesAndKeepsThePhoneNumber() {
        // After login the phone number is fetched and kept in the encrypted store under phonestr,
        // so the test waits for it.
        accountLogin(game, "0912345678", "secret2");
        EncryptedPreferences store = new EncryptedPreferences.Builder(game)
                .withEncryptionPassword("<ENCRYPTION_PASSWORD>").build();
        waitUntil(() -> "0912345678".equals(store.getString("phonestr", "")));
    }
}
