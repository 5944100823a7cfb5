/*
 * Shows a draggable 18+ icon as a panel window on top of the host activity, with an optional
 * message bubble beside it. The constructor reads preferences, builds the icon and adds it to the
 * WindowManager, then wires the touch handling. A fixed-rate timer and taps on the icon both call
 * contentView, which shows the bubble when it is absent and removes it when present. Dragging
 * moves the window by the finger's offset, and release clamps it vertically and snaps it to the
 * left edge. Opacity returns to the configured value two seconds after creation and after each
 * release.
 */
package com.selrifen.v5.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Extends FrameLayout but adds nothing to itself; the visible window is floatingButton, added
 * directly to the WindowManager.
 */
public final class Floating18Plus extends FrameLayout {

    /**
     * Last hidden state; written by doInit and setVisibility but not read elsewhere here.
     */
    private boolean isHideFloatingButton = false;
    private Handler handler = new Handler();
    private FloatingActionButton floatingButton;
    private View mContentView;
    private GamotaPreferencesHelper preferenceHelper;
    private Activity mActivity;
    private boolean useSmallSize = false;
    private long mLastClickTime = 0;
    /**
     * Starting window offset in pixels from the top-left corner, used once in doInit.
     */
    private int xDefault = 0;
    private int yDefault = 300;
    private WindowManager windowManager;
    private int screenW;
    private ImageView ivFloating;
    /**
     * Raw touch point and window offset captured at ACTION_DOWN; every later move is computed
     * relative to these.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Display size in pixels, filled once in setButtonOnTouchListener, so later rotations are not
     * reflected.
     */
    private Point szWindow = new Point();
    private WindowManager.LayoutParams lpWindowManager;
    private SpamClick spamClick = new SpamClick();
    /**
     * Icon alpha read before any opacity preference is applied; touches restore the icon to this
     * value.
     */
    private float alpha;
    // Restores the configured opacity of the icon after it was touched
    private Runnable alphaOnRelease = new Runnable() {
        @Override
        public void run() {
            // The opacity preference is a string parsed as a float, so a non-numeric value throws
            // NumberFormatException on the UI thread.
            if (floatingButton != null && !TextUtils.isEmpty(preferenceHelper.getFloat18PlusOpacity())) {
                ViewCompat.setAlpha(ivFloating, Float.parseFloat(preferenceHelper.getFloat18PlusOpacity()));
            }
        }
    };

    /**
     * Created only when the bubble duration preference is positive; removeAllViews and
     * cleanResources shut it down.
     */
    ScheduledExecutorService scheduler;

    /**
     * Must be constructed on a thread with a Looper, since the Handler field binds to the current
     * thread.
     */
    public Floating18Plus(Activity activity, boolean isHide, boolean useSmallSize) {
        super(activity);
        this.useSmallSize = useSmallSize;
        mActivity = activity;
        Context context = this.getContext();
        // preferenceHelper must be set before doInit, which reads the icon, opacity and duration
        // preferences.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        EventBus.getDefault().register(this);
        getScreenSize();
        doInit(activity, isHide);
    }

