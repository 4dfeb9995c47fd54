/*
 * Feeds a ListView from a caller-owned list of ProductData without copying it. Each position gets
 * a BellListRow, reused when possible, along with the product and its index. getCount and getView
 * read that list on every pass, so the owner's edits show after notifyDataSetChanged.
 */
package com.rallato.whatsapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.row.BellListRow;

import java.util.ArrayList;

/**
 * Shows each product as a BellListRow; the list is the activity's own, so notifyDataSetChanged
 * picks up its changes.
 */
public class BellListAdapter extends BaseAdapter {
    Context context;
    ArrayList<ProductData> list;

    public BellListAdapter(Context context, ArrayList<ProductData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProductData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when earlier items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is already a BellListRow; any other view is ignored
        // and a fresh row is built.
        BellListRow row = convertView instanceof BellListRow ? (BellListRow) convertView : new BellListRow(context);
        row.setItemData(list.get(position), position);
        return row;
    }
}
