// Stand-in for the Adjust SDK: keeps the config, tracked events, opened URLs and push token.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Adjust, which sends sessions, events, deep links and push tokens to its servers, this
 * stub only keeps them in static fields.
 */
public class Adjust {

    public static volatile AdjustConfig config;
    public static volatile boolean resumed;
    public static volatile String pushToken;
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static final List<Uri> openedUrls = Collections.synchronizedList(new ArrayList<Uri>());

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        if (url != null) {
            openedUrls.add(url);
        }
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }
}
