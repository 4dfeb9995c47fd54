/*
 * Wraps one MediaPlayer for a single audio URL and reports playback state changes to an optional
 * OnAudioListener. The expected order is: construct, set the listener, call preparePlayer, wait
 * for the PREPARED event, then play, pause or stop. reload resets the player to take a new URL,
 * after which preparePlayer must run again. release ends use of the player. Events raised by the
 * player itself (prepared, completion) and by the control methods (start, pause, stop, reload) all
 * go through the same listener.
 */
package com.rallato.whatsapp.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.rallato.whatsapp.enums.AudioState;
import com.rallato.whatsapp.utils.OgLog;

import java.io.IOException;

public class AudioManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    Context context;
    String audioUrl;
    MediaPlayer mediaPlayer;
    /**
     * Becomes true only in onPrepared. Failed setup in preparePlayer sets it to false.
     */
    boolean isPrepared = false;
    OnAudioListener mListener;

    /**
     * Registers this object as the player's prepared, completion and error listener, so player
     * callbacks are translated into OnAudioListener events here.
     */
    public AudioManager(Context context, String url) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        audioUrl = url;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void setOnAudioListener(OnAudioListener listener) {
        mListener = listener;
    }


    public interface OnAudioListener {
        void onResult(MediaPlayer mediaPlayer, AudioState state);
    }


    /**
     * prepareAsync returns at once, and readiness arrives later through onPrepared. A null URL, or
     * an exception from setDataSource or prepareAsync, leaves isPrepared false and sends no
     * listener event, so the caller gets no callback in those cases.
     */
    public void preparePlayer() {
        if (audioUrl != null) {
            try {
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                isPrepared = false;
            }
        } else {
            isPrepared = false;
        }
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onResult(mp, AudioState.AUDIO_STATE_COMPLETE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // Rewinds to the start before reporting PREPARED, so the first play begins at position 0.
        mp.seekTo(0);
        if (mListener != null) {
            mListener.onResult(mp, AudioState.AUDIO_STATE_PREAPRED);
        }
    }

    /**
     * Only logs the what and extra codes. Returning false tells MediaPlayer the error was not
     * handled, so it then calls onCompletion, and the listener receives a COMPLETE event after an
     * error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                OgLog.d("MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                OgLog.d("MEDIA_INFO_UNKNOWN");
                break;
            default:
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                OgLog.d("MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                OgLog.d("MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                OgLog.d("MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                OgLog.d("MEDIA_ERROR_TIMED_OUT");
                break;
            default:

        }
        return false;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }


    public void play() {

        // The isPlaying guard means repeated play calls start nothing new and send no duplicate
        // START event. pause is guarded the same way.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (mListener != null) {
                mListener.onResult(mediaPlayer, AudioState.AUDIO_STATE_START);
            }
        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (mListener != null) {
                mListener.onResult(mediaPlayer, AudioState.AUDIO_STATE_PAUSE);
            }
        }
    }

    /**
     * Uses pause plus seekTo(0) instead of MediaPlayer.stop, so the player stays prepared and play
     * can restart from the beginning without preparing again. The STOP event is sent even when
     * nothing was playing.
     */
    public void stop() {
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        if (mListener != null) {
            mListener.onResult(mediaPlayer, AudioState.AUDIO_STATE_STOP);
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    /**
     * Returns 1 when the player's current state does not allow a position query and
     * getCurrentPosition throws IllegalStateException.
     */
    public int getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        }catch (IllegalStateException exception){
            return 1;
        }

    }

    /**
     * reset returns the player to its idle state, so setDataSource and prepare must happen again
     * through preparePlayer before play. The new URL is stored for that call.
     */
    public void reload(String audioUrl) {
        mediaPlayer.reset();
        this.audioUrl = audioUrl;
        if (mListener != null) {
            mListener.onResult(mediaPlayer, AudioState.AUDIO_STATE_RELOAD);
        }
    }


}
