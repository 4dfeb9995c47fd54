/*
 * Scales, shifts and raises each ViewPager page by how far its center lies from the pager's
 * center. The centered page stays full size and on top, while side pages shrink and slide inward.
 */
package com.rallato.whatsapp.utils;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public class CarouselEffectTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;
    private int maxTranslateOffsetX;


    public CarouselEffectTransformer(Context context) {
        // Converts 180 dp to pixels, rounded to the nearest pixel; at density 2.0 this gives 360.
        maxTranslateOffsetX = dp2px(context, 180);
    }

    @Override
    public void transformPage(View view, float position) {
        if (viewPager == null) {
            viewPager = (ViewPager) view.getParent();
        }

        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
        // For example, with a pager 1000 px wide and a page center 500 px right of the pager
        // center, offsetRate is 0.1, scale is 0.9, and the shift is -36 px with a 360 px maximum.
        float offsetRate = (float) offsetX * 0.2f / viewPager.getMeasuredWidth();
        float scaleFactor = 1 - Math.abs(offsetRate);

        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }

        ViewCompat.setElevation(view, scaleFactor);
    }

    private int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
