/*
 * Builds each slide page in code instead of from a layout, one per SlideModel. Every page reports
 * exactly one "LoadBannerSuccess" result, whether its URL is empty, its image loads or its load
 * fails.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.SlideModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the slide popup. Page i is tagged "viewParent"+i and holds the banner image under a
 * dimming mask tagged "bannerMask"+i; PopupSlideFragment finds both by these tags. Each finished
 * image load posts its result under "LoadBannerSuccess".
 */
public class SlideAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<SlideModel> slides;

    public SlideAdapter(Context context, List<SlideModel> slides) {
        this.mContext = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        // The slide list must not be null, because the count is read straight from it.
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view is itself the key object that instantiateItem returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RelativeLayout page = new RelativeLayout(mContext);
        page.setTag("viewParent" + position);

        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        page.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout mask = new RelativeLayout(mContext);
        mask.setTag("bannerMask" + position);
        mask.setBackgroundColor(0x99000000);
        // The mask starts hidden; code that finds it by its tag decides when to show it.
        mask.setVisibility(View.GONE);
        page.addView(mask, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String url = slides.get(position).getUrl();
        if (TextUtils.isEmpty(url)) {
            // An empty URL posts false at once, so listeners still get a result for this page.
            EventBus.getDefault().post(false, "LoadBannerSuccess");
        } else {
            Picasso.with(mContext).load(url).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(true, "LoadBannerSuccess");
                }

                @Override
                public void onError() {
                    EventBus.getDefault().post(false, "LoadBannerSuccess");
                }
            });
        }
        // The page is added to the container before it is returned, and destroyItem later removes
        // that same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
