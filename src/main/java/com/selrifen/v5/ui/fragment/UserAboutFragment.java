/*
 * Drives the user centre's tab row. TAB_IDS, PAGES and tabs share indexes, so index i gives a
 * button's id, its server page and its view. onCreate reads the starting tab and packageID from
 * the arguments, and onCreateView wires the buttons and shows that tab. Each later click on
 * another tab goes through showTab, which builds the tab's child fragment, marks the button
 * selected, swaps the fragment in and logs the view.
 */
package com.selrifen.v5.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseFragment;

/**
 * The user centre: tabs 0 account, 1 payment, 2 news, 3 events, 4 gift code, 5 support, each
 * shown as a child fragment. It opens at the tab given to NewInstance; opening a tab is tracked
 * with trackInfoView (type 1 for account, 0 for payment, the tab's index for the others).
 */
public class UserAboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The order must match PAGES and the indexes showTab tests: 1 is payment and 5 is support.
     */
    private static final int[] TAB_IDS = {R.id.com_gamota_tab_account, R.id.com_gamota_tab_payment,
            R.id.com_gamota_tab_news, R.id.com_gamota_tab_events, R.id.com_gamota_tab_giftcode,
            R.id.com_gamota_tab_support};
    /** The server's page of each web tab; null for the payment and support tabs. */
    private static final String[] PAGES = {"account", null, "news", "events", "giftcode", null};

    /**
     * Filled in onCreateView; showTab and selectTab read these views, so they must not run before
     * it.
     */
    private final Button[] tabs = new Button[TAB_IDS.length];
    /**
     * The tab on screen; clicks on it are ignored.
     */
    private int currentTab;
    private String packageID;

    public static UserAboutFragment NewInstance(int tab, String packageID) {
        Bundle args = new Bundle();
        args.putInt("tabHostCurentItem", tab);
        args.putString("packageID", packageID);
        UserAboutFragment fragment = new UserAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the screen opens on tab 0 with an empty packageID.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Expected to be 0 to 5, since showTab uses it as an index into the six-entry arrays.
        currentTab = args.getInt("tabHostCurentItem", 0);
        packageID = args.getString("packageID", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_about, container, false);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = ButterKnife.findById(mParent, TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        ImageButton btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        // Called here because the tab buttons have just been found and the title text comes from
        // them.
        showTab(currentTab);
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.com_gamota_btnClose) {
            getActivity().finish();
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Clicking the tab already shown does nothing, so its page is not reloaded and no
            // second view event is logged.
            if (view.getId() == TAB_IDS[i] && i != currentTab) {
                showTab(i);
            }
        }
    }

    private void showTab(int tab) {
        Fragment fragment;
        // The tracking type is the index except for two swaps: tab 0 gives 1, tab 1 gives 0, and
        // tab 3 stays 3.
        int type = tab;
        if (tab == 1) {
            fragment = UserGooglePaymentFragment.NewInstance(packageID);
            type = 0;
        } else if (tab == 5) {
            fragment = new SupportFragment();
        } else {
            if (tab == 0) {
                type = 1;
            }
            // The button's label becomes the web page's title, so the title bar matches the tab.
            fragment = WebPageFragment.NewInstance(pageUrl(PAGES[tab]), tabs[tab].getText().toString());
        }
        // This updates currentTab before the swap, so a quick second click on the same tab is
        // already ignored.
        selectTab(tab);
        // The child fragment manager ties the tab content to this fragment, so the content goes
        // away with it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.com_gamota_user_about_content, fragment)
                .commit();
        // Logged on every showTab, including the first one from onCreateView.
        GMOFBEventTracking.trackInfoView(mFirebaseAnalytics, createLoginResult(), type);
    }

    private void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
    }

    /**
     * Example: for page "news" and userId "u 1" this gives the base address +
     * "page/news?user_id=u%201&access_token=…". The base address needs a trailing '/' for "page/"
     * to join correctly.
     */
    private String pageUrl(String page) {
        return Util.getBaseUrl(mContext) + "page/" + page
                + "?user_id=" + Uri.encode(encryptedPreferences.getString("userId", ""))
                + "&access_token=" + Uri.encode(encryptedPreferences.getString("accessToken", ""));
    }
}
