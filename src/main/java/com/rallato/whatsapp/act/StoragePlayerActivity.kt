/*
 * Plays one stored audio file and lets the user seek it, set it as the default ringtone or delete
 * it. The product number from the intent picks a RmStorageData record from Realm, and its local
 * path is handed to an AudioManager. That manager reports AudioState changes to a listener that
 * updates the play button, seek bar and time labels. While playing, a self-reposting Runnable
 * refreshes position once a second. Playback is stopped in onStop and the player is released in
 * onDestroy.
 */
package com.rallato.whatsapp.act

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar

import com.rallato.whatsapp.R
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.manager.AdmobManager
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.RealmManager
import com.rallato.whatsapp.manager.WhatsappManager
import com.rallato.whatsapp.realm.RmStorageData
import com.rallato.whatsapp.utils.OgLog
import com.rallato.whatsapp.utils.UtilDate

import java.io.File

class StoragePlayerActivity : BaseActivity(){

    /**
     * Loaded from Realm in initData by the PRODUCT_NO extra; its title, path and record are used
     * by the view, player, default and delete actions.
     */
    lateinit var storageData : RmStorageData
    /**
     * Null until initSoundPlayer runs; the lifecycle callbacks check it before stopping or
     * releasing.
     */
    var audioManager : AudioManager? = null
    var admobManager = AdmobManager()

    override fun getContentView(): Int {
        return R.layout.activity_storage_player
    }

    override fun initData() {
        val productNo = intent.getStringExtra("PRODUCT_NO")
        storageData = RealmManager.getInstance().getStorageDataByProductNo(productNo)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = storageData.productTitle
        findViewById<ImageButton>(R.id.ibPlay).setOnClickListener(this)
        findViewById<Button>(R.id.btSetDefault).setOnClickListener(this)
        findViewById<Button>(R.id.btDelete).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // storageData must already be set here, which relies on initData having run inside
        // super.onCreate; reading a lateinit field before that throws.
        val actionbarTitle = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.PLAYER, actionbarTitle)
        initFullAdmob()

        initSoundPlayer(storageData.localPath)
    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {

    }

    override fun onClick(view : View){
        super.onClick(view)
        when(view.id){
            R.id.ibPlay -> playAudio()
            R.id.btSetDefault ->  setDefault()
            R.id.btDelete ->  delete()
            else -> {

            }
        }
    }

    /**
     * The listener callbacks are empty, so the loaded ad is shown only by setDefault and delete.
     */
    fun initFullAdmob(){
        admobManager.makeFullAd(this)
        admobManager.setOnAdmobListener(object : AdmobManager.OnAdmobListener{
            override fun onLoaded() {

            }
            override fun onClose() {

            }
            override fun onFailed() {

            }
        })
    }

    /**
     * The audio listener is the only place the play icon and seek bar are reset, so every state
     * the manager reports must be handled here to keep the UI in step.
     */
    private fun initSoundPlayer(fileName: String){
        audioManager = AudioManager(this, fileName)
        audioManager!!.setOnAudioListener(object : AudioManager.OnAudioListener{
            override fun onResult(mediaPlayer: MediaPlayer?, audioState: AudioState?) {
                when(audioState){
                    AudioState.AUDIO_STATE_PREAPRED -> {
                        // The seek bar max is the duration in milliseconds, so progress and seekTo
                        // share units: for a 75000 ms file, dragging to the middle gives 37500 and
                        // shows "00:37".
                        findViewById<AppCompatSeekBar>(R.id.sbAudio).max = mediaPlayer!!.duration
                        // The formatter prints only the minutes and seconds of the millisecond
                        // count, e.g. 75000 ms gives "01:15". Hours are dropped, so
                        // a 3,675,000 ms file also shows "01:15".
                        findViewById<TextView>(R.id.tvTotalTime).text = UtilDate.getMinSec(mediaPlayer.duration.toLong())
                    }
                    AudioState.AUDIO_STATE_START -> {
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_pause_s)
                        // Starts the one-second tick; the Runnable keeps rescheduling itself only
                        // while the player is playing.
                        findViewById<TextView>(R.id.tvCurrentTime).postDelayed(onEverySecond, 1000)
                    }
                    AudioState.AUDIO_STATE_PAUSE -> {
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_play_s)
                        findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
                    }

                    // The pending tick is not removed here; on its next run isPlaying is false, so
                    // it updates the label once and does not repost.
                    AudioState.AUDIO_STATE_COMPLETE -> {
                        findViewById<TextView>(R.id.tvCurrentTime).text = "00:00"
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_play_s)
                        audioManager!!.mediaPlayer.seekTo(0)
                        findViewById<AppCompatSeekBar>(R.id.sbAudio).progress = 0
                    }

                    AudioState.AUDIO_STATE_STOP -> {
                        findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
                        findViewById<TextView>(R.id.tvCurrentTime).text = "00:00"
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_play_s)
                        findViewById<AppCompatSeekBar>(R.id.sbAudio).progress = 0
                    }


                    // After resetting the UI the player is prepared again, which should lead to a
                    // new PREPARED state and a fresh seek bar max.
                    AudioState.AUDIO_STATE_RELOAD -> {
                        findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
                        findViewById<TextView>(R.id.tvCurrentTime).text = "00:00"
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_play_s)
                        findViewById<AppCompatSeekBar>(R.id.sbAudio).progress = 0
                        audioManager!!.preparePlayer()
                    }

