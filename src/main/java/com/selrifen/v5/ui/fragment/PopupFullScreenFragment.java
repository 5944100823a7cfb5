/*
 * Shows a full-screen web popup. JSON from the arguments gives an optional alert id, whether the
 * "not show today" checkbox appears, and a "fullscreen" object whose url is passed to the base
 * web-view class through initWebView. The web view and progress bar are assigned to inherited
 * fields before that call. A click inside the page reaches the PopupCallback, which passes the
 * alert id to Util.setupClickLimit. Checking the checkbox saves the alert id with a timestamp and
 * finishes the activity, and the close button tracks "popup_close" and finishes too.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.callback.PopupCallback;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupFullScreenFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Returned by initTag for the base class to use.
     */
    private String TAG = PopupFullScreenFragment.class.getSimpleName();
    private String jsonStringData;
    private String actionType;
    private String htmlData;
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;
    private ScrollView scrollView;
    private GamotaPreferencesHelper preferenceHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String alertID;


    /**
     * All three values go into the arguments; onCreate reads them back with no null check on
     * getArguments().
     */
    public static PopupFullScreenFragment NewInstance(String jsonData, String actionType, String htmlData) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonData);
        args.putString("actionType", actionType);
        args.putString("htmlData", htmlData);
        PopupFullScreenFragment fragment = new PopupFullScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        htmlData = args.getString("htmlData");
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_fullscreen, container, false);
        ButterKnife.bind(this, mParent);
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(getActivity());
        // mWebView and mProgressBar are inherited fields and must be set before initWebView runs
        // below.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        btnClose.setOnClickListener(this);

            if (!TextUtils.isEmpty(jsonStringData)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStringData);
                    if (jsonObject.has("alertID")) {
                        alertID = jsonObject.getString("alertID");
                    }
                    if (jsonObject.has("isNotShowToday")) {
                        boolean isNotShowToday = jsonObject.getBoolean("isNotShowToday");
                        if (isNotShowToday) {
                            checkBoxShowToday.setVisibility(View.VISIBLE);
                        } else {
                            checkBoxShowToday.setVisibility(View.GONE);
                        }
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                    // Without a non-empty "fullscreen" value, no page is loaded, the checkbox gets
                    // no listener and no open event is tracked.
                    if (jsonObject.has("fullscreen")) {
                        String dataFullScreen = jsonObject.getString("fullscreen");
                        if (!TextUtils.isEmpty(dataFullScreen)) {
                            JSONObject jsonObjectFullScreen = new JSONObject(dataFullScreen);
                            // A missing "url" throws here, and the catch then skips initWebView,
                            // the checkbox listener and the open tracking.
                            String urlData = jsonObjectFullScreen.getString("url");
                            initWebView(false, urlData, "fullscreen", new PopupCallback() {
                                @Override
                                public void onClickFullscreen(Boolean isClickFullScreen) {
                                    // alertID is read when the click happens, so it holds whatever
                                    // value was parsed earlier, or null if the JSON had none.
                                    Util.setupClickLimit(preferenceHelper, alertID);
                                }
                            });
                            setCheckBoxShowToday();
                            GMOFBEventTracking.trackPopup(mFirebaseAnalytics,"popup_open","fullscreen");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        Util.setLanguage(getContext(),preferenceHelper.getLang());
        return mParent;
    }

    /**
     * Reacts only when the box becomes checked: it saves the flag and the current timestamp under
     * alertID, then finishes the host activity.
     */
    private void setCheckBoxShowToday() {
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.setIsNotShowToday(alertID,true);
                    preferenceHelper.setTimeNotShowToday(alertID, Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled: it tracks "popup_close" for the fullscreen type and
        // finishes the activity.
        if (view.getId() == R.id.com_gamota_btnClose) {
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics,"popup_close","fullscreen");
            getActivity().finish();
        }
    }

    @Override
    public String initTag() {
        return TAG;
    }
}
