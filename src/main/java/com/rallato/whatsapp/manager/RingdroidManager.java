/*
 * Ties the editor screen's waveform view and its two marker views to a SoundFile and a
 * MediaPlayer. The constructor finds those views in the given activity, so its layout must already
 * be set, and then starts a LoadFromFileThread. Marker drags and zooms change mStartPos and
 * mEndPos, which are in waveform pixels, and updateDisplay redraws from them. Playing and saving
 * convert those pixels to milliseconds or frames. onPlay returns at once until mPlayer is set and
 * the waveform is initialized.
 */
package com.rallato.whatsapp.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.data.AudioData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.ringdroid.MarkerView;
import com.rallato.whatsapp.ringdroid.WaveformView;
import com.rallato.whatsapp.ringdroid.soundfile.SoundFile;

import java.io.File;

/**
 * Drives the making-ringtone editor: loads the chosen file into a SoundFile, shows its waveform
 * with a start and an end marker, plays the selection and saves it as a sound.
 */
public class RingdroidManager implements MarkerView.MarkerListener {

    /** Length of the first selection, in seconds. */
    private static final double DEFAULT_SELECTION_SECONDS = 30.0;
    /**
     * Playback is checked against the end marker this often, in milliseconds, so it can run up to
     * about this long past the end.
     */
    private static final int PLAY_CHECK_MS = 100;

    public Context mContext;
    public Handler mHandler;
    public File mFile;
    public SoundFile mSoundFile;
    public MediaPlayer mPlayer;
    public MarkerView mStartMarker;
    public MarkerView mEndMarker;
    public long mLoadingLastUpdateTime;
    /**
     * Set true before the loader starts; onDestroy clears it, and this class gives the loader no
     * other stop signal.
     */
    public boolean mLoadingKeepGoing;
    public String mInfoContent;
    public boolean mFinishActivity;

    AudioData mAudioData;
    WaveformView mWaveformView;
    View mProgress;
    /**
     * Selection bounds in waveform pixels at the current zoom; markerMove keeps 0 <= mStartPos <=
     * mEndPos <= maxPos.
     */
    int mStartPos;
    int mEndPos;
    /**
     * Fixed when play starts, so dragging the end marker during playback does not move the stop
     * point.
     */
    int mPlayEndMsec;
    String mSaveTitle;
    boolean mIsSetDefault;
    SaveType mSaveType;

