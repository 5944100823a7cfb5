/*
 * Reports game and account events to the AppsFlyer SDK. All methods are static and keep no state
 * beyond the log tag. startTracking and trackAppLaunch pass the Application together with an
 * AppsFlyer key read from the manifest meta-data. trackLevel and trackEventLogin each build a
 * fresh map of event values from the login result and stored preferences, then send it under a
 * fixed event name.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.util.HashMap;
import java.util.Map;

public class GMOAFEventTracking {

    /**
     * Shared log tag. Every call logs at error level before reaching the SDK.
     */
    public static String TAG="GMOAppflyerEventTracking";

    public static void startTracking(Activity mActivity) {
        Log.e(TAG, "startTracking");
        // The SDK gets the Application rather than the Activity, so tracking is tied to the
        // process and not to one screen.
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(),getAppsflyerKey(mActivity));
    }

    public static void setCustomerUserId(GamotaPreferencesHelper preferencesHelper) {
        Log.e(TAG, "setCustomerUserId");
        // The AppsFlyer customer id is whatever user id the login session cache holds when this is
        // called.
        AppsFlyerLib.getInstance().setCustomerUserId(preferencesHelper.getCacheLoginSessionUserID());
    }

    public static void enableUninstallTracking() {
    }

    public static void trackLevel(int level,
                                  Activity mActivity,
                                  EncryptedPreferences sharedPreferences,
                                  GMOUserLoginResult loginSessionResponse)
    {
        Log.e(TAG, "trackLevel");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", level);
        // Role and server fields come from the encrypted preferences under these keys, and fall
        // back to "00000" for each key not yet stored.
        eventValue.put("role_id", sharedPreferences.getString("roleId", "00000"));
        eventValue.put("role_name", sharedPreferences.getString("roleName", "00000"));
        eventValue.put("server_name", sharedPreferences.getString("serverName", "00000"));
        eventValue.put("server_id",  sharedPreferences.getString("serverId", "00000"));
        // The login result must not be null here, because its getters are called directly.
        eventValue.put("user_id", loginSessionResponse.getUserId());
        eventValue.put("user_name", loginSessionResponse.getUserName());
        // Sent as "af_level_achieved" with the numeric level under "af_level".
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_level_achieved",eventValue);
    }

    public static void trackAppLaunch(Activity mActivity)
    {
        Log.e(TAG, "trackAppLaunch");
        AppsFlyerLib.getInstance().trackAppLaunch(mActivity.getApplication(),getAppsflyerKey(mActivity));
    }
    public static void trackEventLogin(Activity mActivity,
                                       GMOUserLoginResult loginSessionResponse,
                                       GamotaPreferencesHelper preferencesHelper)
    {
        Log.e(TAG, "trackEventLogin");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", loginSessionResponse.getUserId());
        eventValue.put("username", loginSessionResponse.getUserName());
        // The device id is derived through Util from the same preferences helper, so it matches
        // what other calls in the program see.
        eventValue.put("gmo_device_id", Util.getGMODeviceId(preferencesHelper));
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);
    }

    /**
     * Returns the "com.gmo.appsflyerKey" meta-data string. If the package lookup fails, or the
     * manifest has no meta-data or not this key, the default below is kept.
     */
    private static String getAppsflyerKey(Activity mActivity) {
        // Default key, overridden by the manifest meta-data when present
        String strkey = "YOUR_APPSFLYER_DEV_KEY";
        // A NameNotFoundException is swallowed, so the method always returns a string, even if it
        // is only the default.
        try {
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup.
            String key = aBundle != null ? aBundle.getString("com.gmo.appsflyerKey") : null;

            if (key != null) {
                strkey = key;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return strkey;
    }
}
