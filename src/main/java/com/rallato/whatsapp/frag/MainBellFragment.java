/*
 * Builds one vertical page of product rows from the PRODUCT_LIST and INDEX arguments, inflating
 * row_bell_list once per product. A row's play button posts the product on the shared bus; tapping
 * the row opens BellPlayerActivity with the product and its category name. getArguments is used
 * without a null check, so both arguments must be set before the view is created.
 */
package com.rallato.whatsapp.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.act.BellPlayerActivity;
import com.rallato.whatsapp.bus.BusNotifyMainPlayAudio;
import com.rallato.whatsapp.bus.BusProvider;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.statics.CategoryCode;

import java.util.ArrayList;

/**
 * One page of three newest products on the main screen. Play asks MainActivity's mini player to
 * play the sample; a tap on the row opens the player screen.
 */
public class MainBellFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<ProductData> productList = getArguments().getParcelableArrayList("PRODUCT_LIST");
        int index = getArguments().getInt("INDEX");

        LinearLayout llPage = new LinearLayout(getContext());
        llPage.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < productList.size(); i++) {
            ProductData productData = productList.get(i);
            View row = inflater.inflate(R.layout.row_bell_list, llPage, false);
            // The new badge shows only when new_yn is exactly Y; null or any other value hides it.
            row.findViewById(R.id.iv_new).setVisibility("Y".equals(productData.getNew_yn()) ? View.VISIBLE : View.GONE);
            ((TextView) row.findViewById(R.id.tv_title)).setText((index * productList.size() + i + 1) + ". " + productData.getProduct_title());
            row.findViewById(R.id.ib_play).setOnClickListener(v -> {
                BusNotifyMainPlayAudio event = new BusNotifyMainPlayAudio();
                event.setProductData(productData);
                BusProvider.getInstance().post(event);
            });
            row.findViewById(R.id.ll_row).setOnClickListener(v -> showPlayer(productData));
            llPage.addView(row);
        }
        return llPage;
    }

    private void showPlayer(ProductData productData) {
        Intent intent = new Intent(getContext(), BellPlayerActivity.class);
        // The category code string is parsed as an int here, so a non-numeric code throws
        // NumberFormatException when the row is tapped.
        intent.putExtra("ACTIONBAR_TITLE", getString(CategoryCode.getCategoryName(Integer.parseInt(productData.getProduct_category_code()))));
        intent.putExtra("PRODUCT_DATA", productData);
        startActivity(intent);
    }
}
