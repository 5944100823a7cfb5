/*
 * Sets up the Adjust SDK and sends events to it. init builds an AdjustConfig from a manifest app
 * token in the production environment with verbose logging. It attaches listeners that only log
 * attribution, event, session and deep-link results, then passes the config to Adjust.onCreate and
 * forwards the launch intent's URI. onResume and onPause pass the activity lifecycle through to
 * the SDK. Each event method maps a caller-given event key to an event token through the
 * AdjustPreferencesHelper singleton and attaches user and role ids as callback parameters. Because
 * the config reaches the SDK only in init, init runs before the other calls.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.selrifen.v5.commons.AdjustPreferencesHelper;

public class GMOAdjustTracking {
    public static void init(Activity mActivity) {
        String appToken = getAdjustKey(mActivity);
        // The environment is fixed to production whatever build runs this.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(mActivity, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);

        // The listeners below only write to the log under the tag "example". No result changes any
        // state here.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d("example", "Attribution callback called!");
                Log.d("example", "Attribution: " + attribution.toString());
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess event) {
                Log.d("example", "Event success callback called!");
                Log.d("example", "Event success data: " + event.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure event) {
                Log.d("example", "Event failure callback called!");
                Log.d("example", "Event failure data: " + event.toString());
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess session) {
                Log.d("example", "Session success callback called!");
                Log.d("example", "Session success data: " + session.toString());
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure session) {
                Log.d("example", "Session failure callback called!");
                Log.d("example", "Session failure data: " + session.toString());
            }
        });


        // Set up delegate or listener.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.d("example", "Deferred deep link callback called!");
                Log.d("example", "Deep link URL: " + deeplink);
                // Returning true lets Adjust open the deferred deep link itself.
                return true;
            }
        });

        // Lets the SDK keep sending queued events and sessions while the app is in the background.
        config.setSendInBackground(true);
        Adjust.onCreate(config);

        // getData is null when the activity was not started from a URI, and that null is passed on
        // unchanged.
        Uri data = mActivity.getIntent().getData();
        // Hands the launch URI to Adjust so that an open from a link can be attributed.
        Adjust.appWillOpenUrl(data, mActivity);
    }


    public static void onResume() {
        // Meant to be called from the hosting activity's onResume, paired with onPause below.
        Adjust.onResume();

    }

    public static void onPause() {
        Adjust.onPause();
    }

    /**
     * Returns an empty string only when the package lookup fails. If the manifest has no meta-data,
     * or no "com.gmo.adjustKey" in it, null is returned.
     */
    private static String getAdjustKey(Activity mActivity) {
        // The empty string stays only if the lookup below throws, because the next assignment
        // overwrites it with the key or null.
        String strkey = "";
        try {
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            String key = aBundle != null ? aBundle.getString("com.gmo.adjustKey") : null;
            strkey = key;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return strkey;
    }

    public static void trackEventLogin(Context context, String event_key, String user_id) {
        // The helper is re-initialised with the context on each call, then turns the event key
        // into the event token that Adjust expects. For example, key "login" becomes whatever
        // token the helper has stored for "login".
        String event_token = AdjustPreferencesHelper.getInstance().init(context).getEventToken(event_key);
        AdjustEvent adjustEvent = new AdjustEvent(event_token);
        // The user id is sent as a callback parameter, which Adjust forwards to server callbacks
        // and does not use for attribution.
        adjustEvent.addCallbackParameter("user_id", user_id);
        Adjust.trackEvent(adjustEvent);
    }


    public static void trackEventRegister(Context context, String event_key, String user_id) {
        // Same flow as trackEventLogin. Only the event key the caller passes decides which event
        // is recorded.
        String event_token = AdjustPreferencesHelper.getInstance().init(context).getEventToken(event_key);
        AdjustEvent adjustEvent = new AdjustEvent(event_token);
        adjustEvent.addCallbackParameter("user_id", user_id);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackEvent10Minutes(Context context, String event_key, String user_id, String role_id) {
        String event_token = AdjustPreferencesHelper.getInstance().init(context).getEventToken(event_key);
        AdjustEvent adjustEvent = new AdjustEvent(event_token);
        adjustEvent.addCallbackParameter("user_id", user_id);
        // Adds the role id alongside the user id, so these events can be tied to a game character.
        adjustEvent.addCallbackParameter("role_id", role_id);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackEventOpenPayment(Context context, String event_key, String user_id, String role_id) {
        // Built the same way as trackEvent10Minutes, with user and role ids as callback
        // parameters.
        String event_token = AdjustPreferencesHelper.getInstance().init(context).getEventToken(event_key);
        AdjustEvent adjustEvent = new AdjustEvent(event_token);
        adjustEvent.addCallbackParameter("user_id", user_id);
        adjustEvent.addCallbackParameter("role_id", role_id);
        Adjust.trackEvent(adjustEvent);
    }
    public static void setPushToken(Context context,String token){
        Log.e("GMOAdjustToken",token);
        // The token is logged before Adjust receives it with the context.
        Adjust.setPushToken(token,context);
    }

}
