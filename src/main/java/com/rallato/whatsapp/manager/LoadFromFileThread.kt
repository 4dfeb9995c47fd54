/*
 * Loads manager.mFile on a background thread: it decodes the file into a SoundFile, reporting
 * progress to the given listener, and then prepares a MediaPlayer for it. On failure it hides the
 * progress indicator and posts an alert through manager.mHandler. On success it posts
 * finishOpeningSoundFile, or finishes the activity when loading was stopped and mFinishActivity is
 * set.
 */
package com.rallato.whatsapp.manager

import android.media.AudioManager
import android.media.MediaPlayer
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.rallato.whatsapp.R
import com.rallato.whatsapp.ringdroid.soundfile.SoundFile
import com.rallato.whatsapp.utils.OgLog

class LoadFromFileThread(private val manager: RingdroidManager, private val listener: SoundFile.ProgressListener) : Thread() {

    override fun run() {
        try {
            manager.showProgress()
            OgLog.d("mSoundFile create start")
            manager.mSoundFile = SoundFile.create(manager.mFile!!.absolutePath, listener)
            OgLog.d("mSoundFile create end")
            if (manager.mSoundFile == null) {
                manager.hideProgress()
                // A null result is blamed on the extension: "song.xyz" splits into ["song","xyz"]
                // and the message names "xyz", while "song" gives one part and the no-extension
                // error.
                val parts = manager.mFile!!.name.toLowerCase().split("\\.".toRegex()).toTypedArray()
                val err: String
                if (parts.size < 2) {
                    err = manager.mContext!!.resources.getString(R.string.no_extension_error)
                } else {
                    err = manager.mContext!!.resources.getString(R.string.bad_extension_error) + " " + parts[parts.size - 1]
                }
                // Alerts go through mHandler rather than being shown directly, because this method
                // runs off the thread that mHandler posts to.
                manager.mHandler!!.post { manager.showFinalAlert(Exception(), err) }
                return
            }
            manager.mPlayer = MediaPlayer()
            manager.mPlayer!!.setDataSource(manager.mFile!!.absolutePath)
            manager.mPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            manager.mPlayer!!.prepare()
        } catch (e: Exception) {
            manager.hideProgress()
            e.printStackTrace()
            manager.mInfoContent = e.toString()

            (manager.mContext as AppCompatActivity).runOnUiThread { Toast.makeText(manager.mContext, manager.mInfoContent, Toast.LENGTH_SHORT).show() }

            manager.mHandler!!.post {
                val readErrorMessage = manager.mContext!!.resources.getText(R.string.read_error)
                manager.showFinalAlert(e, readErrorMessage)
            }
            return
        }

        // mLoadingKeepGoing is false when loading was cancelled, so the editor is not opened.
        if (manager.mLoadingKeepGoing) {
            manager.mHandler!!.post { manager.finishOpeningSoundFile() }
        } else if (manager.mFinishActivity) {
            (manager.mContext as AppCompatActivity).finish()
        }
        manager.hideProgress()
    }
}
