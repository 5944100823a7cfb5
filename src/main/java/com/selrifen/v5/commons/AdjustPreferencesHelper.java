package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Adjust event tokens by event key ("login", "register", ...), as the SDK config brings them.
 */
public class AdjustPreferencesHelper {

    private static final AdjustPreferencesHelper INSTANCE = new AdjustPreferencesHelper();

    private SharedPreferences preferences;

    private AdjustPreferencesHelper() {
    }

    public static AdjustPreferencesHelper getInstance() {
        return INSTANCE;
    }

    public AdjustPreferencesHelper init(Context context) {
        Context app = context.getApplicationContext();
        preferences = (app != null ? app : context).getSharedPreferences("com_gamota_adjust_tokens", Context.MODE_PRIVATE);
        return this;
    }

    /** The token kept for key, or "" when none is. */
    public String getEventToken(String key) {
        return preferences.getString(key, "");
    }

    public void setEventToken(String key, String token) {
        preferences.edit().putString(key, token).apply();
    }
}
