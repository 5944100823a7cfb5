package com.selrifen.v5.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;

/**
 * The small round container of the floating SDK button and the 18+ badge. FloatingButton and
 * Floating18Plus add it to the WindowManager and set its touch listener; the container takes every
 * touch so that listener sees the drags and taps on the content too.
 */
public class FloatingActionButton extends FrameLayout {

    private static final int SIZE_DP = 56;
    private static final int SMALL_SIZE_DP = 40;

    public FloatingActionButton(Activity activity) {
        super(activity);
        setBackgroundResource(R.drawable.com_gamota_bg_floating_action);
        setClipToOutline(true);
    }

    public void setContentView(View contentView, boolean useSmallSize) {
        int size = Util.convertDPToPixels(getContext(), useSmallSize ? SMALL_SIZE_DP : SIZE_DP);
        removeAllViews();
        addView(contentView, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public static class Builder {

        private final Activity activity;
        private View contentView;
        private boolean useSmallSize;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView, boolean useSmallSize) {
            this.contentView = contentView;
            this.useSmallSize = useSmallSize;
            return this;
        }

        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(activity);
            if (contentView != null) {
                button.setContentView(contentView, useSmallSize);
            }
            return button;
        }
    }
}
