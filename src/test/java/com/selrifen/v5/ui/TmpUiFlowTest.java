package com.selrifen.v5.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.selrifen.v5.R;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.widget.FloatingActionButton;
import com.selrifen.v5.widget.FloatingButton;
import com.selrifen.v5.widget.Floating18Plus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TmpUiFlowTest {

    static BaseActivity open(Intent intent) {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        TestSupport.idle();
        return a;
    }

    static Intent screen(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("fragment", name);
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void flows() throws Exception {
        TestSupport.startServer();
        final BaseActivity reg = open(screen("Register"));
        set(reg, R.id.com_gamota_edit_username, "tester01");
        set(reg, R.id.com_gamota_editPassword, "secret7");
        set(reg, R.id.com_gamota_editConfirmPassword, "secret7");
        set(reg, R.id.com_gamota_edit_email, "t@example.com");
        reg.findViewById(R.id.com_gamota_btn_register).performClick();
        TestSupport.waitUntil(() -> reg.isFinishing());
        System.out.println("== register ok");

        final BaseActivity phone = open(screen("LoginPhoneFragment"));
        set(phone, R.id.com_gamota_edit_phone, "12a");
        phone.findViewById(R.id.com_gamota_button_submit).performClick();
        System.out.println("== phone error: " + ((EditText) phone.findViewById(R.id.com_gamota_edit_phone)).getError());
        set(phone, R.id.com_gamota_edit_phone, "0987000111");
        phone.findViewById(R.id.com_gamota_button_submit).performClick();
        TestSupport.idle();
        set(phone, R.id.com_gamota_edit_password, "secret9");
        set(phone, R.id.com_gamota_edit_email, "p@example.com");
        phone.findViewById(R.id.com_gamota_button_submit).performClick();
        TestSupport.waitUntil(() -> phone.isFinishing());
        System.out.println("== phone register ok");

        GamotaPreferencesHelper h = GamotaPreferencesHelper.getInstance().init(phone);
        h.setSupportPhone("19006868");
        h.setSupportMessenger("http://127.0.0.1:8765/page/messenger");
        h.setSupportFanpage("http://127.0.0.1:8765/page/fanpage");
        BaseActivity centre = open(screen("UserAbout").putExtra("tabHostCurentItem", 5).putExtra("packageID", ""));
        centre.findViewById(R.id.com_gamota_call).performClick();
        System.out.println("== call dialog: " + ShadowDialog.getLatestDialog().isShowing());
        centre.findViewById(R.id.com_gamota_chat).performClick();
        System.out.println("== chat: " + shadowOf(centre).getNextStartedActivity());
        centre.findViewById(R.id.com_gamota_support).performClick();
        Intent browser = shadowOf(centre).getNextStartedActivity();
        System.out.println("== support: " + browser.getExtras());
        BaseActivity b = open(browser);
        System.out.println("== browser loads " + shadowOf((WebView) b.findViewById(R.id.webView)).getLastLoadedUrl()
                + " title " + ((android.widget.TextView) b.findViewById(R.id.btnBack)).getText());
        centre.findViewById(R.id.com_gamota_fan_page).performClick();
        System.out.println("== fanpage: " + shadowOf(centre).getNextStartedActivity());

        centre.findViewById(R.id.com_gamota_tab_payment).performClick();
        TestSupport.idle();
        final GridView grid = centre.findViewById(R.id.packagesItem);
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        System.out.println("== payment grid " + grid.getAdapter().getCount() + " " + com.google.firebase.analytics.FirebaseAnalytics.events);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        h.setFloatButtonStartupMenu(2);
        FloatingButton fb = new FloatingButton(game, false, false);
        Floating18Plus f18 = new Floating18Plus(game, false, false);
        TestSupport.idle();
        FloatingActionButton fab = (FloatingActionButton) org.robolectric.util.ReflectionHelpers.getField(fb, "floatingButton");
        System.out.println("== fab attached " + fab.isAttachedToWindow() + " child " + fab.getChildAt(0));
        long t = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 6, 6, 0));
        TestSupport.idle();
        System.out.println("== fab tap -> " + shadowOf(game).getNextStartedActivity().getExtras());
    }
}
