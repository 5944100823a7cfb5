/*
 * Shows a popup described by server JSON as a web page inside the hosting activity, with a close
 * button and an optional checkbox that hides the popup for the rest of the day. Callers build it
 * through NewInstance, which stores a JSON string and an action type in the arguments. onCreate
 * copies these into fields. onCreateView then parses the JSON to get the alert id, the checkbox
 * visibility and the nested web page block. The close button and a checked box both end the
 * hosting activity; the checkbox first writes a per-alert flag and timestamp to preferenceHelper.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.callback.PopupCallback;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWebviewFragment extends BaseWebViewFragment implements View.OnClickListener{
    private String TAG = PopupWebviewFragment.class.getSimpleName();
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;

    private FirebaseAnalytics mFirebaseAnalytics;

    private String jsonStringData;
    private String actionType;
    private String alertID;

    /**
     * Build the fragment through this factory. onCreate reads both values back under these same
     * keys and uses getArguments() without a null check, so a fragment created with the bare
     * constructor has nothing to read.
     */
    public static PopupWebviewFragment NewInstance(String jsonStringData, String actionType){
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);

        PopupWebviewFragment popupWebviewFragment = new PopupWebviewFragment();
        popupWebviewFragment.setArguments(args);
        return popupWebviewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        jsonStringData = arguments.getString("jsonStringData");
        actionType = arguments.getString("actionType");
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);

        btnClose.setOnClickListener(this);

        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // With empty JSON the view stays as inflated: no alert id is set, no page loads and the
        // checkbox keeps the visibility from the layout.
        if (!TextUtils.isEmpty(jsonStringData)){
            try {
                JSONObject jsonData = new JSONObject(jsonStringData);
                if (jsonData.has("alertID")){
                    alertID = jsonData.getString("alertID");
                }

                // The checkbox is shown only when isNotShowToday is present and true. A missing
                // key and a false value both hide it.
                if (jsonData.has("isNotShowToday")){
                    if (jsonData.getBoolean("isNotShowToday")){
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    }else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                }else {
                    checkBoxShowToday.setVisibility(View.GONE);
                }

                // The webview value is itself a JSON string, so it is parsed a second time. Both
                // title and url are required: a block missing either throws JSONException, which
                // is caught below and skips the page load, the checkbox listener, the header title
                // and the popup_open event.
                if (jsonData.has("webview")){
                    String wv = jsonData.getString("webview");
                    if (!TextUtils.isEmpty(wv)){
                        JSONObject blocks = new JSONObject(wv);
                        final String title = blocks.getString("title");
                        String url = blocks.getString("url");
                        initWebView(false, url, "normal", new PopupCallback() {
                            @Override
                            public void onClickFullscreen(Boolean isFullscreen) {

                            }
                        }
                        );
                        // The checkbox listener is attached only on this successful load path. On
                        // every other path, checking the box does nothing.
                        setCheckBoxShowToday();
                        btnBack.setText(title);
                        GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_open", "webview");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This runs whether or not the JSON parsed, and applies the stored language after all
        // views are set up.
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        return mParent;
    }

    /**
     * Only checking the box has an effect. It marks alertID as not-to-show, stores the current
     * Util timestamp for that id, then closes the activity. Unchecking is ignored.
     */
    private void setCheckBoxShowToday(){
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    preferenceHelper.setIsNotShowToday(alertID, true);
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

    /**
     * Only the close button is registered with this listener. It logs popup_close before finishing
     * the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.com_gamota_btnClose) {
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_close", "webview");

            getActivity().finish();
        }
    }

    @Override
    public String initTag() {
        return TAG;
    }
}
