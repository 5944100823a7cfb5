/*
 * Holds the SDK's single shared state: the game's activity and callback, the encrypted login
 * store, the preferences helper and the network client. configure must run first, because every
 * other method reads the fields it fills. It also starts the trackers, fetches the advertising id
 * on a background thread and requests the server config, which saveConfig stores when it arrives.
 * A successful login, whether from a login screen through the "LoginSuccess" subscription or from
 * showLoginView when a session is kept, passes through onLoginSuccess. That method tells the game,
 * runs the trackers, adds the floating button and opens popups from the last saved config. Every
 * screen is a BaseActivity that is told which fragment to show.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.AdjustPreferencesHelper;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.widget.Floating18Plus;
import com.selrifen.v5.widget.FloatingButton;

import java.util.Calendar;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The SDK's core: the game configures it once with its activity and callback, then asks it for
 * the login and payment screens. Login screens post "LoginSuccess" on the EventBus; SelriFen hands
 * the result to the game, runs the trackers and shows the SDK button and the server's popups.
 */
public class SelriFen {

    /**
     * Created on the first getInstance call and reused from then on.
     */
    private static SelriFen instance;

    /**
     * May be null, so every use below checks it first.
     */
    public GMOSDKCallback sdkCallback;
    private Activity mActivity;
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    private NetworkOperator networkOperator;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read only at the end of configure, so it has to be set before configure is called to have
     * any effect.
     */
    private boolean autoShowLoginDialog = false;
    private boolean keepLoginSession = false;
    /**
     * Read when a login succeeds; setSDKButtonVisibility also applies it to a button that already
     * exists.
     */
    private boolean sdkButtonVisibility = false;
    private FloatingButton floatingButton;
    private Floating18Plus floating18Plus;
    /**
     * Empty until the config response arrives, so a login that completes before then opens no
     * popups.
     */
    private JSONArray popups = new JSONArray();

    public static SelriFen getInstance() {
        if (instance == null) {
            instance = new SelriFen();
        }
        return instance;
    }

    /**
     * Static, package-level access to the encrypted store for other SDK classes.
     */
    static EncryptedPreferences getPreferences(SelriFen sdk) {
        return sdk.encryptedPreferences;
    }

    public void configure(Activity activity, GMOSDKCallback callback) {
        if (activity != mActivity) {
            // The floating windows belong to the activity they were added to.
            floatingButton = null;
            floating18Plus = null;
        }
        mActivity = activity;
        sdkCallback = callback;
        // Every login field, such as isLogin, userId and role data, lives in this encrypted store,
        // separate from the plain preferences helper.
        encryptedPreferences = new EncryptedPreferences.Builder(activity).withEncryptionPassword("<ENCRYPTION_PASSWORD>").build();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(activity);
        networkOperator = NetworkOperator.getInstance().init(activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // This subscribes onLoginSuccess and onShowModuleFromPopup to their tags.
        EventBus.getDefault().register(this);

        GMOAFEventTracking.startTracking(activity);
        GMOAFEventTracking.trackAppLaunch(activity);
        GMOAdjustTracking.init(activity);
        GMOFBEventTracking.trackAppOpen(mFirebaseAnalytics);
        SelriFenTracking.SDKTracking(networkOperator, "sdk_init", "");
        // The background thread keeps only the application context, so it does not hold on to the
        // activity.
        final Context app = activity.getApplicationContext();
        // The advertising id lookup runs off the main thread. If it fails, the error is only
        // printed and the stored id stays as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    preferenceHelper.setGoogleAdvertising(AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        networkOperator.getSDKConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject obj = JsonUtil.getResponseData(response);
                // The config is saved only when error_code is 0 and data is an object. For
                // example, a body with no error_code reads as -1 and is ignored.
                if (obj != null && obj.optInt("error_code", -1) == 0 && obj.optJSONObject("data") != null) {
                    saveConfig(obj.optJSONObject("data"));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
            }
        });

