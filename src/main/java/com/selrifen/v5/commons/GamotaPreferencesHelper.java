/*
 * Wraps one SharedPreferences file in typed getters and setters for the SDK's plain, unencrypted
 * settings. The shared instance must be given a context through init before any accessor runs,
 * because each accessor reads the preferences field that init sets. Writes use apply: the new
 * value is readable in memory at once, while the disk write happens later. Popup rules are stored
 * one set per alert, with the alert id appended to a fixed key prefix.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's plain settings, kept in SharedPreferences: the cached login user, the SDK config
 * (language, age warning, support contacts, floating button, 18+ badge, debug flag), quick-login
 * data, the device id and the per-alert popup rules ("not today" flag and time, click count).
 * Every value is read back under the name it was written with.
 */
public class GamotaPreferencesHelper {

    private static final String PREFS_NAME = "com_gamota_sdk_preferences";
    /**
     * Created eagerly, so getInstance always returns the same helper.
     */
    private static final GamotaPreferencesHelper INSTANCE = new GamotaPreferencesHelper();

    private SharedPreferences preferences;

    private GamotaPreferencesHelper() {
    }

    public static GamotaPreferencesHelper getInstance() {
        return INSTANCE;
    }

    public GamotaPreferencesHelper init(Context context) {
        Context app = context.getApplicationContext();
        // The application context is preferred so the helper does not hold an activity. The given
        // context is used only when no application context exists.
        preferences = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return this;
    }

    /**
     * A missing string reads as "", so callers cannot tell a missing value from one set to "".
     */
    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * After a remove, the matching getter returns its default, which is "" for strings.
     */
    private void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    // login session cache
    public String getCacheLoginSessionUserID() { return getString("cacheLoginSessionUserID"); }
    public void setCacheLoginSessionUserID(String userId) { putString("cacheLoginSessionUserID", userId); }
    public String getCacheLoginSessionUsername() { return getString("cacheLoginSessionUsername"); }
    public void setCacheLoginSessionUsername(String userName) { putString("cacheLoginSessionUsername", userName); }
    /**
     * The cached user name can be cleared on its own, while the cached user id stays.
     */
    public void clearCacheLoginSessionUsername() { remove("cacheLoginSessionUsername"); }

    // quick login and device id
    public String getQuickLoginUsername() { return getString("quickLoginUsername"); }
    public void clearQuickLoginUsername() { remove("quickLoginUsername"); }
    /** The password is kept Base64-encoded; LoginFragment decodes it. */
    public String getQuickLoginPassword() { return getString("quickLoginPassword"); }
    public void clearQuickLoginPassword() { remove("quickLoginPassword"); }
    /**
     * Only a clear exists for this key in this class; no getter or setter for it appears here.
     */
    public void clearForceUpdateInfoQuickLogin() { remove("forceUpdateInfoQuickLogin"); }
    public String getGmoDeviceId() { return getString("gmoDeviceId"); }
    public void setGmoDeviceId(String deviceId) { putString("gmoDeviceId", deviceId); }
    public void clearGmoDeviceId() { remove("gmoDeviceId"); }
    public String getGoogleAdvertising() { return getString("googleAdvertising"); }
    public void setGoogleAdvertising(String advertisingId) { putString("googleAdvertising", advertisingId); }

