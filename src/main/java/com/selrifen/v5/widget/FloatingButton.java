/*
 * Shows a draggable floating button in its own window above the host activity, plus a notice
 * bubble beside it that is fed by a polled server config. The constructor adds the button window,
 * installs the drag listener and sends the first config request. Each successful response posts
 * its duration on the event bus, which restarts a single-thread scheduler that repeats the request
 * at that period. Releasing a drag snaps the button to the nearer screen edge and records the side
 * in isLeft, which decides where the next notice goes. Taps on the button or the notice open
 * BaseActivity screens, both gated by one shared one-second click timer.
 */
package com.selrifen.v5.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Nothing in this code adds children to this FrameLayout; the visible button and notice are
 * separate WindowManager windows, so this object mainly holds their state.
 */
public final class FloatingButton extends FrameLayout {

    /**
     * The notice bubble window; it is null whenever no bubble is shown, and removeContentView
     * relies on that so a bubble is never removed twice.
     */
    private View mContentView;
    private FloatingActionButton floatingButton;
    private ImageView ivFloating;
    private WindowManager windowManager;
    /**
     * Window params for the button; their x and y are read as the button position when a config
     * response places a new notice.
     */
    private WindowManager.LayoutParams lpWindowManager;
    private Activity mActivity;
    private boolean isHideFloatingButton = false;
    private int screenW;
    /**
     * Created on the constructing thread, which therefore needs a Looper; it runs alphaOnRelease
     * on that thread.
     */
    private Handler handler = new Handler();
    private boolean useSmallSize = false;
    /**
     * Shared by floatHeadClick and clickEventSDKButton, so a tap on either is ignored within one
     * second of an accepted tap on the other.
     */
    private long mLastClickTime = 0;
    private GamotaPreferencesHelper preferenceHelper;
    private NetworkOperator networkOperator;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * With TOP|START gravity these put the button at the left edge, 100 px from the top, which
     * matches isLeft starting as true.
     */
    private int xDefault = 0, yDefault = 100;