    public RingdroidManager(Activity activity, AudioData audioData) {
        mContext = activity;
        mAudioData = audioData;
        mFile = new File(audioData.getPath());
        // A main-looper handler, so view changes go through the main thread even when posted from
        // worker threads.
        mHandler = new Handler(Looper.getMainLooper());
        mWaveformView = activity.findViewById(R.id.wvWaveform);
        mStartMarker = activity.findViewById(R.id.mvStartMarker);
        mEndMarker = activity.findViewById(R.id.mvEndMarker);
        mProgress = activity.findViewById(R.id.llProgress);
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);

        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;
        new LoadFromFileThread(this, new LoadFromFileListener(this)).start();
    }

    public long getCurrentTime() {
        return System.nanoTime() / 1000000;
    }

    public void showProgress() {
        mHandler.post(() -> mProgress.setVisibility(View.VISIBLE));
    }

    public void hideProgress() {
        mHandler.post(() -> mProgress.setVisibility(View.GONE));
    }

    public void showFinalAlert(Exception e, CharSequence message) {
        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ((Activity) mContext).finish())
                .setCancelable(false)
                .show();
    }

    public void showFinalAlert(Exception e, int messageResourceId) {
        showFinalAlert(e, mContext.getResources().getText(messageResourceId));
    }

    /**
     * Shows the loaded waveform with the selection from the start to the default length.
     */
    public void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mStartPos = 0;
        // The selection ends at 30 seconds or at the end of the waveform, whichever comes first,
        // so a 12-second file is selected whole.
        mEndPos = Math.min(mWaveformView.maxPos(), mWaveformView.secondsToPixels(DEFAULT_SELECTION_SECONDS));
        mStartMarker.setVisibility(View.VISIBLE);
        mEndMarker.setVisibility(View.VISIBLE);
        updateDisplay();
    }

    public int getStartPosition() {
        return mStartPos;
    }

    /**
     * Plays from the given pixel position to the end marker; a press while playing pauses.
     */
    public void onPlay(int startPosition) {
        if (mPlayer == null || !mWaveformView.isInitialized()) {
            return;
        }
        // One call toggles: while playing it pauses in place; otherwise it seeks to startPosition
        // and plays.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            return;
        }
        mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
        mPlayer.seekTo(mWaveformView.pixelsToMillisecs(startPosition));
        mPlayer.start();
        // Starts polling: mStopAtEnd posts itself again every PLAY_CHECK_MS until the player
        // reaches mPlayEndMsec or stops playing.
        mHandler.postDelayed(mStopAtEnd, PLAY_CHECK_MS);
    }

    private final Runnable mStopAtEnd = new Runnable() {
        @Override
        public void run() {
            // A paused or released player ends the polling chain without posting again.
            if (mPlayer == null || !mPlayer.isPlaying()) {
                return;
            }
            if (mPlayer.getCurrentPosition() >= mPlayEndMsec) {
                mPlayer.pause();
            } else {
                mHandler.postDelayed(this, PLAY_CHECK_MS);
            }
        }
    };

    public void onZoomIn() {
        if (mWaveformView.isInitialized() && mWaveformView.canZoomIn()) {
            float scale = mWaveformView.getScale();
            mWaveformView.zoomIn();
            // The ratio of new to old scale carries the markers over; for example, a scale going
            // from 1.0 to 2.0 moves a marker at pixel 150 to 300, truncated to an int.
            rescale(mWaveformView.getScale() / scale);
        }
    }

    public void onZoomOut() {
        if (mWaveformView.isInitialized() && mWaveformView.canZoomOut()) {
            float scale = mWaveformView.getScale();
            mWaveformView.zoomOut();
            rescale(mWaveformView.getScale() / scale);
        }
    }

    private void rescale(float factor) {
        mStartPos = (int) (mStartPos * factor);
        mEndPos = (int) (mEndPos * factor);
        updateDisplay();
    }

    @Override
    public void markerMove(MarkerView marker, float dx) {
        if (!mWaveformView.isInitialized()) {
            return;
        }
        if (marker == mStartMarker) {
            // Start is clamped to [0, mEndPos] and end to [mStartPos, maxPos], so the markers
            // never cross: start 100, end 120 and dx +50 give start 120.
            mStartPos = Math.max(0, Math.min(mEndPos, mStartPos + (int) dx));
        } else {
            mEndPos = Math.max(mStartPos, Math.min(mWaveformView.maxPos(), mEndPos + (int) dx));
        }
        updateDisplay();
    }

    /**
     * Scrolls the waveform so the start marker is near its middle and places both markers.
     */
    private void updateDisplay() {
        int width = mWaveformView.getWidth();
        // Scrolls so the start marker sits half a width from the left, clamped to the waveform's
        // ends: width 400, start 1000 and maxPos 1100 give max(0, min(800, 700)) = 700.
        int offset = Math.max(0, Math.min(mStartPos - width / 2, mWaveformView.maxPos() - width));
        mWaveformView.setParameters(mStartPos, mEndPos, offset);
        // Shifting by half the marker's width centres it on the selection edge in view
        // coordinates.
        mStartMarker.setTranslationX(mStartPos - offset - mStartMarker.getWidth() / 2f);
        mEndMarker.setTranslationX(mEndPos - offset - mEndMarker.getWidth() / 2f);
    }

    /**
     * Writes the frames between the markers off the main thread, then saves them as the chosen
     * type of sound.
     */
    public void getWaveFromSelectArea(String title, boolean isSetDefault, SaveType saveType) {
        if (!mWaveformView.isInitialized()) {
            return;
        }
        mSaveTitle = title;
        mIsSetDefault = isSetDefault;
        mSaveType = saveType;
        int startFrame = mWaveformView.secondsToFrames(mWaveformView.pixelsToSeconds(mStartPos));
        int endFrame = mWaveformView.secondsToFrames(mWaveformView.pixelsToSeconds(mEndPos));
        showProgress();
        // Title, default flag and type are stored in fields first, because saveRingtone reads them
        // from there rather than taking them as arguments.
        new Thread(new WaveFromSelectAreaRunnable(this, startFrame, endFrame)).start();
    }

    /**
     * Registers the written file in MediaStore as the chosen type of sound under the typed title,
     * makes it the default when asked, stores it, tells the user and closes the editor.
     */
    public void saveRingtone(String key, String outPath) {
        File outFile = new File(outPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, mSaveTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, outFile.getName());
        // Only a .wav ending gives audio/wav; any other path is labelled audio/mpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, outPath.endsWith(".wav") ? "audio/wav" : "audio/mpeg");
        values.put(MediaStore.MediaColumns.SIZE, outFile.length());
        values.put(MediaStore.MediaColumns.ARTIST, mAudioData.getArtist());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, mSaveType == SaveType.RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mSaveType == SaveType.NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, mSaveType == SaveType.ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // insert returns null on failure; the record below is then still stored with a null uri,
        // and setting the default is skipped.
        Uri uri = mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        if (mIsSetDefault && uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(mContext, mSaveType.getType(), uri);
        }

        AudioData savedData = new AudioData();
        savedData.setId(key);
        savedData.setTitle(mSaveTitle);
        savedData.setArtist(mAudioData.getArtist());
        savedData.setPath(outPath);
        // The stored record takes the key as its id and the new file's path, so it points at the
        // saved copy rather than the source track.
        RealmManager.getInstance().updateStorageData(savedData, outFile, mSaveType.getType(), uri);

        // Posted to the main looper so the toast and the finish happen on the main thread,
        // whatever thread calls saveRingtone.
        mHandler.post(() -> {
            hideProgress();
            Toast.makeText(mContext, R.string.save_complete, Toast.LENGTH_SHORT).show();
            ((Activity) mContext).finish();
        });
    }

    public void onDestroy() {
        mLoadingKeepGoing = false;
        // Removes the pending end-of-play check and releases the player; setting it to null makes
        // any later onPlay or mStopAtEnd return at once.
        mHandler.removeCallbacks(mStopAtEnd);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
