/*
 * Shows a native ad as one list row: the constructor inflates the row layout and caches the ad
 * view, and setItemData starts an ad request. When an ad arrives, the load callback fills the
 * icon, headline, body and action views and then binds the ad to the ad view. Each call to
 * setItemData builds a new AdLoader and sends a new request, so a row that is bound again loads
 * again. Until a load succeeds, the ad view keeps the visibility the layout gives it.
 */
package com.rallato.whatsapp.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.whatsapp.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class BellListAdmobRow extends FrameLayout {
    Context context;

    LinearLayout llRow;

    UnifiedNativeAdView unifiedAdView;

    public BellListAdmobRow(Context context) {
        super(context);

        this.context = context;

        init();
    }

    private void init() {
        // Inflating with this row as parent attaches the layout, so findViewById here and inside
        // the load callback searches this row's own children.
        LayoutInflater.from(context).inflate(R.layout.row_bell_list_admob, this);

        unifiedAdView = findViewById(R.id.unified_adview);
        llRow = findViewById(R.id.ll_row);
    }

    public void setItemData() {
        // The ad unit id is read from a string resource, so the same Context serves both to build
        // the loader and to read that resource.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_test_id_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                unifiedAdView.setVisibility(VISIBLE);

                // Registers the row's child views with the ad view before the ad is bound at the
                // end of the callback, so the SDK knows which view shows which asset.
                unifiedAdView.setIconView(findViewById(R.id.iv_icon));
                unifiedAdView.setHeadlineView(findViewById(R.id.tv_headline));
                unifiedAdView.setBodyView(findViewById(R.id.tv_body));
                unifiedAdView.setCallToActionView(findViewById(R.id.bt_action));

                // Icon, body and call to action are optional. A missing icon collapses its view
                // (GONE), while a missing body or action only hides its view (INVISIBLE) and keeps
                // its space.
                if (unifiedNativeAd.getIcon() == null) {
                    unifiedAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) unifiedAdView.getIconView()).setImageDrawable(
                            unifiedNativeAd.getIcon().getDrawable());
                    unifiedAdView.getIconView().setVisibility(View.VISIBLE);
                }

                ((TextView) unifiedAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                if (unifiedNativeAd.getBody() == null) {
                    unifiedAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedAdView.getBodyView()).setText(unifiedNativeAd.getBody());
                }

                if (unifiedNativeAd.getCallToAction() == null) {
                    unifiedAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) unifiedAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                }

                // Binding comes last, after every registered view has its content and visibility
                // set.
                unifiedAdView.setNativeAd(unifiedNativeAd);
            }
        });

        AdLoader adLoader = builder.build();

        // loadAd returns at once; the listener above runs later, when an ad has arrived.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