    private void getScreenSize() {
        screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds the icon and window parameters, adds the button window, attaches the drag listener,
     * then starts the optional bubble timer.
     */
    private void doInit(final Activity activity, boolean isHideFloating) {
        isHideFloatingButton = isHideFloating;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so key input stays with the activity; no layout limits lets the window be
        // placed partly or fully off screen.
        lpWindowManager = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);

        ivFloating = new ImageView(activity);
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloating.setId(R.id.float_view_id);
        // Uses the configured icon URL when present, otherwise the bundled drawable; the drawable
        // is also the placeholder while loading.
        if (!TextUtils.isEmpty(preferenceHelper.getFloat18PlusIcon()))
            Picasso.with(mActivity).load(preferenceHelper.getFloat18PlusIcon())
                    .placeholder(R.drawable.com_gamota_icon_18_plus).into(ivFloating);
        else
            Picasso.with(mActivity).load(R.drawable.com_gamota_icon_18_plus)
                    .placeholder(R.drawable.com_gamota_icon_18_plus).into(ivFloating);
        RelativeLayout.LayoutParams rlpChatHead = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpChatHead.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivFloating.setLayoutParams(rlpChatHead);
        // Read before the delayed opacity runnable runs, so this is the view's initial alpha, not
        // the configured opacity.
        alpha = ViewCompat.getAlpha(ivFloating);

        // Applies the configured opacity two seconds after creation, the same delay used after
        // each touch release.
        handler.postDelayed(alphaOnRelease, 2000L);

        floatingButton = new FloatingActionButton.Builder(activity).
                setContentView(ivFloating, useSmallSize).
                build();

        // The window is added even when hidden, so show() can reveal it later without re-adding.
        floatingButton.setVisibility(isHideFloating ? GONE : VISIBLE);

        lpWindowManager.gravity = Gravity.START | Gravity.TOP;
        lpWindowManager.x = xDefault;
        lpWindowManager.y = yDefault;
        lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // lpWindowManager keeps x and y that the timer and tap handler pass to contentView as the
        // bubble anchor.
        windowManager.addView(floatingButton, lpWindowManager);
        setButtonOnTouchListener();

        // Periodically toggle the message bubble next to the button
        if (preferenceHelper.getFloat18PlusDuration() > 0) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Both the first delay and the period are the duration in seconds, so with 5 the
            // bubble appears at 5s, disappears at 10s and reappears at 15s. Each tick hops to the
            // UI thread because window changes must happen there.
            scheduler.scheduleAtFixedRate
                    (new Runnable() {
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A hidden button gets no new bubble; one already shown still goes.
                                    if (mContentView != null || (floatingButton != null && floatingButton.getVisibility() == VISIBLE))
                                        contentView(lpWindowManager.x, lpWindowManager.y);
                                }
                            });
                        }
                    }, preferenceHelper.getFloat18PlusDuration(), preferenceHelper.getFloat18PlusDuration(), TimeUnit.SECONDS);
        }
    }

    /**
     * Toggles the bubble, anchored at the button window's x and y.
     */
    private void contentView(int x, int y) {
        if (mContentView == null) {
            getScreenSize();
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_content_view_18, null);
            ((TextView) mContentView.findViewById(R.id.com_gamota_txt_content_float_18_plus)).setText(preferenceHelper.getFloat18PlusMessage());
            WindowManager.LayoutParams lpWindowManager = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

            lpWindowManager.gravity = Gravity.START | Gravity.TOP;
            // Places the bubble right of the icon; with the button at x 0, y 300 and an icon 96
            // pixels wide, the bubble lands at x 116, y 295.
            lpWindowManager.x = x + ivFloating.getWidth() + 20;

            lpWindowManager.y = y - 5;
            lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Reassigns the shared windowManager field, which removeContentView and the drag code
            // also use.
            windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mContentView, lpWindowManager);
            // Any touch on the bubble dismisses it; returning false lets the event continue to
            // other handlers.
            mContentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    removeContentView();
                    return false;
                }
            });
        } else {
            removeContentView();
        }
    }

    /**
     * Nulling mContentView is what lets the next contentView call show the bubble again.
     */
    private void removeContentView() {
        if (mContentView != null) {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    /**
     * Stops the bubble timer, removes the button window and drops the reference, logging any
     * failure such as the view already being gone, then removes the bubble. Afterwards show() and
     * hide() throw NullPointerException.
     */
    public void cleanResources() {
        if (scheduler != null) scheduler.shutdown();
        if (windowManager != null) {
            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            floatingButton = null;
            removeContentView();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setVisibility(boolean isHide) {
        isHideFloatingButton = isHide;
        if (floatingButton != null)
            if (isHideFloatingButton) {
                floatingButton.setVisibility(View.GONE);
            } else {
                floatingButton.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Requires floatingButton to be non-null, so it must not run after cleanResources.
     */
    public void show() {
        floatingButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Stops future bubble ticks and removes the button window and the bubble; an
     * IllegalArgumentException from removeView, as for a view not attached, is printed and ignored.
     * floatingButton is kept, so show() and hide() still work on the detached view.
     */
    @Override
    public void removeAllViews() {
        if (scheduler != null) scheduler.shutdown();
        try {
            if (floatingButton != null) windowManager.removeView(floatingButton);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        removeContentView();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {
        // Newer APIs fill szWindow directly; older ones read width and height separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }

        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener drag state: isLongclick turns true 600 ms after a press.
            boolean isLongclick = false, inBounded = false;
            Handler handlerLongClick = new Handler();
            Runnable runnableLongClick = new Runnable() {
                @Override
                public void run() {
                    isLongclick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // These are the window parameters attached to the button, so changing x or y and
                // calling updateViewLayout moves the window.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                int x_cord_Destination, y_cord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Release cancels the runnable, so a press shorter than 600 ms never sets
                        // isLongclick. A new touch also cancels the pending opacity change.
                        handlerLongClick.postDelayed(runnableLongClick, 600);
                        handler.removeCallbacks(alphaOnRelease);

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;

                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        ViewCompat.setAlpha(ivFloating, alpha);
                        // Moves within the tap distance keep the bubble, so release can toggle it.
                        if (Math.abs(x_cord - x_init_cord) >= 10 || Math.abs(y_cord - y_init_cord) >= 10)
                            removeContentView();
                        // Position follows the finger's offset: pressed at raw (50, 400) with the
                        // window at (0, 300), moving to (80, 450) puts the window at (30, 350).
                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        x_cord_Destination = x_init_margin + x_diff_move;
                        y_cord_Destination = y_init_margin + y_diff_move;

                        if (isLongclick) {
                            int x_bound_left = szWindow.x / 2;
                            int x_bound_right = szWindow.x / 2;
                            int y_bound = szWindow.y;

                            // Matches only when the raw x equals exactly half the width and the
                            // raw y is at or past the display height.
                            if ((x_cord >= x_bound_left && x_cord <= x_bound_right) && y_cord >= y_bound) {
                                inBounded = true;

                                int x_cord_remove = szWindow.x / 2;
                                int y_cord_remove = szWindow.y + (getStatusBarHeight());

                                // Parks the button below the bottom edge at horizontal center,
                                // offset by half its size, and skips the normal move.
                                layoutParams.x = x_cord_remove + (Math.abs(floatingButton.getWidth()) / 2);
                                layoutParams.y = y_cord_remove + (Math.abs(floatingButton.getHeight()) / 2);

                                windowManager.updateViewLayout(floatingButton, layoutParams);
                                break;
                            } else {
                                inBounded = false;
                            }
                        }
                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;

                        windowManager.updateViewLayout(floatingButton, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clearing isLongclick here makes each press wait its own 600 ms.
                        handlerLongClick.removeCallbacks(runnableLongClick);
                        isLongclick = false;
                        y_cord_Destination = y_init_margin + (y_cord - y_init_cord);

                        // A touch with almost no movement counts as a tap
                        if (Math.abs(x_cord - x_init_cord) < 10 && Math.abs(y_cord - y_init_cord) < 10) {
                            // The bubble anchor comes from lpWindowManager, so a tap both toggles
                            // the bubble and restores the initial alpha.
                            contentView(lpWindowManager.x, lpWindowManager.y);
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }

                        // Keep the button vertically inside the screen
                        int bar_height = getStatusBarHeight();
                        // Example with density 3: bar height 75, button 150 tall and a 1920-pixel
                        // display cap y at 1920 - 225 = 1695.
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (floatingButton.getHeight() + bar_height) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (floatingButton.getHeight() + bar_height);
                        }
                        layoutParams.y = y_cord_Destination;

                        inBounded = false;

                        // Only y is set so far; resetPosition writes x to the same parameters and
                        // its updateViewLayout applies both.
                        resetPosition(x_cord);
                        // Release restarts the two-second wait before the configured opacity is
                        // applied again.
                        handler.postDelayed(alphaOnRelease, 2000L);

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Both halves of the screen call moveToLeft, so the button always ends at x 0.
     */
    private void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            moveToLeft();

        } else {
            moveToLeft();

        }
    }

    /**
     * Rewrites only x; the y already in the shared parameters goes out in the same
     * updateViewLayout call.
     */
    private void moveToLeft() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        layoutParams.x = 0;
        windowManager.updateViewLayout(floatingButton, layoutParams);
    }

    /**
     * Aligns the button's right side with the display's right edge using the width measured in
     * szWindow.
     */
    private void moveToRight() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        layoutParams.x = szWindow.x - floatingButton.getWidth();
        windowManager.updateViewLayout(floatingButton, layoutParams);
    }

    // Estimated status bar height of 25dp
    private int getStatusBarHeight() {
        // Rounds up, so a density of 2.75 gives 25 × 2.75 = 68.75, returned as 69 pixels.
        return (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);
    }
}
