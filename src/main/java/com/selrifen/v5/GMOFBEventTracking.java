/*
 * Static helpers that each build an Android Bundle of parameters and log one named Firebase
 * Analytics event through the FirebaseAnalytics instance the caller passes in. User ids come from
 * a GMOUserLoginResult or from EncryptedPreferences, and role and server details are read from the
 * preferences under the keys roleId, roleName, serverId, serverName, userId and userName. Those
 * keys must be written elsewhere before these calls, or the events carry fallback values instead.
 * The class keeps no state of its own besides the log tag.
 */
package com.selrifen.v5;

import android.os.Bundle;
import android.util.Log;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class GMOFBEventTracking {
    /**
     * Log tag used by the helpers that write a log line; the helpers from trackJoinClan onward log
     * nothing.
     */
    public static String TAG = "GMOFirebaseEventTracking";

    /**
     * The origin parameter is fixed to "main_activity" whatever screen actually calls this.
     */
    public static void trackAppOpen (FirebaseAnalytics mFirebaseAnalytics) {
        Log.e(TAG, "trackAppOpen");
        Bundle param = new Bundle();
        param.putString("origin", "main_activity");
        mFirebaseAnalytics.logEvent("app_open", param);
    }

    /**
     * The level comes from the argument, but role and server come from preferences. All four
     * preference reads fall back to "00000", names included, whereas the clan, boss and beginner
     * helpers fall back to "" for names. userLogged is dereferenced, so it must not be null.
     */
    public static void trackLevel (final FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userLogged, int level, EncryptedPreferences preferences) {
        Log.e(TAG,"trackLevel");
        String roleId = preferences.getString("roleId", "00000");
        // The level is sent as a string parameter, so level 12 is logged as "12" and not as a
        // number.
        String roleLevel = String.valueOf(level);
        String roleName = preferences.getString("roleName", "00000");
        String serverId = preferences.getString("serverId", "00000");
        String serverName = preferences.getString("serverName", "00000");
        String userId = userLogged.getUserId();
        String username =  userLogged.getUserName();
        Bundle bundle = new Bundle();
        bundle.putString("level", roleLevel);
        bundle.putString("role_id", roleId);
        bundle.putString("role_name", roleName);
        bundle.putString("server_name", serverName);
        bundle.putString("server_id", serverId);
        bundle.putString("user_id", userId);
        bundle.putString("user_name", username);
        mFirebaseAnalytics.logEvent("level_up", bundle);
    }

    /**
     * Here the "character" parameter holds the role name, which is empty if roleName was never
     * saved.
     */
    public static void trackTutorialComplete(final FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences preferences) {
        Log.e(TAG,"trackTutorialComplete");
        String roleName = preferences.getString("roleName", "");
        Bundle bundle = new Bundle();
        bundle.putString("character", roleName);
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    /**
     * Same payload as trackTutorialComplete, under the "ten_minutes" event name.
     */
    public static void trackTenMinutes(final FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences preferences) {
        Log.e(TAG,"trackTenMinutes");
        String roleName = preferences.getString("roleName", "");
        Bundle bundle = new Bundle();
        bundle.putString("character", roleName);
        mFirebaseAnalytics.logEvent("ten_minutes", bundle);
    }

    /**
     * Unlike the tutorial helpers, "character" here carries the login user id, not the role name.
     * The caller's value is passed through unchanged.
     */
    public static void trackShareScreenFacebook (final FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userLogged, String value) {
        Log.e(TAG,"trackShareScreenFacebook");
        Bundle bundle = new Bundle();
        String userId = userLogged.getUserId();
        bundle.putString("value", value);
        bundle.putString("character", userId);
        mFirebaseAnalytics.logEvent("share_facebook", bundle);
    }

    /**
     * Same payload as trackShareScreenFacebook, logged as "send_messenger".
     */
    public static void trackShareScreenMessenger (final FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userLogged, String value) {
        Log.e(TAG,"trackShareScreenMessenger");
        Bundle bundle = new Bundle();
        String userId = userLogged.getUserId();
        bundle.putString("value", value);
        bundle.putString("character", userId);
        mFirebaseAnalytics.logEvent("send_messenger", bundle);
    }

    public static void trackOpenPaymentView (final FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userLogged) {
        Log.e(TAG,"trackOpenPaymentView");
        Bundle bundle = new Bundle();
        String userId = userLogged.getUserId();
        bundle.putString("character", userId);
        mFirebaseAnalytics.logEvent("open_payment_view", bundle);
    }

    /**
     * data must hold packageName, productId, purchaseTime and purchaseState. If any key is missing
     * or has the wrong type, a JSONException is thrown before logEvent is reached, so no event is
     * logged at all and only the stack trace is printed.
     */
    public static void trackAppPurchase (final FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userLogged, JSONObject data) {
        Log.e(TAG,"trackAppPurchase");
        try {
            String userId = userLogged.getUserId();
            String packageName = data.getString("packageName");
            String productId = data.getString("productId");
            // purchaseTime is a millisecond timestamp and does not fit in an int
            String purchaseTime = String.valueOf(data.getLong("purchaseTime"));
            // The purchase state is turned into text, so a state of 0 becomes "0".
            String purchaseState = String.valueOf(data.getInt("purchaseState"));
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageName);
            bundle.putString("product_id", productId);
            bundle.putString("purchase_time", purchaseTime);
            bundle.putString("purchase_state", purchaseState);
            bundle.putString("character", userId);
            mFirebaseAnalytics.logEvent("app_purchase", bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event name is chosen by the caller, so one helper serves several login events with the
     * same "character" payload.
     */
    public static void trackEventLogin(final FirebaseAnalytics mFirebaseAnalytics, String eventName, String userId) {
        Log.e(TAG,"trackEventLogin");
        Bundle bundle = new Bundle();
        bundle.putString("character", userId);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void trackSignUp(final FirebaseAnalytics mFirebaseAnalytics) {
        Log.e(TAG,"trackSignUp");
        Bundle bundle = new Bundle();
        // The sign-up method is always reported as "normal"; nothing here distinguishes other
        // methods.
        bundle.putString("sign_up_method", "normal");
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }

    public static void trackNotificationOpen(FirebaseAnalytics mFirebaseAnalytics, String title) {
        Log.e(TAG,"trackNotificationOpen");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        mFirebaseAnalytics.logEvent("notification_open_normal", bundle);
    }

    public static void trackNotificationOpenLink(FirebaseAnalytics mFirebaseAnalytics, String title, String url) {
        Log.e(TAG,"trackNotificationOpenLink");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("notification_open_link", bundle);
    }

    /**
     * type picks the event name: 0 payment, 1 user info, 2 news, 3 event, 4 gc, 5 support. For
     * example, type 3 logs "open_event_view".
     */
    public static void trackInfoView(FirebaseAnalytics mFirebaseAnalytics, GMOUserLoginResult userLogged, int type) {
        Log.e(TAG,"trackInfoView");
        // The initial value is the fallback, so any type outside 0 to 5 (for example 9) is logged
        // as "open_payment_view", the same as type 0.
        String eventName = "open_payment_view";
        switch (type) {
            case 0: {
                eventName = "open_payment_view";
                break;
            }
            case 1: {
                eventName = "open_info_user_view";
                break;
            }
            case 2: {
                eventName = "open_news_view";
                break;
            }
            case 3: {
                eventName = "open_event_view";
                break;
            }
            case 4: {
                eventName = "open_gc_view";
                break;
            }
            case 5: {
                eventName = "open_support_view";
                break;
            }
        }
        Bundle bundle = new Bundle();
        String userId = userLogged.getUserId();
        bundle.putString("character", userId);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Sets a user property named "setCustomerUserId" to the cached login session user id and logs
     * no event.
     */
    public static void setUserProperty(final FirebaseAnalytics mFirebaseAnalytics, GamotaPreferencesHelper helper) {
        mFirebaseAnalytics.setUserProperty("setCustomerUserId", helper.getCacheLoginSessionUserID());
    }

    /**
     * All identity fields, including userId and userName, are read from preferences rather than
     * from a login result. The user name goes under "username", not the "user_name" key used by
     * trackLevel. IDs fall back to "00000" and names to "".
     */
    public static void trackJoinClan(final FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences preferences, String clanName) {
        String roleId = preferences.getString("roleId", "00000");
        String roleName = preferences.getString("roleName", "");
        String serverId = preferences.getString("serverId", "00000");
        String serverName = preferences.getString("serverName", "");
        String userId = preferences.getString("userId", "");
        String username = preferences.getString("userName", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("username", username);
        bundle.putString("role_id", roleId);
        bundle.putString("role_name", roleName);
        bundle.putString("server_id", serverId);
        bundle.putString("server_name", serverName);
        // The clan name is the only parameter that comes from the caller.
        bundle.putString("clan_name", clanName);
        mFirebaseAnalytics.logEvent("join_clan", bundle);
    }

    /**
     * Same preference-derived payload as trackJoinClan without the clan name.
     */
    public static void trackHuntBoss(final FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences preferences) {
        String roleId = preferences.getString("roleId", "00000");
        String roleName = preferences.getString("roleName", "");
        String serverId = preferences.getString("serverId", "00000");
        String serverName = preferences.getString("serverName", "");
        String userId = preferences.getString("userId", "");
        String username = preferences.getString("userName", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("username", username);
        bundle.putString("role_id", roleId);
        bundle.putString("role_name", roleName);
        bundle.putString("server_id", serverId);
        bundle.putString("server_name", serverName);
        mFirebaseAnalytics.logEvent("hunt_boss", bundle);
    }

    /**
     * Same six preference fields as trackHuntBoss, under the "beginner_complete" event name.
     */
    public static void trackBeginnerComplete(final FirebaseAnalytics mFirebaseAnalytics, EncryptedPreferences preferences) {
        String roleId = preferences.getString("roleId", "00000");
        String roleName = preferences.getString("roleName", "");
        String serverId = preferences.getString("serverId", "00000");
        String serverName = preferences.getString("serverName", "");
        String userId = preferences.getString("userId", "");
        String username = preferences.getString("userName", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("username", username);
        bundle.putString("role_id", roleId);
        bundle.putString("role_name", roleName);
        bundle.putString("server_id", serverId);
        bundle.putString("server_name", serverName);
        mFirebaseAnalytics.logEvent("beginner_complete", bundle);
    }

    /**
     * Both the event name and the single "type" parameter come from the caller.
     */
    public static void trackPopup(final FirebaseAnalytics mFirebaseAnalytics, String eventName, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * The code is stored with putInt, so it stays numeric in the event, unlike the string-typed
     * level in trackLevel.
     */
    public static void trackAPIError(final FirebaseAnalytics mFirebaseAnalytics, String endpoint, int codeError, String messageError) {
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endpoint);
        bundle.putInt("code", codeError);
        bundle.putString("message", messageError);
        mFirebaseAnalytics.logEvent("api_error_code", bundle);
    }

    /**
     * HTTP status failures report only the endpoint and status code, with no message.
     */
    public static void trackAPIErrorHttp(final FirebaseAnalytics mFirebaseAnalytics, String endpoint, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endpoint);
        bundle.putInt("code", code);
        mFirebaseAnalytics.logEvent("api_error_http_status", bundle);
    }

    /**
     * The rating, fanpage, group and share-link helpers differ only in event name; each sends a
     * single "url" parameter.
     */
    public static void trackRatingView(final FirebaseAnalytics mFirebaseAnalytics, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("open_rating_view", bundle);
    }

    public static void trackOpenFanpage(final FirebaseAnalytics mFirebaseAnalytics, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("open_fanpage", bundle);
    }

    public static void trackOpenGroup(final FirebaseAnalytics mFirebaseAnalytics, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("open_group", bundle);
    }

    /**
     * Pairs with trackClickNotiSDKButton: the same id is logged when the button is shown and when
     * it is clicked, so shows and clicks can be matched.
     */
    public static void trackOpenNotiSDKButton(final FirebaseAnalytics mFirebaseAnalytics, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        mFirebaseAnalytics.logEvent("sdk_button_noti_show", bundle);
    }

    public static void trackClickNotiSDKButton(final FirebaseAnalytics mFirebaseAnalytics, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        mFirebaseAnalytics.logEvent("sdk_button_noti_click", bundle);
    }

    public static void trackShareLinkFacebook(final FirebaseAnalytics mFirebaseAnalytics, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("share_link_facebook", bundle);
    }
}
