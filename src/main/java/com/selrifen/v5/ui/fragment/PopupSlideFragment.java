/*
 * Shows a carousel popup of slides described by a JSON string in the fragment arguments.
 * createSlide parses the JSON into SlideModel entries and fills a ViewPager through SlideAdapter.
 * It also pads the pager so that neighbouring pages peek in from both sides. handleBanner removes
 * the mask from the centred page and gives that page a click action chosen by the slide's
 * openType. Tapping a masked side page scrolls the pager one step toward it. The progress bar is
 * hidden when a "LoadBannerSuccess" event arrives on the event bus, which the fragment registers
 * with in onCreateView.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.SlideAdapter;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.indicator.CirclePageIndicator;
import com.selrifen.v5.model.SlideModel;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.CarouselTransformer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupSlideFragment extends BaseFragment{

    private static final String ARG_JSON_STRING_DATA = "jsonStringData";
    private static final String ARG_ACTION_TYPE = "actionType";

    private String jsonStringData;
    private String actionType;

    /**
     * Index of the centred page. It starts at 1, is reset in createSlide from the list length and
     * is updated by the indicator's listener.
     */
    private int currentPage = 1;
    ViewPager mPager;
    CirclePageIndicator indicator;
    ImageButton btnClose;

    private CheckBox checkBoxShowToday;
    private ProgressBar progressBar;

    private String alertId;
    /**
     * Becomes true on the first onPageSelected and is never reset; after that, onPageScrolled no
     * longer calls handleBanner.
     */
    private boolean isSelectedBanner = false;

    /**
     * The arguments are restored on re-creation and read back in onCreate under the same constant
     * keys.
     */
    public static PopupSlideFragment newInstance(String jsonStringData, String actionType) {
        PopupSlideFragment fragment = new PopupSlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STRING_DATA, jsonStringData);
        args.putString(ARG_ACTION_TYPE, actionType);
        fragment.setArguments(args);
        return fragment;
    }

    public PopupSlideFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jsonStringData = getArguments().getString(ARG_JSON_STRING_DATA);
            actionType = getArguments().getString(ARG_ACTION_TYPE);
        }
    }

    /**
     * Filled by createSlide and shared with SlideAdapter and with the click handlers set in
     * handleBanner.
     */
    ArrayList<SlideModel> slides = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_popup_slide, container, false);
        ButterKnife.bind(this, mParent);

        // Registering here is what lets onLoadBannerSuccess receive the "LoadBannerSuccess" event.
        EventBus.getDefault().register(this);

        mPager = ButterKnife.findById(mParent, R.id.com_gamota_pager);
        indicator = ButterKnife.findById(mParent, R.id.com_gamota_indicator);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        progressBar = ButterKnife.findById(mParent, R.id.com_gamota_progress_bar);
        // Closes the activity without sending an analytics event.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // createSlide relies on the pager, indicator, checkbox and progress bar looked up above.
        createSlide();
        Util.setLanguage(getContext(), preferenceHelper.getLang());


        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Hides the progress bar once the banner has loaded.
     * @param isSuccess load result
     */
    @Subscriber(tag = "LoadBannerSuccess")
    private void onLoadBannerSuccess(boolean isSuccess) {
        // isSuccess is ignored, so any event with this tag hides the spinner.
        progressBar.setVisibility(View.GONE);
    }

    //tracking click button
    private SpamClick mSpamClick = new SpamClick();

    /**
     * Reads alertID and isNotShowToday, then the slide list. If there is no "slide" key it returns
     * before the checkbox listener is installed and before the open event is sent.
     */
    private void createSlide() {
        try {
            final JSONObject jsonDataObject = new JSONObject(jsonStringData);
            if (jsonDataObject.has("alertID")) {
                alertId = jsonDataObject.getString("alertID");
            }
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
            if (!jsonDataObject.has("slide")) {
                return;
            }
            // "slide" holds a JSON object encoded as text, so it is parsed a second time before
            // "list" is read.
            String slides = jsonDataObject.getString("slide");
            JSONObject slideJSObject = new JSONObject(slides);
            JSONArray jsonArray = slideJSObject.getJSONArray("list");
            // An empty list still counts as an opened popup: the checkbox works and the open event
            // is sent, but no adapter is ever set.
            if (jsonArray.length() <= 0) {
                setCheckBoxShowToday();
                GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_open", "slide");
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                SlideModel slide = new SlideModel();
                // Each entry must have url, openLink and openType. A missing key throws and aborts
                // the rest of the setup, including the adapter, while slides added before it stay
                // in the list.
                slide.setUrl(object.getString("url"));
                slide.setOpenLink(object.getString("openLink"));
                slide.setOpenType(object.getString("openType"));
                this.slides.add(slide);
            }

            SlideAdapter adapter = new SlideAdapter(getContext(), this.slides);
            mPager.setAdapter(adapter);
            // With three or more slides the pager starts on the second one, so a neighbour shows
            // on each side. For example, 3 slides start at index 1 and 2 slides start at index 0.
            if(jsonArray.length() > 2) {
                currentPage = 1;
            } else {
                currentPage = 0;
            }
            mPager.setCurrentItem(currentPage);

            mPager.setClipToPadding(false);
            //Padding both right and left
            int width = getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080-pixel-wide screen gives (int)(1080 × 0.19) = 205 pixels on each
            // side, leaving the centre page about 62% of the width.
            int paddingBothSide = (int) (width * 0.19);
            mPager.setPadding(paddingBothSide, 0,paddingBothSide, 0);

            //Margin between each image
            int margin = (int) (getResources().getDisplayMetrics().widthPixels * -0.001);
            mPager.setPageMargin(margin);
            // Keeps every slide's page instantiated rather than only the neighbours of the current
            // one.
            mPager.setOffscreenPageLimit(this.slides.size());
            //Set transformer
            mPager.setPageTransformer(false, new CarouselTransformer(getContext()));

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                   // Until the first selection, scrolling re-applies the masks for the currentPage
                   // field, which covers the starting page set before any selection.
                   if(!isSelectedBanner){
                       handleBanner(currentPage);
                   }
                }

                @Override
                public void onPageSelected(int position) {
                    isSelectedBanner = true;
                    // position is passed straight in, so the mask and click action follow the
                    // newly selected page.
                    handleBanner(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            indicator.setViewPager(mPager);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the field in step with the indicator; the handleBanner calls from
                    // onPageScrolled read this value.
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Reached only when the list has at least one slide and every entry parsed.
            setCheckBoxShowToday();
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_open", "slide");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the pager's child count and looks up each page's views by tags built from the index,
     * such as "viewParent0" and "bannerMask0". The parameter shadows the field, and the click
     * handler captures this value, so it opens the slide that was centred when the listener was
     * set.
     */
    private void handleBanner(int currentPage) {
        for (int i = 0; i < mPager.getChildCount(); i++) {
            final View parentView = mPager.findViewWithTag("viewParent"+i);
            RelativeLayout bannerMask = mPager.findViewWithTag("bannerMask"+i);
            if(currentPage == i){
                bannerMask.setVisibility(View.GONE);
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps are dropped before any preference, tracking or navigation
                        // step.
                        if (mSpamClick.isSpam()) {
                            return;
                        }
                        if (slides.size() > 0) {
                            // Each known type records the click limit, tracks the click and
                            // finishes the activity. "link" opens the slide's link, while "ne",
                            // "ev" and "gc" post 2, 3 and 4. An unknown type only finishes, with
                            // no limit or tracking.
                            switch (slides.get(currentPage).getOpenType()) {
                                case "link":
                                    Util.setupClickLimit(preferenceHelper, alertId);
                                    GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_click", "slide");
                                    Util.openDefaultBrowser(getContext(), slides.get(currentPage).getOpenLink());
                                    getActivity().finish();
                                    break;
                                case "ne":
                                    Util.setupClickLimit(preferenceHelper, alertId);
                                    GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_click", "slide");
                                    EventBus.getDefault().post(2, "ShowModuleFromPopupImage");
                                    getActivity().finish();
                                    break;
                                case "ev":
                                    Util.setupClickLimit(preferenceHelper, alertId);
                                    GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_click", "slide");
                                    EventBus.getDefault().post(3, "ShowModuleFromPopupImage");
                                    getActivity().finish();
                                    break;
                                case "gc":
                                    Util.setupClickLimit(preferenceHelper, alertId);
                                    GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_click", "slide");
                                    EventBus.getDefault().post(4, "ShowModuleFromPopupImage");
                                    getActivity().finish();
                                    break;
                                default:
                                    getActivity().finish();
                                    break;
                            }
                        }
                    }
                });
            } else {
                bannerMask.setVisibility(View.VISIBLE);
                // Copied into a final local because the anonymous listener can only capture
                // effectively final values.
                final int pageIndex = i;
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPager.getAdapter() != null) {
                            // A tap on a side page moves the pager one step toward it and never
                            // past either end. For example, tapping page 0 while page 2 is current
                            // moves to page 1.
                            if (pageIndex < mPager.getCurrentItem() && mPager.getCurrentItem() != 0) {
                                mPager.setCurrentItem( mPager.getCurrentItem() - 1);
                            } else if (pageIndex > mPager.getCurrentItem() && mPager.getCurrentItem() != mPager.getAdapter().getCount()-1) {
                                mPager.setCurrentItem( mPager.getCurrentItem() + 1);
                            }
                        }
                    }
                });
            }
        }
    }

    private void setCheckBoxShowToday() {

        // Only a check has an effect: it stores the flag and the current timestamp under alertId,
        // then closes the activity; unchecking does nothing.
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//미표시
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.setIsNotShowToday(alertId, true);
                    preferenceHelper.setTimeNotShowToday(alertId, Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });

    }

}
