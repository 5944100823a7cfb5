// Stand-in for the AppsFlyer SDK: keeps the dev key, customer user id, launches and events.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    public static volatile String devKey;
    public static volatile String customerUserId;
    public static volatile int launches;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, Object>> eventValues =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the key and counts no launch, while AppsFlyer's call also begins session
     * tracking.
     */
    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * Records locally, and nothing is sent.
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> values) {
        eventValues.add(values == null ? new HashMap<String, Object>() : new HashMap<>(values));
        events.add(eventName);
    }

    public synchronized void trackAppLaunch(Context context, String key) {
        devKey = key;
        launches++;
    }
}
