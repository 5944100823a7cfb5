package com.selrifen.v5.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * Base of every SDK screen. The context and the shared fields are set, the saved language is
 * applied and initVariables has run in onAttach: before a subclass's onCreate body and onCreateView
 * read them. loadData runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected View mParent;
    protected Context mContext;
    protected GamotaPreferencesHelper preferenceHelper;
    protected EncryptedPreferences encryptedPreferences;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected CustomTabsIntent mCustomTabsIntent;
    protected CustomTabsHelperFragment.CustomTabsFallback mCustomTabsFallback =
            new CustomTabsHelperFragment.CustomTabsFallback() {
                @Override
                public void openUri(Activity activity, Uri uri) {
                    Util.openDefaultBrowser(activity, uri.toString());
                }
            };

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        encryptedPreferences = new EncryptedPreferences.Builder(context)
                .withEncryptionPassword("<ENCRYPTION_PASSWORD>").build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mCustomTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).build();
        // the saved language applies before any layout of the screen is inflated
        setLanguage(preferenceHelper.getLang());
        initVariables();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    public void setLanguage(int lang) {
        Util.setLanguage(mContext, lang);
    }

    public GMOUserLoginResult createLoginResult() {
        return Util.createLoginResult(getActivity(), encryptedPreferences);
    }

    /**
     * Opens the page in the SDK's own browser screen under the given title.
     */
    public void doShowBrowser(String url, String title) {
        Intent intent = new Intent(mContext, BaseActivity.class);
        intent.putExtra("fragment", "Browser");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
