/*
 * Builds a native alert popup from a JSON string passed in the arguments. The title becomes the
 * close button's text, the content fills a text view, and a nested "button" object decides whether
 * OK and Cancel are visible. onCreateView parses the JSON once and stores the alert id, OK flag
 * and link URL in fields that onClick reads later. An optional checkbox, shown only when
 * "isNotShowToday" is true, saves the alert id with a timestamp to preferences and closes the
 * activity. Opens, clicks and closes are reported to Firebase Analytics, and actionType
 * "check-update" keeps the activity open after OK.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupFragment extends BaseFragment implements View.OnClickListener {

    private String jsonStringData;
    private String actionType;
    private TextView tvAlertNativeContent;
    private LinearLayout dialogButton;
    private Button dialogButtonOK, dialogButtonCancel;
    private String urlAlertNativeData;
    /**
     * 1 means OK is visible and acts; it stays 0 when the JSON has no "ok" key or no button data.
     */
    private int btnOKData;
    private Button btnClose;
    private CheckBox checkBoxShowToday;
    private GamotaPreferencesHelper preferenceHelper;
    private ScrollView scrollView;
    /**
     * Key for the "not show today" preference writes; it stays null when the JSON has no
     * "alertID".
     */
    private String alertID;

    private FirebaseAnalytics mFirebaseAnalytics;

    private long mLastClickTime = 0;
    /**
     * Both values are read back in onCreate. actionType must be non-null, because onClick calls
     * equals on it.
     */
    public static PopupFragment NewInstance(String jsonData, String actionType) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonData);
        args.putString("actionType", actionType);

        PopupFragment fragment = new PopupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        // Created in onCreate so that onCreateView and the checkbox listener can both use it.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(getActivity());
        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent,R.id.scrollView);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        // With a null or empty JSON string nothing is parsed, no listeners are set on OK, Cancel
        // or the checkbox, and the views keep their layout defaults.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStringData);
                if (jsonObject.has("alertID")) {
                    alertID = jsonObject.getString("alertID");
                }
                // The checkbox shows only when the key is present and true;
                // {"isNotShowToday":false} or a missing key hides it.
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
               if (jsonObject.has("native")) {
                    // getString turns a nested object into its JSON text, so the new JSONObject
                    // below works whether "native" is an object or an encoded string.
                    String dataNativeAlert = jsonObject.getString("native");
                    if(dataNativeAlert != null && !TextUtils.isEmpty(dataNativeAlert)){
                        // The open event is tracked and the views are shown before title and
                        // content are read. If either key is missing, the JSONException leaves
                        // them visible but empty.
                        GMOFBEventTracking.trackPopup(mFirebaseAnalytics,"popup_open","native");
                        tvAlertNativeContent.setVisibility(View.VISIBLE);
                        dialogButton.setVisibility(View.VISIBLE);
                        JSONObject jsonNative = new JSONObject(dataNativeAlert);
                        String title = jsonNative.getString("title");
                        String content = jsonNative.getString("content");
                        // The alert title is shown as the close button's text.
                        btnClose.setText(title);
                        tvAlertNativeContent.setText(content);
                        String buttonNative = jsonNative.getString("button");
                        // If "button" is empty, no listeners are set, so OK and Cancel do nothing
                        // and keep their layout visibility.
                        if (!TextUtils.isEmpty(buttonNative)) {
                            JSONObject jsonButton = new JSONObject(buttonNative);
                            if (jsonButton.has("ok")) {
                                btnOKData = jsonButton.getInt("ok");
                                // Only the value 1 shows a button: {"ok":1,"cancel":0} shows OK
                                // and hides Cancel.
                                if (btnOKData == 1) {
                                    dialogButtonOK.setVisibility(View.VISIBLE);
                                } else {
                                    dialogButtonOK.setVisibility(View.GONE);
                                }
                            } else {
                                dialogButtonOK.setVisibility(View.GONE);
                            }

                            if (jsonButton.has("cancel")) {
                                int btnCancelData = jsonButton.getInt("cancel");
                                if (btnCancelData == 1) {
                                    dialogButtonCancel.setVisibility(View.VISIBLE);
                                } else {
                                    dialogButtonCancel.setVisibility(View.GONE);
                                }
                            } else {
                                dialogButtonCancel.setVisibility(View.GONE);
                            }

                            // The URL is read only inside the button branch; otherwise it stays
                            // null, which TextUtils.isEmpty in onClick treats as empty.
                            if (jsonNative.has("url")) {
                                urlAlertNativeData = jsonNative.getString("url");
                            } else {
                                urlAlertNativeData = "";
                            }
                            dialogButtonOK.setOnClickListener(this);
                            dialogButtonCancel.setOnClickListener(this);
                        }
                        // The listener acts only when the box becomes checked. It writes the flag
                        // and the current timestamp under alertID, then finishes the activity, so
                        // unchecking never runs.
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

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The saved language is applied after the views have been filled from the JSON.
        Util.setLanguage(getContext(),preferenceHelper.getLang());
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialogButtonOK) {
            // With btnOKData 1 and a non-empty URL, OK tracks a click and opens the browser. In
            // every OK case the activity finishes unless actionType is "check-update".
            if (btnOKData == 1) {
                if (!TextUtils.isEmpty(urlAlertNativeData)) {
                    GMOFBEventTracking.trackPopup(mFirebaseAnalytics,"popup_click","native");
                    Util.openDefaultBrowser(getContext(), urlAlertNativeData);
                }
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            } else {
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            }
        } else if (id == R.id.dialogButtonCancel || id == R.id.com_gamota_btnClose) {
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics,"popup_close","native");
            getActivity().finish();
        }
    }
}
