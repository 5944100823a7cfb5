/*
 * Static helpers used across the SDK's screens: connectivity checks, writing a login reply into
 * the encrypted store and reading it back, creating device ids once and reusing them, reading
 * manifest meta-data, hashing, AES decryption and small view and locale conversions.
 * saveUserInfoLoginSuccess, createLoginResult and createSupportUrl must use the same string keys
 * ("accessToken", "userId", "userName" and so on), so renaming a key in one place means renaming
 * it in each. getApiKey and getBaseUrl both read the manifest through getMetaData, which logs
 * failures and returns "" instead of throwing.
 */
package com.selrifen.v5.commons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: network state, the login session in the encrypted store, device ids, manifest
 * settings, payment-config decryption, language, browser and small conversions.
 */
public class Util {

    private static final String TAG = "GamotaUtil";
    /**
     * A fixed charset, so the hash input and decrypted text do not depend on the device's default
     * charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns false for a null context, for a missing ConnectivityManager, or when there is no
     * active network; it returns true only when the active network reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Stores a login reply's user object (user_id, username, email, require_update_password,
     * token{access_token, verify_token}) under the session keys and marks the session logged in.
     */
    public static void saveUserInfoLoginSuccess(EncryptedPreferences preferences, String loginType, JSONObject data,
                                                Activity activity) throws JSONException {
        // getJSONObject and getString throw when token, access_token, user_id or username is
        // missing, before apply() runs, so nothing from such a reply is stored; the optional
        // fields fall back to "", false or 0.
        JSONObject token = data.getJSONObject("token");
        // All session values go through one editor and are applied together by the single apply()
        // at the end.
        preferences.edit()
                .putString("accessToken", token.getString("access_token"))
                .putString("verifyToken", token.optString("verify_token", ""))
                .putString("userId", data.getString("user_id"))
                .putString("userName", data.getString("username"))
                .putString("userEmail", data.optString("email", ""))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .putBoolean("shouldUpdateInfo", data.optBoolean("require_update_password", false))
                .putInt("firstLogin", data.optInt("first_login", 0))
                .apply();
    }

    /** The login result of the session kept in the encrypted store. */
    public static GMOUserLoginResult createLoginResult(Context context, EncryptedPreferences preferences) {
        // Keys missing from the store read as "" or false, so with no saved session the result
        // holds empty strings rather than nulls.
        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(preferences.getString("userName", ""));
        result.setAccessToken(preferences.getString("accessToken", ""));
        result.setUserId(preferences.getString("userId", ""));
        result.setLoginType(preferences.getString("loginType", ""));
        result.setEmail(preferences.getString("userEmail", ""));
        result.setVerifyToken(preferences.getString("verifyToken", ""));
        result.setShouldUpdatePassword(preferences.getBoolean("shouldUpdateInfo", false));
        // The package name comes from the context, not from the store; a null context gives "".
        result.setPackageName(context != null ? context.getPackageName() : "");
        return result;
    }

