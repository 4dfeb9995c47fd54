/*
 * Binds one ProductData item to a list row and turns taps into bus events. setItemData fills the
 * new badge, the numbered title and the play or pause icon, and the two click listeners post
 * events carrying the row position through BusProvider's shared instance. The row keeps the last
 * bound item and position in fields, so each event describes the most recent binding. The row
 * never switches its own icon; it only reports the requested play state.
 */
package com.rallato.whatsapp.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.bus.BusNotifyListPlayAudio;
import com.rallato.whatsapp.bus.BusNotifyListShowPlayer;
import com.rallato.whatsapp.bus.BusProvider;
import com.rallato.whatsapp.data.ProductData;

public class BellListRow extends FrameLayout {
    Context context;

    LinearLayout llRow;
    ImageView ivNew;
    TextView tvTitle;
    ImageButton ibPlay;

    /**
     * Both fields are set by each setItemData call, and playAudio and showPlayer read position
     * from here, so a reused row reports its latest position.
     */
    ProductData productData;
    int position;

    public BellListRow(Context context) {
        super(context);

        this.context = context;

        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.row_bell_list, this);

        llRow = findViewById(R.id.ll_row);
        ivNew = findViewById(R.id.iv_new);
        tvTitle = findViewById(R.id.tv_title);
        ibPlay = findViewById(R.id.ib_play);
    }

    public void setItemData(final ProductData productData, int position) {
        this.productData = productData;
        this.position = position;

        // Only the exact string "Y" shows the badge and any other value hides it; a null value
        // throws NullPointerException on this call.
        if (productData.getNew_yn().equals("Y")) {
            ivNew.setVisibility(VISIBLE);
        } else {
            ivNew.setVisibility(GONE);
        }

        // Positions are zero-based but shown from 1: position 0 with title "Rain" shows "1. Rain".
        tvTitle.setText((position + 1) + ". " + productData.getProduct_title());

        // A selected item shows the pause icon, and every other item shows the play icon.
        if (productData.isSelected()) {
            ibPlay.setImageResource(R.drawable.btn_pause_s);
        } else {
            ibPlay.setImageResource(R.drawable.btn_play_s);
        }

        llRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer();
            }
        });

        ibPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the selected flag, read from the bound item at click
                // time: a selected row posts play=false and an unselected one posts play=true.
                playAudio(!productData.isSelected());
            }
        });
    }

    private void playAudio(boolean play) {
        BusNotifyListPlayAudio busNotifyListPlayAudio = new BusNotifyListPlayAudio();

        busNotifyListPlayAudio.setPosition(position);
        busNotifyListPlayAudio.setPlay(play);

        // Bus subscribers decide what happens next; the row only posts the event.
        BusProvider.getInstance().post(busNotifyListPlayAudio);
    }

    private void showPlayer() {
        BusNotifyListShowPlayer busNotifyListShowPlayer = new BusNotifyListShowPlayer();

        busNotifyListShowPlayer.setPosition(position);

        BusProvider.getInstance().post(busNotifyListShowPlayer);
    }
}
