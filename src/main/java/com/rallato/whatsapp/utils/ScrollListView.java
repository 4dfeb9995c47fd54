/*
 * Registers itself as its own scroll listener and calls OnBottomReachedListener whenever a scroll
 * callback shows the last row. The callback can fire repeatedly while the end stays visible, so a
 * listener may be called several times for one bottom.
 */
package com.rallato.whatsapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells its listener when the last row has scrolled into view, for paging.
 */
public class ScrollListView extends ListView implements AbsListView.OnScrollListener {

    private OnBottomReachedListener mListener;

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 stops an empty list from counting as scrolled to the bottom. For
        // example, rows 15 to 19 visible out of 20 give 15 + 5 = 20, which reaches the end.
        if (mListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mListener.onBottomReached();
        }
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
