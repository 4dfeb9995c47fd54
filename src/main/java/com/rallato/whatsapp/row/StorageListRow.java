/*
 * Binds a saved RmStorageData item to a list row in the same way BellListRow binds products.
 * setItemData shows a numbered title and a play or pause icon taken from the item's selected flag.
 * Taps on the row or on the button post storage-specific bus events carrying the row position.
 * There is no new badge here, and the separate event types let subscribers tell storage taps from
 * product-list taps.
 */
package com.rallato.whatsapp.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.bus.BusNotifyStoragePlayAudio;
import com.rallato.whatsapp.bus.BusNotifyStorageShowPlayer;
import com.rallato.whatsapp.bus.BusProvider;
import com.rallato.whatsapp.realm.RmStorageData;

public class StorageListRow extends FrameLayout {
    Context context;

    LinearLayout llRow;
    TextView tvTitle;
    ImageButton ibPlay;

    /**
     * Kept from the last setItemData call; the button listener reads isSelected from this item at
     * click time.
     */
    RmStorageData storageData;
    int position;

    public StorageListRow(Context context) {
        super(context);

        this.context = context;

        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.row_storage_list, this);

        llRow = findViewById(R.id.ll_row);
        tvTitle = findViewById(R.id.tv_title);
        ibPlay = findViewById(R.id.ib_play);
    }

    public void setItemData(final RmStorageData storageData, int position) {
        this.storageData = storageData;
        this.position = position;

        // The zero-based position is shown one-based: position 2 becomes "3. " before the title.
        tvTitle.setText((position + 1) + ". " + storageData.getProductTitle());

        if (storageData.isSelected()) {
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
                // Posts play=true when the item is not selected and play=false when it is.
                playAudio(!storageData.isSelected());
            }
        });
    }

    private void playAudio(boolean play) {
        BusNotifyStoragePlayAudio busNotifyStoragePlayAudio = new BusNotifyStoragePlayAudio();

        busNotifyStoragePlayAudio.setPosition(position);
        busNotifyStoragePlayAudio.setPlay(play);

        BusProvider.getInstance().post(busNotifyStoragePlayAudio);
    }

    /**
     * Only the position travels in the event, so the receiver has to look it up in its own list.
     */
    private void showPlayer() {
        BusNotifyStorageShowPlayer busNotifyStorageShowPlayer = new BusNotifyStorageShowPlayer();

        busNotifyStorageShowPlayer.setPosition(position);

        BusProvider.getInstance().post(busNotifyStorageShowPlayer);
    }
}
