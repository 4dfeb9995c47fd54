package com.rallato.whatsapp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The effect sound sub-category names, one per row.
 */
public class CategorySubListAdapter extends ArrayAdapter<String> {

    public CategorySubListAdapter(Context context, String[] names) {
        // Each name is shown as plain text in the platform's one-line list item.
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
