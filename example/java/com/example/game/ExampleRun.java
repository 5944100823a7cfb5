/*
 * Drives the example game through one whole session on Robolectric, calling HoolaiSDK the way the
 * game's script side would and checking what comes back. It starts the test server, builds
 * GameActivity (whose onCreate runs HoolaiSDK.Init), then goes through init, account login, role
 * data, payment, permissions, device checks, a share, logout and the back key. Each stage waits
 * for a recorded native call before the next one starts, so a stage that never answers stops the
 * run there. The stages depend on each other: payment and logout need the login before them.
 */
package com.example.game;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.selrifen.v5.R;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.ui.BaseActivity;

import org.cocos2dx.lua.HoolaiSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game on Robolectric against the server stand-in, doing what the game's Lua side
 * does; the native stand-in prints every call that reaches the game.
 * Run: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void playTheGame() {
        // The server has to be up before the activity is built, because Init already sends
        // requests.
        TestSupport.startServer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Init is done when the game has received the init status call carrying true.
        step("Init", () -> TestSupport.nativeHas("setCCHoolaiSDKInitStatus(1, s, true)"));

        BaseActivity login = TestSupport.loginScreen(game);
        System.out.println("== login screen open");
        ((EditText) login.findViewById(R.id.com_gamota_editLoginName)).setText("player01");
        ((EditText) login.findViewById(R.id.com_gamota_editPassword)).setText("secret1");
        // Login is reached by typing into the SDK's own login screen and tapping its button, not
        // by a direct call.
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        step("Account login", () -> TestSupport.nativeHas("setCCHoolaiSDKLoginUserLoginResponse("));

        // The two role updates pass only the fields each one needs; every other argument is an
        // empty string.
        HoolaiSDK.SDKsetUserExtData("1", "", "", "1001", "Hero", "", "s1", "Server 1", "", "", "", "", "");
        HoolaiSDK.SDKsetUserExtData("2", "", "", "", "", "12", "", "", "", "", "", "", "");
        TestSupport.idle();

        HoolaiSDK.SDKPay("com.selrifen.gem1", 20000, "order-cb-1");
        TestSupport.idle();
        // The payment screen is created from the intent the game started for "UserPayment", so
        // that its close button can be tapped.
        BaseActivity pay = Robolectric.buildActivity(BaseActivity.class, TestSupport.nextScreen(game, "UserPayment")).setup().get();
        pay.findViewById(R.id.com_gamota_button_close).performClick();
        step("Close payment", () -> TestSupport.nativeHas("setCCHoolaiSDKPayStatus(2, onClosePaymentView)"));

        HoolaiSDK.SDKsetPermission("[\"" + Manifest.permission.CAMERA + "\",\"" + Manifest.permission.RECORD_AUDIO + "\"]");
        TestSupport.idle();
        // The result is delivered by hand with CAMERA granted and RECORD_AUDIO denied, so both
        // outcomes reach HoolaiSDK through GameActivity's override.
        game.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        step("Permissions", () -> TestSupport.nativeHas("setCCHoolaiSDKPermissions("));

        // These checks are only printed; their values do not decide whether the run goes on.
        System.out.println("== device checks: isFeatures=" + HoolaiSDK.isFeatures()
                + " bluetooth=" + HoolaiSDK.getBlueToothName()
                + " noLightSensor=" + HoolaiSDK.notHasLightSensorManager()
                + " notRealPhone=" + HoolaiSDK.checkIsNotRealPhone());
        HoolaiSDK.facebookShareLINK("http://127.0.0.1:8765/page/news");
        TestSupport.idle();

        HoolaiSDK.SDKLoginOut();
        step("Logout", () -> TestSupport.nativeHas("setCCHoolaiSDKLoginStatusVar(3)"));
        HoolaiSDK.KeyBack();
        step("Back key and exit", () -> TestSupport.nativeHas("setCCHoolaiSDKExitStatus(1, )"));
    }

    /**
     * Blocks until done holds, then logs the stage name, which keeps the stages in order.
     */
    private static void step(String name, java.util.function.BooleanSupplier done) {
        TestSupport.waitUntil(done);
        System.out.println("== " + name + " done");
    }
}
