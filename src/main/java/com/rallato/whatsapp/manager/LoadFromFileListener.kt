package com.rallato.whatsapp.manager

import android.view.View
import com.rallato.whatsapp.ringdroid.soundfile.SoundFile

/**
 * Progress callback for SoundFile.create. Its return value decides whether loading continues.
 */
internal class LoadFromFileListener(private val manager: RingdroidManager) : SoundFile.ProgressListener {
    override fun reportProgress(fractionComplete: Double): Boolean {
        val now = manager.currentTime
        if (now - manager.mLoadingLastUpdateTime > 100) {
            // More than 100 ms since the last update: just record the time.
            manager.mLoadingLastUpdateTime = now
        } else {
            // Make both markers visible on the UI thread.
            manager.mStartMarker!!.post(Runnable {
                manager.mStartMarker!!.visibility = View.VISIBLE
                manager.mEndMarker!!.visibility = View.VISIBLE
            })
        }
        // Returning false after mLoadingKeepGoing is cleared stops the load.
        return manager.mLoadingKeepGoing
    }
}
