package com.rallato.whatsapp.manager

import com.rallato.whatsapp.R
import com.rallato.whatsapp.ringdroid.soundfile.SoundFile
import com.rallato.whatsapp.utils.UtilDate
import com.rallato.whatsapp.utils.UtilWhatsapp
import java.io.File

/**
 * Writes frames startFrame..endFrame of mSoundFile to a temp file, reads it back to check it, then
 * saves it as the ringtone. It runs off the UI thread, so every alert is posted through mHandler.
 */
internal class WaveFromSelectAreaRunnable(private val manager: RingdroidManager, private val startFrame: Int, private val endFrame: Int) : Runnable {
    override fun run() {
        // The same softKey names both the .mp3 and the .wav attempt and is later passed to
        // saveRingtone.
        val softKey = UtilDate.getCurrentDate()
        var outPath = UtilWhatsapp.getRingdroidTempPath(manager.mContext, softKey, "mp3")
        // With no usable temp path, alert and stop before anything is written.
        if (outPath == null) {
            manager.mHandler!!.post { manager.showFinalAlert(Exception(), R.string.no_unique_filename) }
            return
        }
        var outFile = File(outPath)
        var fallbackToWAV = false
        try {
            // Write the new file
            manager.mSoundFile!!.WriteFile(outFile, startFrame, endFrame - startFrame)
        } catch (e: Exception) {
            // Record the error and try to create a .wav file instead; the alert waits for that
            // attempt to fail too.
            // Remove a partly written file so no broken output is left in the temp area.
            if (outFile.exists()) {
                outFile.delete()
            }
            manager.mInfoContent = e.toString()
            // Makes the block below retry with a .wav path instead of returning.
            fallbackToWAV = true
        }

        // Try to save the file as .wav
        if (fallbackToWAV) {
            outPath = UtilWhatsapp.getRingdroidTempPath(manager.mContext, softKey, "wav")
            if (outPath == null) {
                manager.mHandler!!.post { manager.showFinalAlert(Exception(), R.string.no_unique_filename) }
                return
            }

            outFile = File(outPath)
            try {
                // Write the new file
                manager.mSoundFile!!.WriteFile(outFile, startFrame, endFrame - startFrame)

            } catch (e: Exception) {
                // Creating the .wav file also failed. Stop the progress dialog,
                // show an error message and exit.
                manager.hideProgress()
                if (outFile.exists()) {
                    outFile.delete()
                }
                manager.mInfoContent = e.toString()

                val errorMessage: CharSequence
                if (e.message != null && e.message == "No space left on device") {
                    errorMessage = manager.mContext!!.resources.getText(R.string.no_space_error)
                } else {
                    errorMessage = manager.mContext!!.resources.getText(R.string.write_error)
                }

                manager.mHandler!!.post { manager.showFinalAlert(e, errorMessage) }
                return
            }

        }

        // Try to load the new file to make sure it worked
        try {
            // This listener always returns true, so the read-back check is never cancelled.
            val listener = SoundFile.ProgressListener { true }
            // A file that cannot be read back is not saved. After the fallback ran, outPath is the
            // .wav path.
            SoundFile.create(outPath, listener)
        } catch (e: Exception) {
            // Reading the new file back failed; show a write error
            manager.hideProgress()
            e.printStackTrace()
            manager.mInfoContent = e.toString()
            manager.mHandler!!.post {
                val errorMessage = manager.mContext!!.resources.getText(R.string.write_error)
                manager.showFinalAlert(e, errorMessage)
            }
            return
        }

        // Save the new file as the selected sound
        manager.saveRingtone(softKey, outPath)
    }
}
