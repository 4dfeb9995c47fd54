/*
 * Shows one banner image from the TOP_BANNER_DATA argument in an ImageView built in code, loaded
 * by Glide and center-cropped. Tapping the banner posts its menu code on the shared bus.
 */
package com.rallato.whatsapp.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.rallato.whatsapp.bus.BusNotifyTopBannerClick;
import com.rallato.whatsapp.bus.BusProvider;
import com.rallato.whatsapp.data.TopBannerData;

/**
 * One page of the main screen's banner pager; a click asks MainActivity to open the banner's menu.
 */
public class TopBannerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TopBannerData bannerData = getArguments().getParcelable("TOP_BANNER_DATA");

        ImageView ivBanner = new ImageView(getContext());
        ivBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide.with(this) ties the load to the fragment's lifecycle, so the request stops along
        // with the fragment.
        Glide.with(this).load(bannerData.getBanner_image()).into(ivBanner);

        ivBanner.setOnClickListener(v -> {
            BusNotifyTopBannerClick event = new BusNotifyTopBannerClick();
            // menu_code is a string parsed only when tapped; a non-numeric value throws
            // NumberFormatException at click time.
            event.setMenuCode(Integer.parseInt(bannerData.getMenu_code()));
            BusProvider.getInstance().post(event);
        });
        return ivBanner;
    }
}
