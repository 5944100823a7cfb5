/*
 * Hosts every SDK screen in one FrameLayout built in code. onCreate reads the intent's "fragment"
 * name, and createFragment turns it into a fragment configured from the intent's extras. That
 * fragment then replaces the container's content. After recreation the fragment manager's saved
 * state is used and the intent is not read again. Every string extra read through extra arrives as
 * "" when it is missing.
 */
package com.selrifen.v5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.fragment.LoginFragment;
import com.selrifen.v5.ui.fragment.LoginPhoneFragment;
import com.selrifen.v5.ui.fragment.PopupFragment;
import com.selrifen.v5.ui.fragment.PopupFullScreenFragment;
import com.selrifen.v5.ui.fragment.PopupImageFragment;
import com.selrifen.v5.ui.fragment.PopupSlideFragment;
import com.selrifen.v5.ui.fragment.PopupWebviewFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;
import com.selrifen.v5.ui.fragment.UserAboutFragment;
import com.selrifen.v5.ui.fragment.UserGooglePaymentFragment;
import com.selrifen.v5.ui.fragment.WebPageFragment;

/**
 * The one activity of the SDK: it shows the screen named by the "fragment" extra in a single
 * container (R.id.com_gamota_container). An unknown name closes it at once.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment manager locates the container by this id, both for replace and when
        // restoring fragments after recreation.
        container.setId(R.id.com_gamota_container);
        setContentView(container);
        // Without this return, a second copy of the screen would be added over the one the
        // fragment manager restores.
        if (savedInstanceState != null) {
            // the fragment manager restores the screen itself
            return;
        }
        Fragment fragment = createFragment(getIntent());
        // A missing or unknown name yields null, and finishing avoids leaving an empty activity on
        // screen.
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.com_gamota_container, fragment)
                .commit();
    }

    private static Fragment createFragment(Intent intent) {
        String name = intent.getStringExtra("fragment");
        if (name == null) {
            return null;
        }
        // These are read for every screen, even those that ignore them; missing ones become "".
        String json = extra(intent, "jsonStringData");
        String actionType = extra(intent, "actionType");
        String packageID = extra(intent, "packageID");
        switch (name) {
            case "Login":
                return LoginFragment.newInstance();
            case "Register":
                return RegisterFragment.newInstance();
            case "LoginPhoneFragment":
                return new LoginPhoneFragment();
            case "UserAbout":
                // Without the tabHostCurentItem extra the user centre opens on tab 0.
                return UserAboutFragment.NewInstance(intent.getIntExtra("tabHostCurentItem", 0), packageID);
            case "UserPayment":
                return UserGooglePaymentFragment.NewInstance(packageID);
            case "PopupNative":
                return PopupFragment.NewInstance(json, actionType);
            case "PopupImage":
                return PopupImageFragment.NewInstance(json, actionType);
            case "PopupSlide":
                return PopupSlideFragment.newInstance(json, actionType);
            case "PopupWebview":
                return PopupWebviewFragment.NewInstance(json, actionType);
            case "PopupFullScreen":
                // Only this popup also receives the htmlData extra.
                return PopupFullScreenFragment.NewInstance(json, actionType, extra(intent, "htmlData"));
            case "Browser":
                // This is the intent built by BaseFragment.doShowBrowser, carrying its url and
                // title extras.
                return WebPageFragment.NewInstance(extra(intent, "url"), extra(intent, "title"));
            default:
                return null;
        }
    }

    /**
     * Turns a missing extra into "" so the factories above never get null from it.
     */
    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }
}
