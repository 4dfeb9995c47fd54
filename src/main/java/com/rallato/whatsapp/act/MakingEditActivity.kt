/*
 * Screen where one chosen track is trimmed and saved. It reads AudioData from the launching
 * intent, hands it to RingdroidManager for playback and zoom, and shows the track's album art,
 * title and artist. Saving takes three steps in order: the download or set-default button sets
 * mIsSetDefault and opens TitleDialog, the entered title fades in the save-type panel, and the
 * panel's OK button fades it out and then asks mRingdroidManager to save using the stored title,
 * flag and type. A full-screen ad is requested on creation, shown before a save if one has loaded,
 * and requested again whenever one closes.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rallato.whatsapp.R
import com.rallato.whatsapp.data.AudioData
import com.rallato.whatsapp.dialog.TitleDialog
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.SaveType
import com.rallato.whatsapp.manager.AdmobManager
import com.rallato.whatsapp.manager.RingdroidManager
import com.rallato.whatsapp.utils.OgLog

class MakingEditActivity : BaseActivity(){

    /**
     * Both are assigned in initData; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRingdroidManager: RingdroidManager
    lateinit var mAudioData : AudioData

    /**
     * Save choices gathered across the dialog and the panel. mSaveType stays RINGTONE until
     * another row is tapped, and it keeps the last choice for later saves.
     */
    private var mSaveTitle = ""
    private var mIsSetDefault = false
    private var mSaveType: SaveType = SaveType.RINGTONE

    var admobManager : AdmobManager = AdmobManager()

    override fun getContentView(): Int {
        return R.layout.activity_making_edit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBarTitle = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.PLAYER, actionBarTitle)
        initFullAdmob()
    }

    override fun initData() {
        // The !! makes this screen fail at once if the launcher did not attach AUDIO_DATA;
        // MakingListActivity puts it under this key.
        mAudioData = intent.getParcelableExtra("AUDIO_DATA")!!
        mRingdroidManager = RingdroidManager(this, mAudioData)
    }

    override fun initView() {
        // Glide loads the album art into ivImage without animation and shows the placeholder while
        // it loads.
        Glide.with(this)
                .load(mAudioData.albumArt)
                .apply(RequestOptions.centerInsideTransform())
                .apply(RequestOptions.noAnimation())
                .placeholder(R.drawable.im_no_image)
                .into(findViewById<ImageView>(R.id.ivImage))
        findViewById<TextView>(R.id.tvTitle).text = mAudioData.title
        findViewById<TextView>(R.id.tvArtist).text = mAudioData.artist

        // Every view registered here routes to this activity's onClick, so each id needs a
        // matching branch there.
        findViewById<ImageButton>(R.id.ibPlay).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibZoomIn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibZoomOut).setOnClickListener(this)
        findViewById<Button>(R.id.btDownload).setOnClickListener(this)
        findViewById<Button>(R.id.btSetDefault).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSaveTypeRingtone).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSaveTypeNotification).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSaveTypeAlarm).setOnClickListener(this)
        findViewById<Button>(R.id.btSaveTypeOk).setOnClickListener(this)
        findViewById<View>(R.id.vSaveTypeEmpty).setOnClickListener(this)
    }

    fun initFullAdmob(){
        admobManager.makeFullAd(this);
        admobManager.setOnAdmobListener(object : AdmobManager.OnAdmobListener {
            override fun onLoaded() {

            }

            override fun onFailed() {

            }

            // Requests the next ad as soon as the current one is dismissed, so a later save can
            // show one.
            override fun onClose() {
                admobManager.makeFullAd(this@MakingEditActivity);
            }
        })
    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {

    }

    override fun onClick(view: View) {
        super.onClick(view)

        when(view.id){
            R.id.ibPlay -> {
                // Playback starts from the start position that mRingdroidManager holds for the
                // current selection.
                mRingdroidManager.onPlay(mRingdroidManager.startPosition)
            }

            R.id.ibZoomIn -> {
                mRingdroidManager.onZoomIn()
            }

            R.id.ibZoomOut -> {
                mRingdroidManager.onZoomOut()
            }

            R.id.btDownload -> {
                // The two buttons differ only in this flag, which is later passed to
                // getWaveFromSelectArea.
                mIsSetDefault = false
                this.showTitleDialog()
            }

            R.id.btSetDefault -> {
                mIsSetDefault = true
                this.showTitleDialog()
            }

            R.id.flSaveTypeRingtone -> this.checkSaveType(SaveType.RINGTONE)
            R.id.flSaveTypeNotification -> this.checkSaveType(SaveType.NOTIFICATION)
            R.id.flSaveTypeAlarm -> this.checkSaveType(SaveType.ALARM)

            // OK saves once the fade-out ends; tapping the empty area closes the panel without
            // saving.
            R.id.btSaveTypeOk -> this.hideSaveTypeLayout(true)
            R.id.vSaveTypeEmpty -> this.hideSaveTypeLayout(false)
        }
    }

    fun showTitleDialog(){
        val titleDialog = TitleDialog()
        titleDialog.setOnTitleWriteListener(object : TitleDialog.OnTitleWriteListener {
            override fun onTitle(title: String?) {
                // The !! means a null title from the dialog throws here instead of opening the
                // panel.
                mSaveTitle = title!!
                showSaveTypeLayout()
            }
        })
        titleDialog.show(supportFragmentManager, "voiceRecordingTitleDialog")
    }

    private fun showSaveTypeLayout(){
        // Alpha is reset to 0 before the panel becomes visible, so it fades in over 500 ms instead
        // of appearing at full opacity.
        findViewById<LinearLayout>(R.id.llSaveType).alpha = 0F
        findViewById<LinearLayout>(R.id.llSaveType).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSaveType).animate()
                .setStartDelay(0)
                .setDuration(500)
                .alpha(1.0f)
                .start()
    }

    private fun hideSaveTypeLayout(isSave : Boolean){
        findViewById<LinearLayout>(R.id.llSaveType).alpha = 1F
        findViewById<LinearLayout>(R.id.llSaveType).animate()
                .setStartDelay(0)
                .setDuration(500)
                .alpha(0.0f)
                .withEndAction(object : Runnable {
                    override fun run() {
                        // The save runs in the end action, so it starts only after the 500 ms fade
                        // has finished and the panel is gone.
                        findViewById<LinearLayout>(R.id.llSaveType).visibility = View.GONE
                        if(isSave){
                            // The ad is tried before the save is requested.
                            showFullAd()

                            mRingdroidManager.getWaveFromSelectArea(mSaveTitle, mIsSetDefault, mSaveType)
                        }
                    }
                })
                .start()
    }

    private fun showFullAd(){
        if(admobManager.isFullAdLoaded){
            admobManager.showFullAd()
        }
        else{
            // If no ad is ready yet, this waits 3000 ms and checks once more; if it is still not
            // loaded, no ad is shown for this save.
            findViewById<LinearLayout>(R.id.llSaveType).postDelayed({
                if(admobManager.isFullAdLoaded){
                    admobManager.showFullAd()
                }
            }, 3000)
        }
    }

    private fun checkSaveType(type : SaveType){
        mSaveType = type
        // All three checks are cleared first and then the chosen one is set, so exactly one row
        // shows as ticked.
        findViewById<ImageView>(R.id.ivSaveTypeRingtone).setImageResource(R.drawable.ic_check_off)
        findViewById<ImageView>(R.id.ivSaveTypeNotification).setImageResource(R.drawable.ic_check_off)
        findViewById<ImageView>(R.id.ivSaveTypeAlarm).setImageResource(R.drawable.ic_check_off)
        when(type){
            SaveType.RINGTONE -> findViewById<ImageView>(R.id.ivSaveTypeRingtone).setImageResource(R.drawable.ic_check_on)
            SaveType.NOTIFICATION -> findViewById<ImageView>(R.id.ivSaveTypeNotification).setImageResource(R.drawable.ic_check_on)
            SaveType.ALARM -> findViewById<ImageView>(R.id.ivSaveTypeAlarm).setImageResource(R.drawable.ic_check_on)
        }
    }

    override fun onBackPressed() {
        // While the save-type panel is open, back closes it without saving instead of leaving the
        // screen.
        if(findViewById<LinearLayout>(R.id.llSaveType).visibility == View.VISIBLE){
            hideSaveTypeLayout(false)
        }
        else{
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume. Without permission to write system settings, it opens the system
        // settings page for this package.
        if (!Settings.System.canWrite(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + this.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
        } else {
            OgLog.d("Settings.System.canWrite")
        }
    }

    override fun onDestroy() {
        // Releases the manager before the activity is torn down.
        mRingdroidManager.onDestroy()
        super.onDestroy()
    }
}