                    else -> {}
                }
            }
        })

        findViewById<AppCompatSeekBar>(R.id.sbAudio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek; progress set by onEverySecond arrives with fromUser false
                // and must not feed back into seekTo.
                if(fromUser){
                    audioManager!!.mediaPlayer.seekTo(progress)
                    findViewById<TextView>(R.id.tvCurrentTime).text = UtilDate.getMinSec(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Both listeners are attached before preparing, so the PREPARED state can set the seek bar
        // max and total time.
        audioManager!!.preparePlayer()
        findViewById<ImageButton>(R.id.ibPlay).setOnClickListener(this)
    }

    private fun playAudio(){
        // One button toggles: a playing player is paused, anything else is asked to play.
        if(audioManager!!.mediaPlayer.isPlaying){
            audioManager!!.pause()
        }else{
            audioManager!!.play()
        }
    }

    /**
     * Each run writes the current position to the label, then repeats after 1000 ms only when the
     * player is prepared and playing; at 61200 ms it shows "01:01" and sets progress to 61200.
     */
    private val onEverySecond = object : Runnable {
        override fun run() {
            if(audioManager!!.mediaPlayer != null){
                findViewById<TextView>(R.id.tvCurrentTime).text = UtilDate.getMinSec(audioManager!!.currentPosition.toLong())
            }
            if(audioManager!!.isPrepared()){
                if(audioManager!!.mediaPlayer!!.isPlaying){
                    OgLog.d("position:" + audioManager!!.currentPosition)
                    findViewById<AppCompatSeekBar>(R.id.sbAudio).progress = audioManager!!.currentPosition
                    findViewById<TextView>(R.id.tvCurrentTime).postDelayed(this, 1000)
                }
            }

        }
    }
    
    private fun setDefault(){
        WhatsappManager.getInstance().setDefaultRingtoneByStorage(this, storageData);
        admobManager.showFullAd()

        Toast.makeText(this, R.string.set_defualt_complete, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * The ringtone entry and Realm record are removed only when the file itself was deleted; the
     * ad, toast and finish happen either way.
     */
    private fun delete(){
        val fdelete = File(storageData.localPath)
        val isDeleted = fdelete.delete();
        if(isDeleted){
            WhatsappManager.getInstance().deleteRingtoneByStorage(this, storageData);
            RealmManager.getInstance().deleteStorageData(storageData);
        }
        admobManager.showFullAd()
        Toast.makeText(this, R.string.delete_complete, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Leaving the screen stops playback, but only if the player is currently playing.
     */
    override fun onStop() {
        super.onStop()
        if(audioManager != null){
            if(audioManager!!.mediaPlayer.isPlaying){
                audioManager!!.stop()
            }
        }
    }

    /**
     * The tick is removed before release so it does not run against a released player;
     * super.onDestroy comes last.
     */
    override fun onDestroy() {
        if(audioManager != null){
            if(audioManager!!.mediaPlayer.isPlaying){
                findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
            }
            audioManager!!.release()
        }
        super.onDestroy()
    }

}
