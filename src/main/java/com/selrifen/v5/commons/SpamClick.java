package com.selrifen.v5.commons;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within INTERVAL_MS of the last accepted one is spam.
 */
public class SpamClick {

    private static final long INTERVAL_MS = 1000;

    private long lastClick;
    private boolean clicked;

    /** True when called again within a second of the last accepted call; otherwise records it. */
    public boolean isSpam() {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClick < INTERVAL_MS) {
            return true;
        }
        clicked = true;
        lastClick = now;
        return false;
    }
}
