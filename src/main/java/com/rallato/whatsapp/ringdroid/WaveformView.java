/*
 * Renders a SoundFile's per-frame gains as one vertical line per screen column and converts
 * between pixels, frames and time. Zoom is an index into ZOOM_SCALES, which holds pixels per
 * frame. It is reset to level 2, one pixel per frame, on each new file. setParameters supplies the
 * selection bounds and a scroll offset, all in waveform pixels, and onDraw adds the offset to each
 * screen column to find its waveform pixel. maxPos and the conversion methods read the sound file,
 * so they need setSoundFile first; isInitialized reports whether a file is set.
 */
package com.rallato.whatsapp.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rallato.whatsapp.ringdroid.soundfile.SoundFile;

/**
 * Draws a SoundFile's frame gains as vertical lines, the selection between the start and end
 * positions highlighted, and converts between pixels, frames and time at the current zoom.
 */
public class WaveformView extends View {

    /** Pixels per frame at each zoom level. */
    private static final float[] ZOOM_SCALES = {0.25f, 0.5f, 1f, 2f, 4f};
    private static final int DEFAULT_ZOOM_LEVEL = 2;

    private final Paint mLinePaint = new Paint();
    private final Paint mSelectedLinePaint = new Paint();

    private SoundFile mSoundFile;
    private int mZoomLevel = DEFAULT_ZOOM_LEVEL;
    private int mOffset;
    private int mSelectionStart;
    private int mSelectionEnd;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.GRAY);
        mSelectedLinePaint.setColor(Color.rgb(0x25, 0xD3, 0x66));
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        mZoomLevel = DEFAULT_ZOOM_LEVEL;
        invalidate();
    }

    public boolean isInitialized() {
        return mSoundFile != null;
    }

    public boolean canZoomIn() {
        return mZoomLevel < ZOOM_SCALES.length - 1;
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            mZoomLevel++;
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            mZoomLevel--;
            invalidate();
        }
    }

    public float getScale() {
        return ZOOM_SCALES[mZoomLevel];
    }

    /** The width of the whole waveform in pixels at the current zoom. */
    public int maxPos() {
        return (int) (mSoundFile.getNumFrames() * getScale());
    }

    public double pixelsToSeconds(int pixels) {
        // Example: 44 px at scale 0.5 is 88 frames, and 88 * 1024 / 44100 gives about 2.04 s.
        return pixels / getScale() * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate();
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before the int cast rounds to the nearest value. At 44100 Hz, 1024 samples
        // per frame and scale 1, one second is 43.07 frames, which gives 43 pixels.
        return (int) (seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() * getScale() + 0.5);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundFile == null) {
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        int center = getHeight() / 2;
        float scale = getScale();
        // The loop stops at the screen edge or at the end of the waveform, whichever comes first,
        // so columns past maxPos stay blank.
        for (int x = 0; x < getWidth() && x + mOffset < maxPos(); x++) {
            int pos = x + mOffset;
            // A pixel maps back to frame pos / scale. At scale 4, four columns share one frame; at
            // 0.25, only every fourth frame is drawn. The index is clamped to the last frame.
            int gain = gains[Math.min(gains.length - 1, (int) (pos / scale))];
            // Gains are 16-bit magnitudes of at most 32768, so a full-scale gain reaches from the
            // center to the top and bottom edges.
            float half = gain * center / 32768f;
            // The selection is half-open: a column at mSelectionEnd is drawn unselected.
            Paint paint = pos >= mSelectionStart && pos < mSelectionEnd ? mSelectedLinePaint : mLinePaint;
            canvas.drawLine(x, center - half, x, center + half, paint);
        }
    }
}
