/*
 * Lists saved storage rows of one save type, with two filter buttons that switch between
 * notification and ringtone entries. Rows are read into storageList, which the adapter shares, and
 * initListView shows either the list or an empty-state text. Bus events carrying a row position
 * either toggle an audio preview through a lazily built AudioManager or open StoragePlayerActivity
 * for that row. The activity registers on the bus in onCreate and unregisters in onDestroy, stops
 * playback in onStop and releases the player in onDestroy.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rallato.whatsapp.R
import com.rallato.whatsapp.adapter.StorageListAdapter
import com.rallato.whatsapp.bus.BusNotifyStoragePlayAudio
import com.rallato.whatsapp.bus.BusNotifyStorageShowPlayer
import com.rallato.whatsapp.bus.BusProvider
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.enums.SaveType
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.RealmManager
import com.rallato.whatsapp.realm.RmStorageData
import com.rallato.whatsapp.utils.ScrollListView
import com.squareup.otto.Subscribe

import io.realm.RealmList

class StorageActivity : BaseActivity() {

    /**
     * The one list instance the adapter reads. It is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing current data.
     */
    var storageList: RealmList<RmStorageData> = RealmList()
    var storageListAdapter: StorageListAdapter? = null
    /**
     * Raw type value passed to getStorageList. It starts as the notification type, and filterList
     * changes it.
     */
    var saveType: Int = SaveType.NOTIFICATION.type
    /**
     * Created on the first play request and then reused for later rows through reload.
     */
    var audioManager: AudioManager? = null

    override fun getContentView(): Int {
        return R.layout.activity_storage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionbarTitle = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.STORAGE, actionbarTitle)
        BusProvider.getInstance().register(this)
    }

    override fun initData() {
        // Appends rows for whatever saveType currently holds, so with the initial value this loads
        // notification rows.
        storageList.addAll(RealmManager.getInstance().getStorageList(saveType))
        initListView()
    }

    override fun initView() {
        findViewById<Button>(R.id.btNotifications).setOnClickListener(this)
        findViewById<Button>(R.id.btRingtones).setOnClickListener(this)
    }

    private fun initListView() {
        // On an empty result no adapter is built, so storageListAdapter stays null until a load
        // finds rows.
        if(storageList.isNotEmpty()) {
            val listView = findViewById<ScrollListView>(R.id.slvBell)
            listView.visibility = View.VISIBLE

            val tvInvalidList = findViewById<TextView>(R.id.tvInvalidList)
            tvInvalidList.visibility = View.GONE

            // Made once, so a refresh keeps the list's scroll position.
            if(storageListAdapter == null) {
                storageListAdapter = StorageListAdapter(this, storageList)
                val slvBell = findViewById<ScrollListView>(R.id.slvBell)
                slvBell.adapter = storageListAdapter
            }
            storageListAdapter!!.notifyDataSetChanged()
        }
        else{
            val listView = findViewById<ScrollListView>(R.id.slvBell)
            listView.visibility = View.GONE

            val tvInvalidList = findViewById<TextView>(R.id.tvInvalidList)
            tvInvalidList.visibility = View.VISIBLE
        }
    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.btNotifications -> {
                filterList(SaveType.NOTIFICATION)
            }
            R.id.btRingtones -> {
                filterList(SaveType.RINGTONE)
            }
        }
    }

    fun filterList(filter: SaveType){
        when(filter){
            SaveType.NOTIFICATION -> {
                findViewById<Button>(R.id.btNotifications).setTextColor(ContextCompat.getColor(this, R.color.btn_filter_color_on))
                findViewById<Button>(R.id.btNotifications).setBackgroundResource(R.drawable.btn_filter_border_left_on)
                findViewById<Button>(R.id.btRingtones).setTextColor(ContextCompat.getColor(this, R.color.btn_filter_color_off))
                findViewById<Button>(R.id.btRingtones).setBackgroundResource(R.drawable.btn_filter_border_right_off)
            }
            SaveType.RINGTONE -> {
                findViewById<Button>(R.id.btNotifications).setTextColor(ContextCompat.getColor(this, R.color.btn_filter_color_off))
                findViewById<Button>(R.id.btNotifications).setBackgroundResource(R.drawable.btn_filter_border_left_off)
                findViewById<Button>(R.id.btRingtones).setTextColor(ContextCompat.getColor(this, R.color.btn_filter_color_on))
                findViewById<Button>(R.id.btRingtones).setBackgroundResource(R.drawable.btn_filter_border_right_on)
            }
        }
        // Set after the buttons are restyled and before refreshList, so the reload queries the
        // newly chosen type.
        saveType = filter.type
        refreshList()
    }

    private fun refreshList() {
        // The list is cleared and refilled in place because the adapter holds this same RealmList
        // instance; initListView then shows the list or the empty text.
        storageList.clear()
        storageList.addAll(RealmManager.getInstance().getStorageList(saveType))
        initListView()
    }

    @Subscribe
    fun playSound(event: BusNotifyStoragePlayAudio?) {
        // Clearing every row first keeps at most one row marked. For example, an event with
        // position 2 and isPlay true leaves only row 2 selected, and isPlay false leaves none
        // selected.
        for(storageData in storageList) {
            storageData.isSelected = false
        }
        storageList[event!!.position].isSelected = event.isPlay
        storageListAdapter!!.notifyDataSetChanged()

        if(event.isPlay) {
            // The first play builds the manager, which prepares and then plays on the prepared
            // callback. Later plays hand the new row's path to reload instead of building another
            // player.
            if(audioManager == null){
                initAudio(event.position)
            } else {
                audioManager!!.reload(storageList[event.position].localPath)
            }
        } else {
            audioManager!!.stop()
        }
    }


    fun initAudio(position: Int){
        audioManager = AudioManager(this, storageList[position].localPath)
        audioManager!!.setOnAudioListener(object : AudioManager.OnAudioListener {
            // The listener drives playback. A prepared state starts play, and a reload state
            // prepares again. A complete state rewinds to the start and clears all selections so
            // no row stays marked as playing.
            override fun onResult(mediaPlayer: MediaPlayer?, audioState: AudioState?) {
                when (audioState) {
                    AudioState.AUDIO_STATE_PREAPRED -> {
                        audioManager!!.play()
                    }
                    AudioState.AUDIO_STATE_COMPLETE -> {
                        audioManager!!.mediaPlayer.seekTo(0)
                        for(storageData in storageList) {
                            storageData.isSelected = false
                        }
                        storageListAdapter!!.notifyDataSetChanged()
                    }
                    AudioState.AUDIO_STATE_RELOAD -> {
                        audioManager!!.preparePlayer()
                    }
                }
            }
        })
        // Only starts preparation; sound begins when the prepared state reaches the listener
        // above.
        audioManager!!.preparePlayer()
    }

    @Subscribe
    fun showPlayer(event: BusNotifyStorageShowPlayer?) {
        // Opens the player page for the event's row, passing its productNo and the storage string
        // as the action bar title.
        val rmStorageData = storageList[event!!.position]
        val title = getString(R.string.storage)
        val intent = Intent(this@StorageActivity, StoragePlayerActivity::class.java)
        intent.putExtra("ACTIONBAR_TITLE", title)
        intent.putExtra("PRODUCT_NO", rmStorageData.productNo)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The adapter exists only once a load found rows. Refreshing on return re-reads
        // storage, so changes made in StoragePlayerActivity show up here.
        if(storageListAdapter != null)
            refreshList()
    }

    override fun onStop() {
        super.onStop()
        // Stops only a player that is actually playing and keeps the manager, so a later play can
        // reuse it via reload.
        if (audioManager != null && audioManager!!.mediaPlayer.isPlaying)
            audioManager!!.stop()
    }

    override fun onDestroy() {
        // Unregistering before release means no later bus event can ask the freed player to play
        // or stop.
        BusProvider.getInstance().unregister(this)
        audioManager?.release()
        super.onDestroy()
    }
}
