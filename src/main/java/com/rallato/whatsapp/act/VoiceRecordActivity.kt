/*
 * Records microphone audio and encodes it to an MP3 file while a tap-to-toggle button runs an
 * animation and an elapsed-time counter. A tap on the button sets isRecord, starts a once-a-second
 * Timer and launches a worker thread that loops reading PCM and writing encoded frames. A second
 * tap, or onStop, clears isRecord, which ends the loop; recordStop then flushes and closes
 * everything. It then returns to the UI thread either to open the player or, when the stop came
 * from onStop, to reset the counter.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import com.rallato.whatsapp.R
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.utils.UtilWhatsapp
import com.naman14.androidlame.AndroidLame
import com.naman14.androidlame.LameBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class VoiceRecordActivity : BaseActivity() {

    /**
     * Used for both capture and encoding, so no resampling takes place; 8000 Hz mono at a 32 kbps
     * output bitrate.
     */
    var inSamplerate = 8000
    var audioRecord : AudioRecord? = null
    var minBuffer = 0
    /**
     * Written on the UI thread and polled by the worker thread's loop, so it must be volatile for
     * the loop to see the change and exit.
     */
    @Volatile var isRecord = false
    /**
     * Marks a stop caused by onStop, so that recordStop resets the screen instead of opening the
     * player.
     */
    var isStop = false

    var recordPath : String? = null
    var androidLame : AndroidLame? = null
    var outputStream : FileOutputStream? = null
    var recordAnimation : AnimationDrawable? = null

    var timer : Timer? =null
    var timerTask : TimerTask? = null
    /**
     * Incremented on the Timer thread and reset on the UI thread.
     */
    var recordTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.RECORDER, title)
        initRecorder()
    }

    override fun getContentView(): Int {
        return R.layout.activity_voice_record
    }

    override fun initView() {
        val ibRecord = findViewById<ImageButton>(R.id.ibRecord)
        // The cast throws unless the layout gives ibRecord an animation-list drawable.
        recordAnimation = ibRecord.drawable as AnimationDrawable

        findViewById<ImageButton>(R.id.ibRecord).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ibRecord -> {
                if (!isRecord) {
                    // Set here on the UI thread, so a quick second tap already stops this recording.
                    isRecord = true
                    recordAnimation!!.start()
                    playTimer()

                    // The read loop blocks, so it runs off the UI thread.
                    object : Thread() {
                        override fun run() {
                            recordStart()
                        }
                    }.start()
                } else {
                    stopTimer()
                    isRecord = false
                }
            }
        }
    }

    fun initRecorder() {
        recordPath = UtilWhatsapp.getVoiceRecordTempPath(this)
    }

    fun playTimer() {

        keepScreenOn(true)
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Example: at 75 ticks min is 1 and sec is 15, shown as "01 : 15".
                recordTime++
                val min = recordTime / 60
                val sec = recordTime % 60

                // TimerTask runs on the Timer's own thread, so the text change is posted to the
                // view's thread.
                findViewById<TextView>(R.id.tvProgress).post {
                    findViewById<TextView>(R.id.tvProgress).text = String.format("%02d : %02d", min, sec);
                }
            }
        }
        // A delay of 0 makes the first tick fire at once, so the display reads 00 : 01 right after
        // the tap.
        timer!!.schedule(timerTask, 0, 1000)
    }

    fun stopTimer() {
        keepScreenOn(false)
        // A cancelled Timer cannot be rescheduled, which is why playTimer builds a new one each
        // time.
        timer!!.cancel()
    }

    fun recordStart() {
        minBuffer = AudioRecord.getMinBufferSize(
            inSamplerate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, inSamplerate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);

        // 8000 * 2 * 5 = 80000 shorts; with the formula below this gives 7200 + 80000 * 2 * 1.25 =
        // 207200 bytes for mp3Buffer.
        val pcm = ShortArray(inSamplerate * 2 * 5)
        // LAME worst-case output size: 1.25 * samples + 7200 bytes
        val mp3Buffer = ByteArray((7200 + pcm.size * 2 * 1.25).toInt())

        outputStream = FileOutputStream(File(recordPath))

        androidLame = LameBuilder()
            .setInSampleRate(inSamplerate)
            .setOutChannels(1)
            .setOutBitrate(32)
            .setOutSampleRate(inSamplerate)
            .build()

        audioRecord!!.startRecording()

        // Each read blocks until audio arrives, so a stop takes effect only after the current read
        // returns.
        while (isRecord) {

            val samplesRead = audioRecord!!.read(pcm, 0, minBuffer)
            if (samplesRead > 0) {
                // Mono input, so the same array is passed as both left and right channels;
                // samplesRead is the per-channel sample count.
                val mp3bytes = androidLame!!.encode(pcm, pcm, samplesRead, mp3Buffer)
                if (mp3bytes > 0) {
                    outputStream!!.write(mp3Buffer, 0, mp3bytes);
                }
            }
        }

        recordStop(mp3Buffer)
    }

    @Throws(IOException::class)
    fun recordStop(mp3buffer : ByteArray) {
        // flush writes the last frames still held by the encoder and must run before the stream is
        // closed.
        val outputBuffer = androidLame!!.flush(mp3buffer)
        if (outputBuffer > 0) {
            outputStream!!.write(mp3buffer,0,outputBuffer);
        }
        outputStream!!.close();

        audioRecord!!.stop()
        audioRecord!!.release()
        androidLame!!.close()

        // Runs on the worker thread, so the view work is handed back to the UI thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                recordAnimation!!.stop()

                if (!isStop) {
                    showVoicePlayer()
                } else {
                    isStop = false
                    recordTime = 0
                    findViewById<TextView>(R.id.tvProgress).text = String.format("%02d : %02d", 0, 0);
                }
            }
        })
    }

    fun showVoicePlayer() {
        val title = getString(CategoryCode.getCategoryName(CategoryCode.VOICE_RECORDING))
        val intent = Intent(this, VoicePlayerActivity::class.java)
        intent.putExtra("ACTIONBAR_TITLE", title)
        startActivity(intent)
        finish()
    }

    /**
     * The flag is held only while the timer runs and is cleared in stopTimer.
     */
    private fun keepScreenOn(isKeep : Boolean) {
        if (isKeep) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    override fun onStop() {
        // performClick goes through the stop branch of onClick, stopping the timer and ending the
        // worker loop.
        if (isRecord) {
            isStop = true
            findViewById<ImageButton>(R.id.ibRecord).performClick()
        }
        super.onStop()
    }
}
