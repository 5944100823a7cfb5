// Stand-in for Firebase Analytics: keeps the logged events and user properties in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, Bundle> lastParams = Collections.synchronizedMap(new HashMap<String, Bundle>());
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<String, String>());

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, which queues events for upload, this only keeps the event name and a copy
     * of params in memory.
     */
    public synchronized void logEvent(String name, Bundle params) {
        lastParams.put(name, params == null ? new Bundle() : new Bundle(params));
        events.add(name);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
