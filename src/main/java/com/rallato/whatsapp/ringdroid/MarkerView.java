/*
 * Turns horizontal drags on the marker into relative moves. ACTION_DOWN records the screen X, and
 * each ACTION_MOVE passes the distance from the last X to the listener and then moves the
 * reference point, so a listener receives small steps rather than a running total.
 */
package com.rallato.whatsapp.ringdroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A start or end marker over the waveform; dragging it reports the distance moved.
 */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void markerMove(MarkerView marker, float dx);
    }

    private MarkerListener mListener;
    private float mLastX;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen X, unlike getX, does not change when the view itself is moved between
                // events.
                mLastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mListener.markerMove(this, event.getRawX() - mLastX);
                }
                // The reference point is updated even with no listener, so a listener set mid-drag
                // gets only the movement that follows.
                mLastX = event.getRawX();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
