/*
 * Plays back the voice recording kept at the temp record path, then lets the user name it, choose
 * ringtone, notification or alarm, and save it. Play taps toggle AudioManager, whose state
 * callbacks drive the seek bar, the time labels and a self-repeating one-second refresh task.
 * Saving runs in order: title dialog, save-type panel, OK, download layout, then a full-screen ad.
 * When the ad closes, or none loads within 3 s, downloadAudio uploads the file, fills productData
 * from the reply, copies the temp file to the download path and hands it to WhatsappManager. The
 * fields mSaveTitle, mIsSetDefault and mSaveType carry the user's choices across these
 * asynchronous steps.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.rallato.whatsapp.R
import com.rallato.whatsapp.data.ProductData
import com.rallato.whatsapp.data.req.ReqVoiceInsertData
import com.rallato.whatsapp.data.res.ResVoiceInsertData
import com.rallato.whatsapp.dialog.TitleDialog
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.enums.SaveType
import com.rallato.whatsapp.manager.AdmobManager
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.NetworkManager
import com.rallato.whatsapp.manager.PropertyManager
import com.rallato.whatsapp.manager.WhatsappManager
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.utils.OgLog
import com.rallato.whatsapp.utils.UtilDate
import com.rallato.whatsapp.utils.UtilFile
import com.rallato.whatsapp.utils.UtilWhatsapp

import java.io.File
import java.io.FileNotFoundException

class VoicePlayerActivity : BaseActivity() {
    /**
     * Created in initSoundPlayer from onCreate; later code dereferences it with !!, so it must
     * exist before any click or lifecycle callback uses it.
     */
    var audioManager: AudioManager? = null
    /**
     * Set by uploadAudioFile and read by copyFile as the copy source, so the upload must run
     * first.
     */
    var audioTempFile: File? = null
    /**
     * Built from the upload reply; copyFile derives the download path from it and WhatsappManager
     * receives it.
     */
    var productData: ProductData? = null
    var admobManager = AdmobManager()

    /**
     * These three hold the dialog and panel choices until the ad closes or the 3 s wait ends, when
     * the save actually runs.
     */
    private var mIsSetDefault = false
    private var mSaveType = SaveType.RINGTONE
    private var mSaveTitle = ""

    /**
     * Each run refreshes the time label, then reschedules itself 1000 ms later only while the
     * player is prepared and playing, so the loop ends by itself once playback stops.
     */
    private val onEverySecond = object : Runnable {
        override fun run() {
            if (audioManager!!.mediaPlayer != null) {
                // The position is in milliseconds, shown as minutes and seconds. For example,
                // 75000 ms becomes "01:15".
                findViewById<TextView>(R.id.tvCurrentTime).text = UtilDate.getMinSec(audioManager!!.currentPosition.toLong())
            }

            // The && checks isPrepared first, so isPlaying is not asked of a player that has not
            // been prepared.
            if (audioManager!!.isPrepared && audioManager!!.mediaPlayer.isPlaying) {

                OgLog.d("position:" + audioManager!!.currentPosition)
                findViewById<AppCompatSeekBar>(R.id.sbAudio).progress = audioManager!!.currentPosition
                // Posted through the tvCurrentTime view; removeCallbacks is called on that same
                // view elsewhere, so both must keep using it.
                findViewById<TextView>(R.id.tvCurrentTime).postDelayed(this, 1000)
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_voice_player
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is absent, null is passed on as the title.
        val actionbarTitle : String?= intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.PLAYER, actionbarTitle)

        // Loading the ad at start gives it time to be ready when the user saves.
        initFullAdmob()

        //녹음한 음성파일을 플레이어로 재생한다
        val audioFilePath = UtilWhatsapp.getVoiceRecordTempPath(this)
        initSoundPlayer(audioFilePath)
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.ibPlay).setOnClickListener(this)
        findViewById<Button>(R.id.btDownload).setOnClickListener(this)
        findViewById<Button>(R.id.btSetDefault).setOnClickListener(this)

        findViewById<FrameLayout>(R.id.flSaveTypeRingtone).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSaveTypeNotification).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSaveTypeAlarm).setOnClickListener(this)
        findViewById<Button>(R.id.btSaveTypeOk).setOnClickListener(this)
        findViewById<View>(R.id.vSaveTypeEmpty).setOnClickListener(this)
    }

    /**
     * When the ad closes, the save runs with the stored title and flag, and a new ad is loaded so
     * a later save can show one too.
     */
    fun initFullAdmob() {
        admobManager.makeFullAd(this)
        admobManager.setOnAdmobListener(object : AdmobManager.OnAdmobListener{
            override fun onClose() {
                downloadAudio(mSaveTitle, mIsSetDefault)
                admobManager.makeFullAd(this@VoicePlayerActivity)
            }

            override fun onLoaded() {
            }

            override fun onFailed() {
            }
        })
    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {
    }

    /**
     * Save-type taps only record the choice; the save itself starts from btSaveTypeOk.
     */
    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.ibPlay -> playAudio()
            R.id.btDownload -> showTitleDialog(false)
            R.id.btSetDefault -> showTitleDialog(true)
            R.id.flSaveTypeRingtone -> checkSaveType(SaveType.RINGTONE)
            R.id.flSaveTypeNotification -> checkSaveType(SaveType.NOTIFICATION)
            R.id.flSaveTypeAlarm -> checkSaveType(SaveType.ALARM)
            R.id.btSaveTypeOk -> hideSaveTypeLayout(true)
            // A tap on the empty area closes the panel without saving.
            R.id.vSaveTypeEmpty -> hideSaveTypeLayout(false)
        }
    }

    private fun initSoundPlayer(audioFilePath: String) {
        audioManager = AudioManager(this, audioFilePath)
        // The listener is registered before preparePlayer below, so the PREPARED result can set
        // the seek bar range.
        audioManager!!.setOnAudioListener(object : AudioManager.OnAudioListener {
            override fun onResult(mp: MediaPlayer?, audioState: AudioState?) {
                when (audioState) {
                    AudioState.AUDIO_STATE_PREAPRED -> {

                        // The seek bar max is the duration in ms, so its progress and the player
                        // position share one unit; a 75000 ms clip gives max 75000.
                        findViewById<AppCompatSeekBar>(R.id.sbAudio).max = mp!!.duration
                        findViewById<TextView>(R.id.tvTotalTime).text = UtilDate.getMinSec(mp.duration.toLong())
                    }
                    AudioState.AUDIO_STATE_START -> {

                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_pause_s)
                        // The first refresh comes one second after playback starts.
                        findViewById<TextView>(R.id.tvCurrentTime).postDelayed(onEverySecond, 1000)
                    }
                    AudioState.AUDIO_STATE_PAUSE -> {
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_play_s)
                        findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
                    }
                    // Rewinds to the start. The pending refresh then sees the player not playing
                    // and does not reschedule.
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
                    // Resets the UI like STOP, then prepares the player again.
                    AudioState.AUDIO_STATE_RELOAD -> {
                        findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
                        findViewById<TextView>(R.id.tvCurrentTime).text = "00:00"
                        findViewById<ImageButton>(R.id.ibPlay).setImageResource(R.drawable.btn_play_s)
                        findViewById<AppCompatSeekBar>(R.id.sbAudio).progress = 0
                        audioManager!!.preparePlayer()
                    }
                    else -> {
                    }
                }
            }
        })
        findViewById<AppCompatSeekBar>(R.id.sbAudio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The refresh loop sets progress from code, which also calls this listener; the
                // guard keeps those updates from seeking the player.
                if (fromUser) {
                    audioManager!!.mediaPlayer.seekTo(progress)
                    findViewById<TextView>(R.id.tvCurrentTime).text = UtilDate.getMinSec(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        audioManager!!.preparePlayer()
        findViewById<ImageButton>(R.id.ibPlay).setOnClickListener(this)
    }

    /**
     * Only toggles the player; the icon and the refresh loop change through the listener's START
     * and PAUSE states.
     */
    private fun playAudio() {
        if (audioManager!!.mediaPlayer.isPlaying) {
            audioManager!!.pause()
        } else {
            audioManager!!.play()
        }
    }

    /**
     * isSetDefault is stored only once a title is entered; the !! below expects the dialog never
     * to return null.
     */
    private fun showTitleDialog(isSetDefault : Boolean){
        val titleDialog = TitleDialog()
        titleDialog.setOnTitleWriteListener(object : TitleDialog.OnTitleWriteListener {
            override fun onTitle(title: String?) {
                OgLog.d("title : $title")
                mIsSetDefault = isSetDefault
                mSaveTitle = title!!

                showSaveTypeLayout()
            }
        })
        titleDialog.show(supportFragmentManager, "voiceRecordingTitleDialog")
    }

    private fun downloadAudio(title : String, isSetDefault : Boolean) {
        // Without permission to write system settings, the system settings page for this package
        // opens and nothing is uploaded; nothing here retries the save after the user grants it.
        if(Settings.System.canWrite(this)) {
            //파일업로드
            uploadAudioFile(title, isSetDefault)
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Uploads the temp recording with the user number, the VOICE_RECORDING category and the title;
     * the reply continues the save in copyFile.
     */
    private fun uploadAudioFile(title: String, isSetDefault: Boolean) {
        audioTempFile = File(UtilWhatsapp.getVoiceRecordTempPath(this@VoicePlayerActivity))
        val reqVoiceRecording = ReqVoiceInsertData()
        reqVoiceRecording.userNo = PropertyManager.getInstance().userNo
        reqVoiceRecording.productCategoryCode = CategoryCode.VOICE_RECORDING.toString()
        reqVoiceRecording.productTitle = title
        reqVoiceRecording.productFile = audioTempFile
        try {
            // Per the catch below, a FileNotFoundException from this call is only printed, and the
            // save stops there.
            NetworkManager.getInstance().insertVoiceRecording(this, reqVoiceRecording, object : NetworkManager.OnNetworkResultListener<ResVoiceInsertData> {
                override fun onResult(data: ResVoiceInsertData?) {

                    // The reply fields are copied into a new ProductData because the download path
                    // and WhatsappManager both take that type; data!! expects a non-null reply.
                    productData = ProductData()
                    productData!!.product_no = data!!.product_no
                    productData!!.product_title = data.product_title
                    productData!!.product_category_code = data.product_category_code
                    productData!!.product_singer = data.product_singer
                    productData!!.download_url = data.download_url
                    productData!!.product_file = data.product_file
                    productData!!.sample_url = data.sample_url
                    productData!!.user_no = data.user_no
                    productData!!.yyyymmdd = data.yyyymmdd

                    copyFile(isSetDefault)
                }
            })
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the temp recording to the path built from productData; only a successful copy is
     * handed on to be set as a sound.
     */
    private fun copyFile(isSetDefault: Boolean) {
        val downloadFilePath = UtilWhatsapp.getDownloadPath(this@VoicePlayerActivity, productData)
        val isSuccess = UtilFile.copyFile(audioTempFile, downloadFilePath)
        if(isSuccess){
            setNotification(File(downloadFilePath), isSetDefault)
        }
    }

    /**
     * All three marks are cleared before one is set, so exactly one option shows as checked.
     */
    private fun checkSaveType(type : SaveType){
        mSaveType = type
        findViewById<ImageView>(R.id.ivSaveTypeRingtone).setImageResource(R.drawable.ic_check_off)
        findViewById<ImageView>(R.id.ivSaveTypeNotification).setImageResource(R.drawable.ic_check_off)
        findViewById<ImageView>(R.id.ivSaveTypeAlarm).setImageResource(R.drawable.ic_check_off)

        when(type){
            SaveType.RINGTONE -> findViewById<ImageView>(R.id.ivSaveTypeRingtone).setImageResource(R.drawable.ic_check_on)
            SaveType.NOTIFICATION -> findViewById<ImageView>(R.id.ivSaveTypeNotification).setImageResource(R.drawable.ic_check_on)
            SaveType.ALARM -> findViewById<ImageView>(R.id.ivSaveTypeAlarm).setImageResource(R.drawable.ic_check_on)
        }
    }

    private fun showSaveTypeLayout() {
        // Starting from alpha 0 before showing lets the panel fade in over 500 ms.
        findViewById<LinearLayout>(R.id.llSaveType).alpha = 0f
        findViewById<LinearLayout>(R.id.llSaveType).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSaveType).animate()
                .setStartDelay(0)
                .setDuration(500)
                .alpha(1f)
                .start()
    }

    /**
     * The panel is hidden (GONE) only when the fade-out ends. On save, the download layout is
     * shown and the ad step begins.
     */
    private fun hideSaveTypeLayout(isSave : Boolean) {
        findViewById<LinearLayout>(R.id.llSaveType).alpha = 1f
        findViewById<LinearLayout>(R.id.llSaveType).animate()
                .setStartDelay(0)
                .setDuration(500)
                .alpha(0f)
                .withEndAction {
                    findViewById<LinearLayout>(R.id.llSaveType).visibility = View.GONE
                    if(isSave) {
                        findViewById<LinearLayout>(R.id.llDownload).visibility = View.VISIBLE
                        showFullAd()
                    }
                }
                .start()
    }

    /**
     * A loaded ad is shown at once, and its onClose runs the save. Otherwise this waits 3000 ms,
     * then shows the ad if it has loaded, or saves directly; either way the download layout is
     * hidden.
     */
    private fun showFullAd(){
        if(admobManager.isFullAdLoaded){
            findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
            admobManager.showFullAd()
        }else{
            findViewById<LinearLayout>(R.id.llSaveType).postDelayed({
                findViewById<LinearLayout>(R.id.llDownload).visibility = View.GONE
                if(admobManager.isFullAdLoaded){
                    admobManager.showFullAd()
                }else{
                    downloadAudio(mSaveTitle, mIsSetDefault)
                }
            }, 3000)
        }
    }

    /**
     * mSaveType decides whether the file is used as ringtone, notification or alarm.
     */
    private fun setNotification(audioFile: File, isSetDefault: Boolean){
        WhatsappManager.getInstance().setDownloadRingtoneWithDefault(this@VoicePlayerActivity, audioFile, productData, isSetDefault, mSaveType)
    }

    override fun onStop() {
        super.onStop()
        // Stopping here leads to the STOP state, which also resets the seek bar and labels.
        if(audioManager != null && audioManager!!.mediaPlayer.isPlaying){
            audioManager!!.stop()
        }
    }

    override fun onDestroy() {
        // The refresh task is removed only while playing; the player is released before
        // super.onDestroy.
        if(audioManager != null){
            if(audioManager!!.mediaPlayer.isPlaying){
                findViewById<TextView>(R.id.tvCurrentTime).removeCallbacks(onEverySecond)
            }
            audioManager!!.release()
        }
        super.onDestroy()
    }
}
