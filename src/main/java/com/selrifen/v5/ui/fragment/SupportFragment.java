/*
 * Shows the support screen: call, chat and support buttons, a fanpage button that appears only
 * when a fanpage address is stored, and a fixed SDK label. onCreateView points every button at
 * this fragment's onClick. onClick dispatches on the view id: a dialog showing the stored phone
 * number, a custom tab for the messenger link, an in-app browser for the generated support page,
 * or the device browser for the fanpage. Every contact value is read from preferenceHelper when
 * the view is created or clicked.
 */
package com.selrifen.v5.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.ui.BaseFragment;

public class SupportFragment extends BaseFragment implements View.OnClickListener {
    private Button btnCall, btnChat, btnSupport, btnFanpage;
    private View fanpageLine;
    private TextView sdkVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_support, container, false);
        ButterKnife.bind(this, mParent);

        btnCall = ButterKnife.findById(mParent, R.id.com_gamota_call);
        btnChat = ButterKnife.findById(mParent, R.id.com_gamota_chat);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_support);
        btnFanpage = ButterKnife.findById(mParent, R.id.com_gamota_fan_page);
        sdkVersion = ButterKnife.findById(mParent, R.id.com_gamota_sdk_version);
        fanpageLine = ButterKnife.findById(mParent, R.id.com_gamota_fan_page_line);

        // The label is a fixed literal and is not read from build configuration.
        String version = "SelriFen-G 6.0.1p14";
        sdkVersion.setText(version);

        btnCall.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSupport.setOnClickListener(this);
        btnFanpage.setOnClickListener(this);
        int lang = preferenceHelper.getLang();

        setLanguage(lang);

        // Both views are reset to visible first, so the empty check alone decides. The fanpage
        // button and its divider line are always hidden together.
        btnFanpage.setVisibility(View.VISIBLE);
        fanpageLine.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(preferenceHelper.getSupportFanpage())) {
            btnFanpage.setVisibility(View.GONE);
            fanpageLine.setVisibility(View.GONE);
        }
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.com_gamota_call) {
            // This only shows the phone number in a non-cancelable dialog. Its OK button just
            // closes the dialog; nothing is dialed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setMessage(Util.getStringFromResource(mContext, R.string.com_gamota_call) + " " + preferenceHelper.getSupportPhone())
                    .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), null)
                    .show();
        } else if (id == R.id.com_gamota_chat) {
            // mCustomTabsIntent and mCustomTabsFallback are inherited; the messenger address is
            // parsed into a Uri at click time.
            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
        } else if (id == R.id.com_gamota_support) {
            // The support URL is built from both preference stores and opened through
            // doShowBrowser under the support header title.
            String url = Util.createSupportUrl(mContext, preferenceHelper, encryptedPreferences);
            String title = mContext.getString(R.string.v6_com_gamota_header_title_support);
            doShowBrowser(url, title);
        } else if (id == R.id.com_gamota_fan_page) {
            Util.openDefaultBrowser(getContext(), preferenceHelper.getSupportFanpage());
        }
    }
}