    // SDK config
    public int getLang() { return preferences.getInt("lang", 0); }
    /**
     * Written from the config's "lang" value, which saveConfig defaults to 0 like this getter.
     */
    public void setLang(int lang) { putInt("lang", lang); }
    public boolean isDebug() { return preferences.getBoolean("debug", false); }
    public void setDebug(boolean debug) { putBoolean("debug", debug); }
    public boolean getAgeWarningStatus() { return preferences.getBoolean("ageWarningStatus", false); }
    public void setAgeWarningStatus(boolean status) { putBoolean("ageWarningStatus", status); }
    public String getAgeWarningMessage() { return getString("ageWarningMessage"); }
    public void setAgeWarningMessage(String message) { putString("ageWarningMessage", message); }
    public String getAgeWarningImage() { return getString("ageWarningImage"); }
    public void setAgeWarningImage(String image) { putString("ageWarningImage", image); }
    public boolean getAWStatus() { return preferences.getBoolean("awStatus", false); }
    public void setAWStatus(boolean status) { putBoolean("awStatus", status); }
    public String getSupportPhone() { return getString("supportPhone"); }
    public void setSupportPhone(String phone) { putString("supportPhone", phone); }
    public String getSupportMessenger() { return getString("supportMessenger"); }
    public void setSupportMessenger(String messenger) { putString("supportMessenger", messenger); }
    public String getSupportFanpage() { return getString("supportFanpage"); }
    public void setSupportFanpage(String fanpage) { putString("supportFanpage", fanpage); }

    // floating SDK button
    public String getFloatSDKIcon() { return getString("floatSDKIcon"); }
    public void setFloatSDKIcon(String icon) { putString("floatSDKIcon", icon); }
    public String getFloatSDKOpacity() { return getString("floatSDKOpacity"); }
    public void setFloatSDKOpacity(String opacity) { putString("floatSDKOpacity", opacity); }
    /**
     * Defaults to 1 when never set, the same value saveConfig falls back to.
     */
    public int getFloatButtonStartupMenu() { return preferences.getInt("floatButtonStartupMenu", 1); }
    public void setFloatButtonStartupMenu(int menu) { putInt("floatButtonStartupMenu", menu); }
    public String getSDKButtonMessageId() { return getString("sdkButtonMessageId"); }
    public void setSDKButtonMessageId(String messageId) { putString("sdkButtonMessageId", messageId); }
    /**
     * Reads 0 until a width has been stored.
     */
    public int getSDKButtonContentWidth() { return preferences.getInt("sdkButtonContentWidth", 0); }
    public void setSDKButtonContentWidth(int width) { putInt("sdkButtonContentWidth", width); }

    // 18+ badge
    public String getFloat18PlusIcon() { return getString("float18PlusIcon"); }
    public void setFloat18PlusIcon(String icon) { putString("float18PlusIcon", icon); }
    public String getFloat18PlusOpacity() { return getString("float18PlusOpacity"); }
    public void setFloat18PlusOpacity(String opacity) { putString("float18PlusOpacity", opacity); }
    /**
     * Reads 0 until a duration has been stored; the setter takes the value in seconds.
     */
    public int getFloat18PlusDuration() { return preferences.getInt("float18PlusDuration", 0); }
    public void setFloat18PlusDuration(int seconds) { putInt("float18PlusDuration", seconds); }
    public String getFloat18PlusMessage() { return getString("float18PlusMessage"); }
    public void setFloat18PlusMessage(String message) { putString("float18PlusMessage", message); }

    // popup rules, per alert id
    public boolean getIsNotShowToday(String alertId) { return preferences.getBoolean("notShowToday_" + alertId, false); }
    public void setIsNotShowToday(String alertId, boolean notShow) { putBoolean("notShowToday_" + alertId, notShow); }
    /**
     * The time is kept as an int of seconds, which SelriFen.isHidden multiplies by 1000L before
     * comparing days.
     */
    public int getTimeNotShowToday(String alertId) { return preferences.getInt("timeNotShowToday_" + alertId, 0); }
    public void setTimeNotShowToday(String alertId, int timestamp) { putInt("timeNotShowToday_" + alertId, timestamp); }
    /**
     * SelriFen.isHidden compares this count with the popup's clickLimit. It reads 0 for an alert
     * that was never clicked.
     */
    public int getClickCount(String alertId) { return preferences.getInt("clickCount_" + alertId, 0); }
    public void setClickCount(String alertId, int count) { putInt("clickCount_" + alertId, count); }
}