    /** A random id made on first use and kept until clearGmoDeviceId. */
    public static String getGMODeviceId(GamotaPreferencesHelper helper) {
        // An empty stored id, on first use or after clearing, is replaced by a new random UUID and
        // saved, so later calls return the same id.
        String id = helper.getGmoDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            helper.setGmoDeviceId(id);
        }
        return id;
    }

    /** A random id made on first use and kept in the encrypted store. */
    public static String getAppotaDeviceId(EncryptedPreferences preferences) {
        // This uses the same create-once pattern, but the id is kept under "appotaDeviceId" in the
        // encrypted store instead of in the helper.
        String id = preferences.getString("appotaDeviceId", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("appotaDeviceId", id).apply();
        }
        return id;
    }

    /** Lowercase hex SHA-256 of deviceId|phone|password. */
    public static String generateHashRegisterPhone(String deviceId, String phone, String password) {
        try {
            // The fields are joined with "|" before hashing; for example, deviceId "d", phone "1"
            // and password "p" hash the text "d|1|p".
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((deviceId + "|" + phone + "|" + password).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so "%02x" gives two digits (byte -1
                // becomes "ff"); the 32 digest bytes give 64 hex characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On failure the caller gets an empty string, not an exception.
            Log.e(TAG, "hash failed", e);
            return "";
        }
    }

    /** The manifest's com.gmo.apiKey; the last key read is kept in the store as a fallback. */
    public static String getApiKey(EncryptedPreferences preferences, Context context) {
        String key = getMetaData(context, "com.gmo.apiKey");
        // Without a store, the manifest value is returned as it is, even when it is "".
        if (preferences == null) {
            return key;
        }
        // When the manifest has no key, the last key saved is used instead.
        if (TextUtils.isEmpty(key)) {
            return preferences.getString("apiKey", "");
        }
        // The key is written only when it differs from the saved one, so a repeated call does not
        // rewrite the store.
        if (!key.equals(preferences.getString("apiKey", ""))) {
            preferences.edit().putString("apiKey", key).apply();
        }
        return key;
    }

    /** The manifest's com.gmo.apiUrl, ending with "/". */
    public static String getBaseUrl(Context context) {
        String url = getMetaData(context, "com.gmo.apiUrl");
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values need not be strings (a number is possible), hence toString(); a
            // missing bundle or name gives "".
            Object value = info.metaData != null ? info.metaData.get(name) : null;
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            Log.e(TAG, "meta-data " + name + " not read", e);
            return "";
        }
    }

    /**
     * Decrypts data = Base64(IV(16 bytes) || AES/CBC/PKCS5Padding cipher text) with the key
     * bytes Base64-decoded from key. "" on any failure.
     */
    public static String getDecryptData(String key, String data) {
        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            byte[] all = Base64.decode(data, Base64.DEFAULT);
            // At least one byte must follow the 16-byte IV; for example, 48 decoded bytes give IV
            // bytes 0 to 15 and 32 bytes of cipher text from offset 16.
            if (all.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A key that is not 16, 24 or 32 bytes long makes init throw, and the catch returns
            // "".
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
            // doFinal removes the PKCS5 padding; a wrong key or damaged data that breaks the
            // padding throws and ends in "".
            return new String(cipher.doFinal(all, 16, all.length - 16), UTF8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e);
            return "";
        }
    }

    public static String getStringFromResource(Context context, int resId) {
        // A null context gives ""; an unknown resId still throws from getString.
        return context != null ? context.getResources().getString(resId) : "";
    }

    /** base + page/support?user_id=..&access_token=.. for the logged-in user. */
    public static String createSupportUrl(Context context, GamotaPreferencesHelper helper,
                                          EncryptedPreferences preferences) {
        // Both values are passed through Uri.encode, so characters such as & or + in them cannot
        // split the query; with no stored session both are empty.
        return getBaseUrl(context) + "page/support?user_id=" + Uri.encode(preferences.getString("userId", ""))
                + "&access_token=" + Uri.encode(preferences.getString("accessToken", ""));
    }

    public static void openDefaultBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start an activity from a non-Activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no browser for " + url);
        }
    }

    /** Switches the resources' locale: 1 = English, anything else = Vietnamese. */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, int lang) {
        if (context == null) {
            return;
        }
        // Only 1 selects English; 0, 2, -1 and every other value select Vietnamese.
        Locale locale = new Locale(lang == 1 ? "en" : "vi");
        Resources resources = context.getResources();
        // The change is made on a copy of the current configuration, so settings other than the
        // locale are kept.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only this context's Resources change; strings already read keep their old text, and
        // later lookups use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Seconds since the epoch. */
    public static int getTimeStamp() {
        // Integer division drops the milliseconds, and the int cast holds while the second count
        // stays below Integer.MAX_VALUE.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Counts one more click on the popup alertId (read with getClickCount). */
    public static void setupClickLimit(GamotaPreferencesHelper helper, String alertId) {
        // The count is read and written back through the helper with one added.
        helper.setClickCount(alertId, helper.getClickCount(alertId) + 1);
    }

    public static int convertDPToPixels(Context context, int dp) {
        // For example, 5dp at density 1.5 gives 7.5, which rounds to 8 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
