package com.selrifen.v5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.game.GameActivity;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.widget.Floating18Plus;

import org.cocos2dx.lua.HoolaiSDK;
import org.cocos2dx.lua.ShadowHoolaiSDK;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in on the manifest's port, the example game, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        backend.BackendServer.startIfNeeded(8765);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies arrive from OkHttp's threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The example game started, HoolaiSDK initialised and the SDK config kept. */
    public static GameActivity startGame() {
        startServer();
        ShadowHoolaiSDK.calls.clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GamotaPreferencesHelper prefs = GamotaPreferencesHelper.getInstance().init(game);
        waitUntil(() -> !prefs.getSupportPhone().isEmpty());
        return game;
    }

    /** Logs out and takes the 18+ badge down, so that no window or timer outlives its test. */
    public static void stopGame() {
        HoolaiSDK.SDKLoginOut();
        idle();
        if (badge() != null) badge().removeAllViews();
        idle();
    }

    /** The 18+ badge the SDK put up at configure, or null. */
    public static Floating18Plus badge() {
        try {
            Field badge = SelriFen.class.getDeclaredField("floating18Plus");
            badge.setAccessible(true);
            return (Floating18Plus) badge.get(SelriFen.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** True when an EventBus post reached a method of that class and the method threw. */
    public static boolean subscriberFailed(String className) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            if (item.msg.contains(className + ".")) return true;
        }
        return false;
    }

    /** Opens the screen and destroys it again, as the system does with a closed screen. */
    public static void openAndDestroy(Intent intent) {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        idle();
        screen.pause().stop().destroy();
    }

    /** True once a native call starting with this text has reached the game. */
    public static boolean nativeHas(String call) {
        synchronized (ShadowHoolaiSDK.calls) {
            for (String c : ShadowHoolaiSDK.calls) if (c.startsWith(call)) return true;
        }
        return false;
    }

    /** The next screen of that name the activity started, skipping others. */
    public static Intent nextScreen(Activity from, String fragment) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (fragment.equals(intent.getStringExtra("fragment"))) return intent;
        }
        throw new AssertionError("no " + fragment + " screen");
    }

    public static BaseActivity open(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static BaseActivity loginScreen(Activity game) {
        HoolaiSDK.SDKLogin(false);
        idle();
        return open(nextScreen(game, "Login"));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Account login through the login screen, until the login JSON reaches the game. */
    public static void accountLogin(Activity game, String user, String password) {
        BaseActivity login = loginScreen(game);
        type(login, R.id.com_gamota_editLoginName, user);
        type(login, R.id.com_gamota_editPassword, password);
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        waitUntil(() -> nativeHas("setCCHoolaiSDKLoginUserLoginResponse("));
    }
}
