package com.selrifen.v5.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Carousel look for the slide popup: the centred page keeps its size, the pages beside it shrink
 * and fade a little.
 */
public class CarouselTransformer implements ViewPager.PageTransformer {

    private static final float SIDE_SCALE = 0.85f;
    private static final float SIDE_ALPHA = 0.7f;

    public CarouselTransformer(Context context) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - SIDE_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - SIDE_ALPHA) * distance);
    }
}