    public FloatingButton(Activity activity, boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);
        this.useSmallSize = useSmallSize;
        mActivity = activity;
        Context context = getContext();
        // Both helpers must be ready before doInit, which reads the icon preference and sends the
        // first config request.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        networkOperator = NetworkOperator.getInstance().init(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Registration lets onConfigSDKButtonSuccess receive posts tagged ConfigSDKButtonSuccess;
        // cleanResources undoes it.
        EventBus.getDefault().register(this);
        doInit(activity, isHideFloatingButton);
    }

    private void doInit(final Activity activity, boolean isHideFloatingButton) {
        this.isHideFloatingButton = isHideFloatingButton;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so key input stays with the activity; FLAG_LAYOUT_NO_LIMITS lets the
        // window be placed partly off screen.
        lpWindowManager =
                new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT);

        ivFloating = new ImageView(activity);
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloating.setId(R.id.float_view_id);

        // A stored icon URL overrides the bundled drawable; an empty or missing value falls back
        // to the drawable.
        if (!TextUtils.isEmpty(preferenceHelper.getFloatSDKIcon())) {
            Picasso.with(mActivity).load(preferenceHelper.getFloatSDKIcon()).into(ivFloating);
        } else {
            Picasso.with(mActivity).load(R.drawable.com_gamota_floating_button_v2).placeholder(R.drawable.com_gamota_floating_button_v2).into(ivFloating);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivFloating.setLayoutParams(layoutParams);

        //auto set opacity
        alpha = ViewCompat.getAlpha(ivFloating);
        // The stored opacity is therefore applied 2 s after creation even if the button is never
        // touched.
        handler.postDelayed(alphaOnRelease, 2000);

        floatingButton = new FloatingActionButton.Builder(activity).setContentView(ivFloating, useSmallSize).build();
        // The window is added even when hidden, so later show and hide calls only toggle
        // visibility.
        floatingButton.setVisibility(isHideFloatingButton ? View.GONE : View.VISIBLE);
        lpWindowManager.gravity = Gravity.TOP | Gravity.START;
        lpWindowManager.x = xDefault;
        lpWindowManager.y = yDefault;
        lpWindowManager.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lpWindowManager.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatingButton, lpWindowManager);

        // The touch listener reads the display size into szWindow here; the config request goes
        // out last, after the button window exists.
        setButtonOnTouchListener();
        getSDKButtonConfig();
    }

    private void getSDKButtonConfig() {
        // The stored advertising id is the key sent with each config request.
        floatButtonConfig(preferenceHelper.getGoogleAdvertising());
    }

    /**
     * Runs for each ConfigSDKButtonSuccess post. Shutting the old scheduler first keeps a single
     * polling loop, and each poll replaces it, so the period follows the latest duration. Example:
     * duration 30 gives the next poll 30 s later. A duration of 0 or less makes
     * scheduleAtFixedRate throw IllegalArgumentException.
     */
    @Subscriber(tag = "ConfigSDKButtonSuccess")
    private void onConfigSDKButtonSuccess(int sec) {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread; the response callback moves any view work onto the
                // activity's UI thread.
                getSDKButtonConfig();
            }
        }, sec, sec, TimeUnit.SECONDS);
    }
    ScheduledExecutorService scheduler;
    private void floatButtonConfig(final String advertisingId) {
        networkOperator.floatButtonConfig(advertisingId, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                final JSONObject json = JsonUtil.getResponseData(response);
                try {
                    // A null body or non-zero errorCode posts nothing, so an existing scheduler
                    // keeps its old period; after the first request there is none yet, so polling
                    // never starts.
                    if (json != null && json.getInt("errorCode") == 0) {
                        if (json.has("config")) {
                            // config holds a JSON string that is parsed a second time. A missing
                            // id, title, duration or type throws JSONException, which is caught
                            // below and skips the post.
                            final String config = json.getString("config");
                            JSONObject configData = new JSONObject(config);
                            final String messageId = configData.getString("id");
                            final String content = configData.getString("title");
                            final int sec = configData.getInt("duration");
                            final String eventType = configData.getString("type");
                            if(preferenceHelper.isDebug())
                                Log.e("GAMOTASDK_float_config", config + "");
                            // The id is persisted, so a notice is shown only for an id not seen
                            // before; a repeat id removes any bubble still on screen.
                            if (!messageId.equals(preferenceHelper.getSDKButtonMessageId())) {
                                preferenceHelper.setSDKButtonMessageId(messageId);
                                // Hops to the activity's UI thread before adding the notice
                                // window.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentView(lpWindowManager.x, lpWindowManager.y, content, eventType);
                                    }
                                });
                            } else {
                                removeContentView();
                            }
                            // Posted for both new and repeated ids; this post is what keeps the
                            // polling loop going.
                            EventBus.getDefault().post(sec, "ConfigSDKButtonSuccess");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    private void getScreenSize() {
        screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds and adds the notice window next to the button at (x, y), shaped for the side in
     * isLeft. If a notice already exists, the else branch removes it and calls this again once,
     * because mContentView is then null.
     */
    private void contentView(int x, int y, String content, final String type) {
        if (mContentView == null) {
            // Counted as opened each time a new bubble window is built.
            GMOFBEventTracking.trackOpenNotiSDKButton(mFirebaseAnalytics, preferenceHelper.getSDKButtonMessageId());
            getScreenSize();
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_content_view_float_sdk, null);
            final TextView view = mContentView.findViewById(R.id.com_gamota_txt_content_float_18_plus);

            // The title is treated as HTML markup.
            view.setText(Html.fromHtml(content));

            final RelativeLayout viewMain = mContentView.findViewById(R.id.viewMain);

            // The left variant uses a wider 40 dp text inset than the right variant's 20 dp, and
            // each side uses its own background.
            if (isLeft) {
                viewMain.setBackgroundResource(R.drawable.com_gamota_bg_float_button);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(Util.convertDPToPixels(mActivity, 40), 0, 0, 0);
                view.setLayoutParams(marginLayoutParams);
            } else {
                viewMain.setBackgroundResource(R.drawable.com_gamota_bg_float_button_right);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(Util.convertDPToPixels(mActivity, 20), 0, 0, 0);
                view.setLayoutParams(marginLayoutParams);
            }

            // The bubble width is measured only once and cached in preferences. Until that first
            // layout has run, the cache is 0, which the right-side x below reads.
            if(preferenceHelper.getSDKButtonContentWidth() == 0)
                viewMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes it run for a single layout pass.
                        viewMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = viewMain.getMeasuredWidth();
                        preferenceHelper.setSDKButtonContentWidth(width);
                    }
                });

            // FLAG_WATCH_OUTSIDE_TOUCH makes the bubble receive ACTION_OUTSIDE for touches
            // elsewhere, which the touch listener below uses to dismiss it.
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            lp.gravity = Gravity.TOP | Gravity.START;
            if(isLeft) {
                Log.e("Gamota_SDKButton","left");
                // The bubble starts two thirds of the way across the button, overlapping its last
                // third. Example: x 0 and width 150 give lp.x 100.
                lp.x = x + ivFloating.getWidth() - (ivFloating.getWidth() / 3);
            } else {
                Log.e("Gamota_SDKButton","right|" + preferenceHelper.getSDKButtonContentWidth());
                // The bubble's right end reaches a third of the way into the button. Example: x
                // 930, cached width 600 and button width 150 give 930 - 600 + 50 = 380.
                lp.x = x - preferenceHelper.getSDKButtonContentWidth() + (ivFloating.getWidth() / 3);
            }

            lp.y = y;
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            // The height is fixed at 38 dp, while the width wraps the text.
            lp.height = Util.convertDPToPixels(mActivity, 38);
            windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mContentView, lp);
            mContentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_OUTSIDE:
                            removeContentView();
                            break;
                        case MotionEvent.ACTION_DOWN:
                            GMOFBEventTracking.trackClickNotiSDKButton(mFirebaseAnalytics, preferenceHelper.getSDKButtonMessageId());
                            clickEventSDKButton(type);
                            removeContentView();
                            break;
                    }

                    // Returning false does not consume the touch; the bubble is already removed on
                    // ACTION_DOWN, so the dismissal does not depend on later events.
                    return false;
                }
            });
        } else {
            removeContentView();
            contentView(lpWindowManager.x, lpWindowManager.y, content, type);
        }
    }

    /**
     * Nulling the field after removal keeps repeat calls from removing the same view twice.
     */
    private void removeContentView() {
        if (mContentView != null) {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    /**
     * Tears down the button window, the bubble, the bus subscription and the scheduler. Removal
     * exceptions are caught, so teardown continues even if the button was never attached.
     */
    public void cleanResources() {
        if (windowManager != null) {
            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Nulled even when removal failed, so alphaOnRelease and setVisibility skip it
            // afterwards.
            floatingButton = null;
            removeContentView();
        }
        // A removed button stops polling the notice config.
        EventBus.getDefault().unregister(this);
        if (scheduler != null) scheduler.shutdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Records the requested state even after cleanResources, when there is no button left to
     * update.
     */
    public void setVisibility(boolean isShow) {
        isHideFloatingButton=!isShow;
        if (floatingButton != null)
            if (isHideFloatingButton) {
                floatingButton.setVisibility(GONE);
            } else {
                floatingButton.setVisibility(VISIBLE);
            }
    }


    /**
     * Opens the UserAbout screen with flag as the starting tab index.
     */
    private void showAboutView(int flag) {
        Intent i = new Intent(mActivity, BaseActivity.class);
        i.putExtra("fragment", "UserAbout");
        i.putExtra("tabHostCurentItem", flag);
        i.putExtra("packageID", "");
        mActivity.startActivity(i);
    }
    /**
     * Drops rapid repeat opens of the payment screen, on top of the one-second gate in
     * floatHeadClick.
     */
    private SpamClick spamClick = new SpamClick();
    private void doShowPaymentView() {

        if (spamClick.isSpam()) return;
        Bundle bundle = ActivityOptions.makeCustomAnimation(mActivity, R.anim.com_gamota_slide_from_left, R.anim.com_gamota_slide_to_right).toBundle();

        Intent i = new Intent(mActivity, BaseActivity.class);
        i.putExtra("fragment", "UserPayment");
        i.putExtra("packageID", "");
        mActivity.startActivity(i, bundle);
    }

    /**
     * Unlike setVisibility, there is no null check here, so this must not be called after
     * cleanResources.
     */
    public void show() {
        floatingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Also dismisses any notice, since it is positioned against a button that is no longer
     * visible.
     */
    public void hide() {
        floatingButton.setVisibility(View.GONE);
        removeContentView();
    }

    @Override
    public void removeAllViews() {
        try {
            if (null != floatingButton)
                windowManager.removeView(floatingButton);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The image's alpha as captured in doInit; taps and drags restore it, while alphaOnRelease
     * later replaces it with the stored opacity.
     */
    private float alpha;
    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // szWindow is read once here, so the snap and clamp bounds keep this size even if the
            // display changes later.
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
        floatingButton.setOnTouchListener(new OnTouchListener() {
            // These fields belong to the listener instance and keep their values across events of
            // one gesture.
            boolean isLongclick = false;
            boolean inBounded = false;
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {
                    isLongclick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves change this params object in place and apply it with updateViewLayout.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

                int xCord = (int) event.getRawX();
                int yCord = (int) event.getRawY();
                int xCord_Destination, yCord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // After 600 ms held, moves are checked against the removal zone. A new
                        // touch cancels the pending opacity change.
                        handler_longClick.postDelayed(runnable_longClick, 600);
                        handler.removeCallbacks(alphaOnRelease);
                        x_init_cord = xCord;
                        y_init_cord = yCord;

                        // remember the initial position.
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_UP:
                        handler_longClick.removeCallbacks(runnable_longClick);
                        isLongclick = false;
                        // The total raw movement since ACTION_DOWN decides between a tap and a
                        // drag.
                        int x_diff = xCord - x_init_cord;
                        int y_diff = yCord - y_init_cord;

                        // A movement of under 10 px on both axes counts as a tap; the vertical
                        // clamp and edge snap below still run after it.
                        if (Math.abs(x_diff) < 10 && Math.abs(y_diff) < 10) {
                            floatHeadClick();
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }

                        // Clamps the top edge so the button plus the estimated status bar fits on
                        // screen. Example: window height 1920, button 150, bar 69 gives a largest
                        // y of 1701.
                        yCord_Destination = y_init_margin + y_diff;
                        int barHeight = getStatusBarHeight();
                        if (yCord_Destination < 0) {
                            yCord_Destination = 0;
                        } else if (yCord_Destination + (floatingButton.getHeight() + barHeight) > szWindow.y) {
                            yCord_Destination = szWindow.y - (floatingButton.getHeight() + barHeight);
                        }
                        layoutParams.y = yCord_Destination;
                        inBounded = false;
                        // Snaps horizontally by the release point and restarts the 2 s opacity
                        // timer cancelled on ACTION_DOWN.
                        resetPosition(xCord);
                        handler.postDelayed(alphaOnRelease, 2000);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag restores the captured alpha and dismisses the notice, whose
                        // position would no longer match the button.
                        ViewCompat.setAlpha(ivFloating, alpha);
                        removeContentView();
                        int x_diff_move = xCord - x_init_cord;
                        int y_diff_move = yCord - y_init_cord;

                        xCord_Destination = x_init_margin + x_diff_move;
                        yCord_Destination = y_init_margin + y_diff_move;

                        if (isLongclick) {
                            // Both bounds equal half the width, so the zone is the column at
                            // exactly that x, at or below szWindow.y, e.g. x 540 on a 1080 px wide
                            // window. Inside it, the button is parked below the screen and the
                            // move ends early.
                            int x_bound_left = szWindow.x / 2;
                            int x_bound_right = szWindow.x / 2;
                            int y_bound_top = szWindow.y;

                            if ((xCord >= x_bound_left && xCord <= x_bound_right) && yCord >= y_bound_top) {
                                inBounded = true;

                                int x_cord_remove = szWindow.x / 2;
                                int y_cord_remove = szWindow.y + getStatusBarHeight();

                                layoutParams.x = x_cord_remove + Math.abs(floatingButton.getWidth()) / 2;
                                layoutParams.y = y_cord_remove + Math.abs(floatingButton.getHeight()) / 2;

                                windowManager.updateViewLayout(floatingButton, layoutParams);
                                return true;
                            } else {
                                inBounded = false;
                            }
                        }

                        // Outside the long-press zone, the button follows the finger by its offset
                        // from the start point.
                        layoutParams.x = xCord_Destination;
                        layoutParams.y = yCord_Destination;

                        windowManager.updateViewLayout(floatingButton, layoutParams);
                        break;
                    default:
                        break;
                }
                // Every event is consumed, so the button view's own click handling never runs;
                // taps are detected on ACTION_UP instead.
                return true;
            }
        });
    }

    /**
     * A release at or left of the middle snaps left. Example: on a 1080 px window, x 540 goes left
     * and 541 goes right. isLeft is set here for the next notice's layout.
     */
    private void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            //move to left
            isLeft = true;
            moveToLeft();
            Log.e("FloatButtonPos", "left");
        } else {
            //move to right
            isLeft = false;
            moveToRight();
            Log.e("FloatButtonPos", "right");
        }

    }

    private Point szWindow = new Point();

    private boolean isLeft = true;
    private void moveToLeft() {
        WindowManager.LayoutParams lpWindowManager = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        lpWindowManager.x = 0;
        windowManager.updateViewLayout(floatingButton, lpWindowManager);
    }

    private void moveToRight() {
        WindowManager.LayoutParams lpWindowManager = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        // Aligns the button's right edge with the screen edge. Example: 1080 - 150 = 930.
        lpWindowManager.x = szWindow.x - floatingButton.getWidth();
        windowManager.updateViewLayout(floatingButton, lpWindowManager);
    }

    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;

    /**
     * Estimates the status bar as 25 dp rounded up. Example: density 2.75 gives 68.75, so 69 px.
     */
    private int getStatusBarHeight() {
        return (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * Applies the stored opacity string as the button alpha. With no stored value the alpha is
     * left unchanged; after cleanResources it does nothing.
     */
    private Runnable alphaOnRelease = new Runnable() {
        @Override
        public void run() {
            if (floatingButton != null) {
                if (!TextUtils.isEmpty(preferenceHelper.getFloatSDKOpacity())) {
                    ViewCompat.setAlpha(ivFloating, Float.parseFloat(preferenceHelper.getFloatSDKOpacity()));
                }
            }
        }
    };

    /**
     * Maps the notice type to a tab: gc to 4, ev to 3, and ne or any other value to 2.
     */
    private void clickEventSDKButton(String type) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int flag = 2;

        switch (type) {
            case "gc":
                flag = 4;
                break;
            case "ne":
                flag = 2;
                break;
            case "ev":
                flag = 3;
                break;
        }

        showAboutView(flag);
    }

    /**
     * A startup-menu value of 2 opens payment; any other value opens the about screen at that
     * value minus one. Example: 3 opens tab 2.
     */
    private void floatHeadClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (preferenceHelper.getFloatButtonStartupMenu() == 2) {
            doShowPaymentView();
        } else {
            showAboutView(preferenceHelper.getFloatButtonStartupMenu() - 1);
        }
    }

}
