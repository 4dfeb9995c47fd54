/*
 * Plays a product's sample audio from its sample_url, downloads it on request, and then shows an
 * ad. Playback state reaches the screen through one AudioManager listener: each AudioState result
 * updates the play icon, the seek bar and the time labels. While audio plays, the onEverySecond
 * runnable posts itself once a second. Both download buttons check write-settings permission
 * first. After a finished download, the category code chooses a reward or full-screen ad, and
 * closing that ad ends the activity.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.SeekBar

import com.rallato.whatsapp.R
import com.rallato.whatsapp.data.ProductData
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.manager.AdmobManager
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.DownloadManager
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.utils.OgLog
import com.rallato.whatsapp.utils.UtilDate
import com.liulishuo.filedownloader.FileDownloader

import kotlinx.android.synthetic.main.activity_bell_player.*

class BellPlayerActivity : BaseActivity() {

    // Null until initSoundPlayer runs; only onStop and onDestroy check for null, and every other
    // use assumes it is set.
    var audioManager : AudioManager? = null
    // Taken from the product in initData, so the ad loaded in onCreate and the ad shown after a
    // download are of the same kind.
    var categoryCode = 0
    lateinit var productData : ProductData
    // One instance both loads the ad in onCreate and is asked later in showAd whether that ad is
    // ready, so it must not be replaced in between.
    var admobManager = AdmobManager()

    override fun getContentView(): Int {
        return R.layout.activity_bell_player
    }

    override fun initData() {
        // A missing extra makes this cast throw, so the activity needs PRODUCT_DATA to start.
        productData = intent.getParcelableExtra("PRODUCT_DATA") as ProductData
        categoryCode = productData.product_category_code.toInt()
    }

    override fun initView() {
        tvTitle.text = productData.product_title
        ibPlay.setOnClickListener(this)
        btDownload.setOnClickListener(this)
        btSetDefault.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionbarTitle = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.PLAYER, actionbarTitle)

        // category 12 uses a rewarded video ad, the others a full-screen ad
        if(categoryCode == CategoryCode.MY_NAME_RINGTONE) {
            initRewardAdmob()
        }else {
            initFullAdmob()
        }
        val audioUrl = productData.sample_url
        initSoundPlayer(audioUrl)


    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {
    }

    // Both download buttons share one path; the flag is handed to DownloadManager to say whether
    // the file should also become the default.
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btDownload -> {
                checkDownloadState(false)
            }
            R.id.btSetDefault -> {
                checkDownloadState(true)
            }
            R.id.ibPlay -> {
                playAudio()
            }
        }
    }

    fun initFullAdmob() {
        admobManager.makeFullAd(this)
        admobManager.setOnAdmobListener(object : AdmobManager.OnAdmobListener {
            override fun onLoaded() {

            }

            override fun onFailed() {

            }

            // Closing the ad ends the screen, so an ad shown after a download also closes the
            // player.
            override fun onClose() {
                finish()
            }
        })

    }

    fun initRewardAdmob() {
        admobManager.makeRewardVideoAd(this)
        admobManager.setOnAdmobListener(object : AdmobManager.OnAdmobListener {
            override fun onLoaded() {
                OgLog.d("makeRewardVideoAd onLoaded")
            }

            override fun onFailed() {
                OgLog.d("makeRewardVideoAd onFailed")
            }

            override fun onClose() {
                OgLog.d("makeRewardVideoAd onClose")
                finish()
            }
        })

    }

    fun initSoundPlayer(audioUrl : String) {
        audioManager = AudioManager(this, audioUrl)
        audioManager!!.setOnAudioListener(object : AudioManager.OnAudioListener {
            override fun onResult(player: MediaPlayer, state: AudioState?) {
                when(state) {
                    AudioState.AUDIO_STATE_PREAPRED -> {
                        // The seek bar works in milliseconds, so its progress values pass straight
                        // to seekTo and getMinSec.
                        sbAudio.max = player.duration
                        // Formats the duration in milliseconds as minutes and seconds, so
                        // 95000 ms shows as "01:35"; the seek bar's max uses the same
                        // millisecond scale.
                        tvTotalTime.text = UtilDate.getMinSec(player.duration.toLong())
                    }

                    AudioState.AUDIO_STATE_START -> {
                        ibPlay.setImageResource(R.drawable.btn_pause_s)
                        // Starts the once-a-second tick, which keeps reposting itself only while
                        // the player is playing.
                        tvCurrentTime.postDelayed(onEverySecond, 1000)
                    }

                    AudioState.AUDIO_STATE_PAUSE -> {
                        ibPlay.setImageResource(R.drawable.btn_play_s)
                        // Removes the pending tick so the time label and bar stop at the paused
                        // position.
                        tvCurrentTime.removeCallbacks(onEverySecond)
                    }

                    AudioState.AUDIO_STATE_COMPLETE -> {
                        tvCurrentTime.text = "00:00"
                        ibPlay.setImageResource(R.drawable.btn_play_s)
                        // Rewinds so the next play starts from the beginning, matching the reset
                        // label and bar.
                        audioManager!!.mediaPlayer.seekTo(0)
                        sbAudio.progress = 0
                    }

                    AudioState.AUDIO_STATE_STOP -> {
                        tvCurrentTime.removeCallbacks(onEverySecond)
                        tvCurrentTime.text = "00:00"
                        ibPlay.setImageResource(R.drawable.btn_play_s)
                        sbAudio.progress = 0
                    }

                    AudioState.AUDIO_STATE_RELOAD -> {
                        tvCurrentTime.removeCallbacks(onEverySecond)
                        tvCurrentTime.text = "00:00"
                        ibPlay.setImageResource(R.drawable.btn_play_s)
                        sbAudio.progress = 0
                        // After resetting the UI, prepares again, so a later PREPARED result sets
                        // the bar's max and the total time once more.
                        audioManager!!.preparePlayer()
                    }

                }


            }

        })

        sbAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek the player; progress set by onEverySecond arrives
                // with fromUser false and causes no seek.
                if(fromUser) {
                    audioManager!!.mediaPlayer.seekTo(progress)
                    tvCurrentTime.text = UtilDate.getMinSec(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // The listeners are attached before preparing, so a PREPARED result can set up the seek
        // bar and total time.
        audioManager!!.preparePlayer()
        ibPlay.setOnClickListener(this)


    }

    // Each tick updates the time label, for example position 61000 shows as "01:01". It moves the
    // bar and schedules the next tick only while the player is prepared and playing, so ticking
    // ends without help once playback stops.
    private val onEverySecond = object : Runnable {
        override fun run() {

            if(audioManager!!.mediaPlayer != null) {
                tvCurrentTime.text = UtilDate.getMinSec(audioManager!!.currentPosition.toLong())
            }
            if(audioManager!!.isPrepared && audioManager!!.mediaPlayer.isPlaying)
            {
                OgLog.d("position:${audioManager!!.currentPosition}")
                sbAudio.progress = audioManager!!.currentPosition
                tvCurrentTime.postDelayed(this, 1000)
            }

        }
    }

    fun playAudio() {
        // Toggles on the player's live state; the START or PAUSE result that follows swaps the
        // icon.
        if(audioManager!!.mediaPlayer.isPlaying)
            audioManager!!.pause()
        else
            audioManager!!.play()
    }

    fun checkDownloadState(isSetDefault : Boolean) {
        // Without write-settings permission, the user is sent to the system page and must tap the
        // button again after granting it.
        if(Settings.System.canWrite(this))
            downloadAudio(isSetDefault)
        else
            showWriteSettings()
    }

    private fun downloadAudio(isSetDefault: Boolean) {
        // The download panel stays visible until an ad is shown or the 3000 ms wait below ends.
        llDownload.visibility = View.VISIBLE
        val downloadManager = DownloadManager(this, isSetDefault, productData)
        downloadManager.setOnCompleteListener(object : DownloadManager.OnDownloadCompleteListener {
            override fun onDownloadComplete() {
                showAd()
            }

            override fun onDownloadCancel(type: Int) {

            }

        })
        downloadManager.initDownloadManager()
    }

    private fun showAd() {
        if(categoryCode == CategoryCode.MY_NAME_RINGTONE) {
            showRewardVideoAd()
        }else {
            showFullAd()

        }
    }

    private fun showFullAd() {
        // If the ad is ready, it is shown at once; if not, the code waits 3000 ms, checks one more
        // time, and then either shows the ad or finishes the activity.
        if(admobManager.isFullAdLoaded()) {
            llDownload.visibility = View.GONE
            admobManager.showFullAd()
        }else {
            llDownload.postDelayed(object : Runnable {
                override fun run() {
                    llDownload.visibility = View.GONE
                    if(admobManager.isFullAdLoaded())
                        admobManager.showFullAd()
                    else
                        finish()
                }
            }, 3000)
        }

    }

    private fun showRewardVideoAd() {
        // Same wait-once-then-finish pattern as showFullAd, but for the reward video.
        if(admobManager.isRewardAdLoaded()) {
            OgLog.d("MY_NAME_RINGTONE isRewardAdLoaded")
            llDownload.visibility = View.GONE
            admobManager.showRewardVideoAd()
        }else {
            llDownload.postDelayed(object : Runnable {
                override fun run() {
                    OgLog.d("MY_NAME_RINGTONE postDelayed")
                    llDownload.visibility = View.GONE
                    if(admobManager.isRewardAdLoaded()) {
                        OgLog.d("MY_NAME_RINGTONE postDelayed isRewardAdLoaded")
                        admobManager.showRewardVideoAd()
                    }
                    else {
                        OgLog.d("MY_NAME_RINGTONE postDelayed finish")
                        finish()
                    }

                }
            }, 3000)
        }
    }

    private fun showWriteSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        // Points the settings page at this app's own package entry.
        intent.data = Uri.parse("package:" + this.getPackageName())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onStop() {
        super.onStop()
        // Returns early when the sound player was never created.
        audioManager ?: return
        if (audioManager!!.mediaPlayer.isPlaying) {
            // Stops only active playback; the STOP result then resets the label, icon and bar.
            audioManager!!.stop()
        }
    }

    override fun onDestroy() {
        if (audioManager != null) {
            if (audioManager!!.mediaPlayer.isPlaying) {
                // Drops the pending tick before release, so the runnable does not query a released
                // player.
                tvCurrentTime.removeCallbacks(onEverySecond)
            }
            audioManager!!.release()
        }
        super.onDestroy()
        // Asks FileDownloader's service to leave foreground mode and remove its notification when
        // the screen is destroyed.
        FileDownloader.getImpl().stopForeground(true);
    }



}