        // The login screen opens right away, while the config request may still be running.
        if (autoShowLoginDialog) {
            showLoginView();
        }
    }

    /**
     * Keeps the SDK config in GamotaPreferencesHelper and the Adjust tokens, and shows the 18+
     * badge when the config enables it. The popups are kept for the next login.
     */
    private void saveConfig(JSONObject data) {
        // Each missing key falls back to the default given here, which overwrites any earlier
        // value. For example, no "lang" key stores 0.
        preferenceHelper.setLang(data.optInt("lang", 0));
        preferenceHelper.setDebug(data.optBoolean("debug", false));
        preferenceHelper.setAWStatus(data.optBoolean("aw_status", false));
        JSONObject age = data.optJSONObject("age_warning");
        if (age != null) {
            preferenceHelper.setAgeWarningStatus(age.optBoolean("status", false));
            preferenceHelper.setAgeWarningMessage(age.optString("message", ""));
            preferenceHelper.setAgeWarningImage(age.optString("image", ""));
        }
        JSONObject support = data.optJSONObject("support");
        if (support != null) {
            preferenceHelper.setSupportPhone(support.optString("phone", ""));
            preferenceHelper.setSupportMessenger(support.optString("messenger", ""));
            preferenceHelper.setSupportFanpage(support.optString("fanpage", ""));
        }
        JSONObject button = data.optJSONObject("float_button");
        if (button != null) {
            preferenceHelper.setFloatSDKIcon(button.optString("icon", ""));
            preferenceHelper.setFloatSDKOpacity(button.optString("opacity", ""));
            // The default of 1 matches the helper's own default for this value.
            preferenceHelper.setFloatButtonStartupMenu(button.optInt("startup_menu", 1));
        }
        JSONObject tokens = data.optJSONObject("adjust_tokens");
        if (tokens != null) {
            AdjustPreferencesHelper adjust = AdjustPreferencesHelper.getInstance().init(mActivity);
            // Each key of adjust_tokens is stored as given. For example, {"login":"t1"} stores
            // "t1" under "login". Keys that are absent from the object keep their old tokens.
            for (Iterator<String> keys = tokens.keys(); keys.hasNext(); ) {
                String key = keys.next();
                adjust.setEventToken(key, tokens.optString(key));
            }
        }
        JSONArray list = data.optJSONArray("popups");
        // The list is replaced as a whole, so a config without popups clears the previous ones.
        popups = list != null ? list : new JSONArray();
        JSONObject plus = data.optJSONObject("float_18plus");
        // The 18+ values are written only when the status is true; otherwise the old values stay
        // as they were.
        if (plus != null && plus.optBoolean("status", false)) {
            preferenceHelper.setFloat18PlusIcon(plus.optString("icon", ""));
            preferenceHelper.setFloat18PlusOpacity(plus.optString("opacity", ""));
            preferenceHelper.setFloat18PlusDuration(plus.optInt("duration", 0));
            preferenceHelper.setFloat18PlusMessage(plus.optString("message", ""));
            // Only one badge is made per activity, because configure clears it when the activity
            // changes.
            if (floating18Plus == null) {
                floating18Plus = new Floating18Plus(mActivity, false, true);
            }
        }
    }

    public void setAutoShowLoginDialog(boolean autoShow) {
        autoShowLoginDialog = autoShow;
    }

    public void setKeepLoginSession(boolean keep) {
        keepLoginSession = keep;
    }

    public void setSDKButtonVisibility(boolean visible) {
        sdkButtonVisibility = visible;
        if (floatingButton != null) {
            floatingButton.setVisibility(visible);
        }
    }

    public void showLoginView() {
        // With a kept session, the screen is skipped and the success path runs again with a result
        // rebuilt from the stored login. This repeats the callback, the trackers and the popups.
        if (keepLoginSession && encryptedPreferences.getBoolean("isLogin", false)) {
            onLoginSuccess(Util.createLoginResult(mActivity, encryptedPreferences));
            return;
        }
        openScreen("Login");
    }

    /**
     * The package id reaches the payment screen as the "packageID" extra.
     */
    public void showPaymentViewWithPackageID(String packageID) {
        Intent intent = screenIntent("UserPayment");
        intent.putExtra("packageID", packageID);
        mActivity.startActivity(intent);
    }

    public void setRoleWithRoleName(String roleName, String roleId, String serverName, String serverId) {
        encryptedPreferences.edit()
                .putString("roleName", roleName)
                .putString("roleId", roleId)
                .putString("serverName", serverName)
                .putString("serverId", serverId)
                .apply();
    }

    public void trackLevel(int level) {
        // The login result is rebuilt from storage on each call, so it reflects the current stored
        // session.
        GMOUserLoginResult loginResult = Util.createLoginResult(mActivity, encryptedPreferences);
        GMOAFEventTracking.trackLevel(level, mActivity, encryptedPreferences, loginResult);
        GMOFBEventTracking.trackLevel(mFirebaseAnalytics, loginResult, level, encryptedPreferences);
    }

    public void shareLinkFacebook(final String link) {
        // The result is captured once, so the callbacks report the user who was logged in when the
        // share started.
        final GMOUserLoginResult loginResult = Util.createLoginResult(mActivity, encryptedPreferences);
        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GMOFBEventTracking.trackShareLinkFacebook(mFirebaseAnalytics, link);
                if (sdkCallback != null) sdkCallback.onShareFacebookSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                if (sdkCallback != null) sdkCallback.onShareFacebookFail(loginResult);
            }

            @Override
            public void onError(FacebookException error) {
                if (sdkCallback != null) sdkCallback.onShareFacebookFail(loginResult);
            }
        });
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
    }

    public void logout() {
        // The user id is read before the store is cleared, so the game's callback still receives
        // it.
        String userId = encryptedPreferences.getString("userId", "");
        encryptedPreferences.edit()
                .putBoolean("isLogin", false)
                .putString("accessToken", "")
                .putString("verifyToken", "")
                .putString("userId", "")
                .putString("userName", "")
                .putString("userEmail", "")
                .putString("loginType", "")
                .apply();
        LoginManager.getInstance().logOut();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The one-element array lets the connection callback reach the client that the same
        // expression is building.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        client[0] = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Google sign-out can only be sent once the client has connected, so it is
                        // issued from onConnected.
                        Auth.GoogleSignInApi.signOut(client[0]).setResultCallback(new ResultStatusCallback(this));
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        client[0].connect();
        EventBus.getDefault().post(true, "EventLogout");
        if (floatingButton != null) {
            // The button is dropped here so that the next successful login creates a new one.
            floatingButton.cleanResources();
            floatingButton = null;
        }
        if (sdkCallback != null) {
            sdkCallback.onUserLogout(userId);
        }
    }

    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult result) {
        if (sdkCallback != null) {
            sdkCallback.onUserLoginSuccess(result);
        }
        if ("login_appota".equals(result.getLoginType())) {
            // LoginFragment caches the account only after this runs; the trackers read the cache
            preferenceHelper.setCacheLoginSessionUserID(result.getUserId());
        }
        GMOAFEventTracking.setCustomerUserId(preferenceHelper);
        GMOAFEventTracking.trackEventLogin(mActivity, result, preferenceHelper);
        GMOAdjustTracking.trackEventLogin(mActivity, "login", result.getUserId());
        GMOFBEventTracking.setUserProperty(mFirebaseAnalytics, preferenceHelper);
        networkOperator.getPhoneNumber(new PhoneNumberCallback(this));
        // A button is created only when visibility was requested and none exists yet.
        if (sdkButtonVisibility && floatingButton == null) {
            floatingButton = new FloatingButton(mActivity, false, false);
        }
        showPopups();
    }

    @Subscriber(tag = "ShowModuleFromPopupImage")
    private void onShowModuleFromPopup(int tab) {
        Intent intent = screenIntent("UserAbout");
        intent.putExtra("tabHostCurentItem", tab);
        intent.putExtra("packageID", "");
        mActivity.startActivity(intent);
    }

    private void showPopups() {
        for (int i = 0; i < popups.length(); i++) {
            JSONObject popup = popups.optJSONObject(i);
            String type = popup == null ? "" : popup.optString("type");
            // The popup type picks the screen. For example, "image" opens PopupImage, while an
            // unknown or missing type gives null and the entry is skipped.
            String screen = type.equals("native") ? "PopupNative" : type.equals("image") ? "PopupImage"
                    : type.equals("slide") ? "PopupSlide" : type.equals("webview") ? "PopupWebview"
                    : type.equals("fullscreen") ? "PopupFullScreen" : null;
            if (screen == null || isHidden(popup)) continue;
            Intent intent = screenIntent(screen);
            // The screen receives the whole popup object as a JSON string.
            intent.putExtra("jsonStringData", popup.toString());
            intent.putExtra("actionType", "popup");
            intent.putExtra("htmlData", "");
            mActivity.startActivity(intent);
        }
    }

    /**
     * An alert is hidden when "not today" was ticked on the same calendar day, or when it was
     * clicked as often as its clickLimit allows (a limit of 0 or less means no limit).
     */
    private boolean isHidden(JSONObject popup) {
        String alertId = popup.optString("alertID");
        if (preferenceHelper.getIsNotShowToday(alertId)) {
            Calendar then = Calendar.getInstance();
            // The time is stored as whole seconds in an int. Multiplying by the long 1000L turns
            // it into milliseconds without overflowing int.
            then.setTimeInMillis(preferenceHelper.getTimeNotShowToday(alertId) * 1000L);
            Calendar now = Calendar.getInstance();
            // Comparing year and day of year in the device's time zone means a "not today" choice
            // ends at local midnight.
            if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        int limit = popup.optInt("clickLimit", 0);
        // For example, with clickLimit 3, a count of 3 hides the popup and a count of 2 shows it.
        // A missing clickLimit reads as 0, so clicks never hide it.
        return limit > 0 && preferenceHelper.getClickCount(alertId) >= limit;
    }

    private void openScreen(String fragment) {
        mActivity.startActivity(screenIntent(fragment));
    }

    private Intent screenIntent(String fragment) {
        // Every SDK screen is a BaseActivity started from the game's activity, with the "fragment"
        // extra naming what it shows.
        Intent intent = new Intent(mActivity, BaseActivity.class);
        intent.putExtra("fragment", fragment);
        return intent;
    }
}
