/*
 * Binds each AudioData of a caller-owned list to a row inflated from row_making_list. The title
 * and artist go into two text views, and Glide loads the album-art string into the image, showing
 * im_no_image until it arrives or when there is none. The list is not copied, so the owner
 * refreshes the view through notifyDataSetChanged.
 */
package com.rallato.whatsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallato.whatsapp.R;
import com.rallato.whatsapp.data.AudioData;

import java.util.ArrayList;

/**
 * Shows the device's music with title, artist and album art.
 */
public class MakingListAdapter extends BaseAdapter {
    Context context;
    ArrayList<AudioData> list;

    public MakingListAdapter(Context context, ArrayList<AudioData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AudioData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused without a type check, which relies on this adapter making only one
        // kind of row.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_making_list, parent, false);
        AudioData audioData = list.get(position);
        ((TextView) row.findViewById(R.id.tvTitle)).setText(audioData.getTitle());
        ((TextView) row.findViewById(R.id.tvArtist)).setText(audioData.getArtist());
        // Glide is asked again on every bind, so a recycled row's earlier image request is
        // replaced by the one for its new position.
        Glide.with(context)
                .load(audioData.getAlbumArt())
                .placeholder(R.drawable.im_no_image)
                .into((ImageView) row.findViewById(R.id.ivImage));
        return row;
    }
}
