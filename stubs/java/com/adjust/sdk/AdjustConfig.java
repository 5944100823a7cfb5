// Stand-in for Adjust's AdjustConfig (the listeners are accepted, never called).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public LogLevel logLevel;
    public boolean sendInBackground;

    /**
     * The context is dropped here, while Adjust's own config keeps the application context.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener l) {
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) {
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) {
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener l) {
    }
}
