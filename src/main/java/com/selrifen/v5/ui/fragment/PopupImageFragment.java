/*
 * Shows a single-image popup described by a JSON string passed in through the fragment arguments.
 * onCreate reads the arguments and gets the preferences helper. onCreateView then inflates the
 * layout, parses the JSON, loads the banner image with Picasso and wires up the banner, the close
 * button and the show-today checkbox. Clicking the banner records a click limit for the alert and
 * sends an analytics event. It then either opens a browser or posts a module number on the event
 * bus, and finishes the host activity.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.ui.BaseWebViewFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupImageFragment extends BaseWebViewFragment implements View.OnClickListener {

    /**
     * Returned by initTag as this fragment's tag.
     */
    private String TAG = PopupImageFragment.class.getSimpleName();

    private ImageView banner;
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;
    private ProgressBar progressBar;
    /**
     * Raw popup JSON, read in onCreate and parsed in onCreateView, so onCreate must run first.
     */
    private String jsonStringData;
    private String actionType;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Set from the JSON "alertID" key and left null when that key is absent. It is used as-is as
     * the key for the click limit and for the not-show-today preferences.
     */
    private String alertID;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Packs both values into the arguments bundle under the same keys that onCreate reads back, so
     * they are restored when the framework re-creates the fragment.
     */
    public static PopupImageFragment NewInstance(String jsonStringData, String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        PopupImageFragment fragment = new PopupImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //tracking click button
    private long mLastClickTime = 0;
    //spamClick
    private SpamClick mSpamClick = new SpamClick();

    public PopupImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // These keys must match the ones written in NewInstance.
        jsonStringData = bundle.getString("jsonStringData");
        actionType = bundle.getString("actionType");
        // The helper is used for the click limit, for the checkbox preferences and for the
        // language applied at the end of onCreateView.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(
                R.layout.com_gamota_fragment_alert_image, container, false);
        ButterKnife.bind(this, mParent);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        banner = ButterKnife.findById(mParent, R.id.banner);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // The spinner is shown up front and is hidden only by the Picasso callback below.
        progressBar.setVisibility(View.VISIBLE);

        // With null or empty data nothing is parsed; the view still gets its language set and is
        // returned with the checkbox in its layout's default state.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                final JSONObject jsonDataObject = new JSONObject(jsonStringData);
                if (jsonDataObject.has("alertID")) {
                    alertID = jsonDataObject.getString("alertID");
                }

                // The checkbox is shown only when "isNotShowToday" is present and true; a missing
                // key or false hides it.
                if (jsonDataObject.has("isNotShowToday")) {
                    boolean isNotShowToday = jsonDataObject.getBoolean("isNotShowToday");
                    if (isNotShowToday) {
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                } else {
                    checkBoxShowToday.setVisibility(View.GONE);
                }

                if (jsonDataObject.has("image")) {
                    // The "image" value is itself a JSON object encoded as text, such as
                    // {"url":…,"openType":"link"}, so it is parsed a second time.
                    String image = jsonDataObject.getString("image");
                    if (!TextUtils.isEmpty(image)) {
                        final JSONObject alertImageJSObject = new JSONObject(image);
                        if (alertImageJSObject.has("url")) {
                            // Trimmed so that a URL made only of whitespace counts as empty and
                            // skips both loading and the open event.
                            String url = alertImageJSObject.getString("url").trim();

                            if (!TextUtils.isEmpty(url)) {
                                // The open event is sent only when there is an image to load.
                                GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_open", "image");
                                Picasso.with(getContext()).load(url).into(
                                        banner,
                                        new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // Either outcome hides the spinner, which was
                                                // made visible before parsing began.
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                );
                                // The handler captures alertImageJSObject, so openType and
                                // openLink are read from the same parsed object at click time.
                                banner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mSpamClick.isSpam()) {
                                            return;
                                        }
                                        // The click limit is recorded before openType is checked,
                                        // so it is stored even when the JSON has no openType.
                                        Util.setupClickLimit(preferenceHelper, alertID);
                                        GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_click", "image");
                                        try {
                                            // The activity is finished only when "openType"
                                            // exists; an unknown value matches no case but still
                                            // finishes. A missing "openLink" for "link" throws, is
                                            // caught below and leaves the activity open.
                                            if (alertImageJSObject.has("openType")) {
                                                String openType = alertImageJSObject.getString("openType");
                                                switch (openType) {
                                                    case "link":
                                                        String openLink = alertImageJSObject.getString("openLink");
                                                        Util.openDefaultBrowser(getContext(), openLink);
                                                        break;
                                                    case "ne":
                                                        // The posted integer selects the module to show:
                                                        // "ne" posts 2, "ev" posts 3 and "gc" posts 4, all
                                                        // under the same tag.
                                                        EventBus.getDefault().post(2, "ShowModuleFromPopupImage");
                                                        break;
                                                    case "ev":
                                                        EventBus.getDefault().post(3, "ShowModuleFromPopupImage");
                                                        break;
                                                    case "gc":
                                                        EventBus.getDefault().post(4, "ShowModuleFromPopupImage");
                                                        break;
                                                }
                                                getActivity().finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        // Installed whenever the image string is non-empty, even if it has no
                        // usable url.
                        setCheckBoxShowToday();
                    }

                }
            } catch (JSONException e) {
                // Parse errors are only logged; whatever was set up before the failure stays in
                // place.
                e.printStackTrace();
            }
        }

        // Runs on every path, including empty data and parse failures.
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    private void setCheckBoxShowToday() {

        // Only checking the box has an effect; unchecking does nothing. A check stores the flag
        // and the current timestamp under alertID, then closes the popup.
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//미표시
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.setIsNotShowToday(alertID, true);
                    preferenceHelper.setTimeNotShowToday(alertID, Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only btnClose is given this listener; it sends a close event before finishing the
        // activity.
        if (v.getId() == R.id.com_gamota_btnClose) {
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_close", "image");
            getActivity().finish();
        }
    }


    @Override
    public String initTag() {
        return TAG;
    }
}
