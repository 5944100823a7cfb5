package com.selrifen.v5.libs.customtabshelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a page in a custom tab when a browser takes ACTION_VIEW for it, else hands the Uri to a
 * fallback (for example an in-app web view).
 */
public class CustomTabsHelperFragment {

    /** Opens a Uri when no browser can show it in a custom tab. */
    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabsHelperFragment() {
    }

    public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                            CustomTabsFallback fallback) {
        if (activity == null || uri == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        boolean browser = !activity.getPackageManager().queryIntentActivities(view, 0).isEmpty();
        if (browser && customTabsIntent != null) {
            try {
                customTabsIntent.launchUrl(activity, uri);
                return;
            } catch (RuntimeException e) {
                Log.e("CustomTabsHelper", "custom tab not opened: " + e);
            }
        }
        if (fallback != null) {
            fallback.openUri(activity, uri);
        }
    }
}
