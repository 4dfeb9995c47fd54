/*
 * Adapts a RealmList of saved sounds for a ListView, giving each position a StorageListRow with
 * its RmStorageData record and index. getCount and getView read the RealmList itself on every call
 * and keep no copy of the records.
 */
package com.rallato.whatsapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.row.StorageListRow;

import io.realm.RealmList;

/**
 * Shows each saved sound as a StorageListRow.
 */
public class StorageListAdapter extends BaseAdapter {
    Context context;
    RealmList<RmStorageData> list;

    public StorageListAdapter(Context context, RealmList<RmStorageData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RmStorageData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that is not a StorageListRow is dropped and a new row is built.
        StorageListRow row = convertView instanceof StorageListRow ? (StorageListRow) convertView : new StorageListRow(context);
        row.setItemData(list.get(position), position);
        return row;
    }
}
