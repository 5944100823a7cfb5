/*
 * Drives each popup fragment and the user centre inside BaseActivity under Robolectric, against
 * the local server that every test starts first. The helper open builds an intent from alternating
 * key/value arguments, takes the activity through setup and drains the main looper. popup adds
 * checks that the screen stayed open and inflated a layout with the show-today checkbox. Each test
 * then reads views, the WebView shadow's last loaded URL and the recorded analytics events to see
 * what the JSON in jsonStringData produced, including cases where a missing field leaves a view
 * hidden or nothing loaded.
 */
package com.selrifen.v5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.R;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each popup type, and the user centre, opened in BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Same host and port that TestSupport.startServer passes to the backend, so the image and page
     * URLs in the popup JSON resolve against that server.
     */
    private static final String BASE = "http://127.0.0.1:8765/";

    @Before
    public void setUp() {
        // The server must be up before any popup fetches its image or page, so it is started
        // before every test.
        TestSupport.startServer();
    }

    /**
     * Extras are read in pairs: the even index is the key and the next item is its value. For
     * example, open("UserAbout", "tabHostCurentItem", 5, "packageID", "") adds int extra 5 and
     * string extra "". An odd count runs past the array end, and a non-String key fails the cast.
     */
    private static BaseActivity open(String fragment, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        // actionType "popup" goes on every intent built here, the user centre's included.
        intent.putExtra("fragment", fragment).putExtra("actionType", "popup");
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                // The unboxing cast selects the int overload of putExtra, so the fragment can read
                // the value with getIntExtra.
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup takes the activity through create, start, resume and visible. The idle after it
        // runs posted work so fragment views exist before the test looks them up.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static BaseActivity popup(String screen, String json) {
        BaseActivity activity = open(screen, "jsonStringData", json);
        // A popup that rejects its JSON finishes at once, so this check comes before any view
        // lookup.
        assertFalse(screen + " closed", activity.isFinishing());
        // Every popup type checked here carries the show-today checkbox, so a non-null result also
        // shows that the popup layout was inflated.
        assertNotNull(activity.findViewById(R.id.com_gamota_checkbox_show_today));
        return activity;
    }

    private static String text(BaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Null when the WebView was never asked to load anything; tests use this to show that a
     * missing field stopped the load.
     */
    private static String loaded(BaseActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static int visibility(BaseActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Public and static so the EventBus can register an instance. tab stays -1 until something is
     * posted on the "ShowModuleFromPopupImage" tag.
     */
    public static class Probe {
        int tab = -1;

        @Subscriber(tag = "ShowModuleFromPopupImage")
        private void onShow(int tab) {
            this.tab = tab;
        }
    }

    @Test
    public void nativePopup() {
        // isNotShowToday true with cancel 0 shows the checkbox and hides the cancel button. The
        // native title lands on the btnClose view, and OK finishes the screen.
        BaseActivity a = popup("PopupNative", "{\"alertID\":\"n1\",\"isNotShowToday\":true,\"native\":{\"title\":"
                + "\"Bảo trì\",\"content\":\"10h\",\"button\":{\"ok\":1,\"cancel\":0},\"url\":\"\"}}");
        assertEquals("Bảo trì", text(a, R.id.com_gamota_btnClose));
        assertEquals("10h", text(a, R.id.tvAlertNativeContent));
        assertEquals(View.VISIBLE, visibility(a, R.id.com_gamota_checkbox_show_today));
        assertEquals(View.GONE, visibility(a, R.id.dialogButtonCancel));
        a.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(a.isFinishing());

        // With only a title there is no isNotShowToday, so the checkbox is gone. Closing finishes
        // the screen and makes popup_close the latest analytics event.
        a = popup("PopupNative", "{\"alertID\":\"n2\",\"native\":{\"title\":\"Chỉ tiêu đề\"}}");
        assertEquals(View.GONE, visibility(a, R.id.com_gamota_checkbox_show_today));
        a.findViewById(R.id.com_gamota_btnClose).performClick();
        assertTrue(a.isFinishing());
        assertEquals("popup_close", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1));
    }

    @Test
    public void imagePopup() {
        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        // Clicking the banner of an "ev" image posts 3 on the probe's tag and finishes the popup.
        // The probe is unregistered before the asserts so it does not outlive this test.
        BaseActivity a = popup("PopupImage", "{\"alertID\":\"i1\",\"isNotShowToday\":false,\"image\":{\"url\":\""
                + BASE + "img/banner.png\",\"openType\":\"ev\",\"openLink\":\"\"}}");
        a.findViewById(R.id.banner).performClick();
        EventBus.getDefault().unregister(probe);
        assertEquals(3, probe.tab);
        assertTrue(a.isFinishing());

        // Ticking the checkbox alone finishes the popup and stores not-show-today under alert id
        // i2.
        a = popup("PopupImage", "{\"alertID\":\"i2\",\"isNotShowToday\":true,\"image\":{\"openType\":\"ne\"}}");
        ((CheckBox) a.findViewById(R.id.com_gamota_checkbox_show_today)).setChecked(true);
        assertTrue(a.isFinishing());
        assertTrue(GamotaPreferencesHelper.getInstance().init(a).getIsNotShowToday("i2"));
    }

    @Test
    public void slidePopup() {
        String slide = "{\"url\":\"" + BASE + "img/s.png\",\"openLink\":\"\",\"openType\":\"gc\"}";
        // Three slides give an adapter of count 3 that starts on item 1. The views tagged for
        // index 2 are found right after setup, so the page after the current one is already built.
        BaseActivity a = popup("PopupSlide", "{\"alertID\":\"s1\",\"slide\":{\"list\":[" + slide + ","
                + slide + "," + slide + "]}}");
        ViewPager pager = a.findViewById(R.id.com_gamota_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(pager.findViewWithTag("viewParent2"));
        assertNotNull(pager.findViewWithTag("bannerMask2"));

        // A single slide leaves the pager without an adapter.
        a = popup("PopupSlide", "{\"alertID\":\"s2\",\"slide\":{\"list\":[{\"url\":\"" + BASE + "img/s.png\"}]}}");
        assertNull(((ViewPager) a.findViewById(R.id.com_gamota_pager)).getAdapter());
    }

    @Test
    public void webviewPopup() {
        // The webview title is shown on btnBack, and the url is loaded as given.
        BaseActivity a = popup("PopupWebview", "{\"alertID\":\"w1\",\"webview\":{\"title\":\"Tin tức\",\"url\":\""
                + BASE + "page/news\"}}");
        assertEquals("Tin tức", text(a, R.id.btnBack));
        assertEquals(BASE + "page/news", loaded(a));

        // Without a title the url is not loaded even though it is present, and close still
        // finishes the screen.
        a = popup("PopupWebview", "{\"alertID\":\"w2\",\"webview\":{\"url\":\"" + BASE + "page/news\"}}");
        assertNull(loaded(a));
        a.findViewById(R.id.com_gamota_btnClose).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fullscreenPopup() {
        // Once the page has finished, a link to another URL is taken over by the client (it
        // returns true). The click is counted once for f1, and an ACTION_VIEW intent is started.
        BaseActivity a = popup("PopupFullScreen", "{\"alertID\":\"f1\",\"fullscreen\":{\"url\":\"" + BASE + "page/events\"}}");
        WebView webView = a.findViewById(R.id.webView);
        assertEquals(BASE + "page/events", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BASE + "page/events");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "page/news"));
        assertEquals(1, GamotaPreferencesHelper.getInstance().init(a).getClickCount("f1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // An empty fullscreen object loads nothing.
        a = popup("PopupFullScreen", "{\"alertID\":\"f2\",\"fullscreen\":{}}");
        assertNull(loaded(a));
    }

    /** Job 18: the user centre opens at the given tab, and each tab shows its own content. */
    @Test
    public void userCentreTabsShowTheirContent() {
        // Tab index 5 opens the support content with the call button and logs open_support_view.
        // The payment tab then shows the package grid.
        BaseActivity centre = open("UserAbout", "tabHostCurentItem", 5, "packageID", "");
        assertNotNull(centre.findViewById(R.id.com_gamota_call));
        assertTrue(FirebaseAnalytics.events.contains("open_support_view"));
        centre.findViewById(R.id.com_gamota_tab_payment).performClick();
        TestSupport.idle();
        assertNotNull(centre.findViewById(R.id.packagesItem));
        int[] tabs = {R.id.com_gamota_tab_account, R.id.com_gamota_tab_news, R.id.com_gamota_tab_events,
                R.id.com_gamota_tab_giftcode};
        String[] pages = {"account", "news", "events", "giftcode"};
        // tabs[i] pairs with pages[i], so both arrays must keep the same order. Each web tab loads
        // BASE/page/<name> with a user_id query.
        for (int i = 0; i < tabs.length; i++) {
            centre.findViewById(tabs[i]).performClick();
            TestSupport.idle();
            assertTrue(pages[i], loaded(centre).startsWith(BASE + "page/" + pages[i] + "?user_id="));
        }
        assertTrue(FirebaseAnalytics.events.contains("open_info_user_view"));
    }
}
