/*
 * Lists device audio page by page and opens the editing screen for the tapped item.
 * pagingAudioList asks WhatsappManager for pageSize rows at currentPage, turns each cursor row
 * into an AudioData and appends it to audioList, the same list the adapter shows. initView builds
 * the list only if the first load produced rows. Reaching the bottom loads the next page and
 * refreshes the adapter until an empty page sets isListEnd.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.rallato.whatsapp.R
import com.rallato.whatsapp.adapter.MakingListAdapter
import com.rallato.whatsapp.data.AudioData
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.manager.WhatsappManager
import com.rallato.whatsapp.utils.OgLog
import com.rallato.whatsapp.utils.ScrollListView

class MakingListActivity : BaseActivity(){

    /**
     * Paging state: currentPage advances only after a non-empty page, and once isListEnd is true,
     * no further queries are made.
     */
    var audioList: ArrayList<AudioData> = ArrayList()
    var makingListAdapter: MakingListAdapter? = null
    var currentPage = 0
    val pageSize = 20
    var isListEnd = false

    override fun getContentView(): Int {
        return R.layout.activity_making_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBarTitle = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.MAKING_LIST, actionBarTitle)
    }

    override fun initData() {
        pagingAudioList()
    }

    override fun initView() {
        // Relies on audioList already holding rows from pagingAudioList. With no rows, the
        // empty-list text replaces the list and no listeners are attached.
        if(audioList.isNotEmpty()) {
            makingListAdapter = MakingListAdapter(this, audioList)

            findViewById<ScrollListView>(R.id.slvMaking).setOnBottomReachedListener(object :
                ScrollListView.OnBottomReachedListener {
                override fun onBottomReached() {
                    if(!isListEnd){
                        pagingAudioList()

                        // The adapter holds this same audioList, so notifying it is enough to show
                        // the appended rows.
                        makingListAdapter!!.notifyDataSetChanged()
                    }
                }
            })

            findViewById<ScrollListView>(R.id.slvMaking).onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    showMakingEditActivity(position)
                }

            findViewById<ScrollListView>(R.id.slvMaking).adapter = makingListAdapter
            findViewById<ScrollListView>(R.id.slvMaking).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoList).visibility = View.GONE
        }
        else{
            findViewById<ScrollListView>(R.id.slvMaking).visibility = View.GONE
            findViewById<TextView>(R.id.tvNoList).visibility = View.VISIBLE
        }
    }

    fun pagingAudioList(){
        // The !! throws if the query returns a null cursor.
        val audioCursor = WhatsappManager.getInstance().getAllAudioList(this, pageSize, currentPage)!!
        OgLog.d("audioCursor : ${audioCursor.count}")
        // If pages 0, 1 and 2 return 20, 20 and 5 rows, currentPage ends at 3; the next call
        // returns 0 rows and sets isListEnd. A short page alone does not end the list.
        if(audioCursor.count > 0) {
            currentPage++
        }
        else{
            isListEnd = true
        }

        while (audioCursor.moveToNext()) {
            val audioData = AudioData()

            // getColumnIndex returns -1 for a missing column, which makes the read fail, so the
            // cursor must contain all five columns.
            val id =  audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID))
            val artist = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
            val title =  audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
            val path =  audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA))
            val albumId = audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
            // The album art path is looked up separately for each row from its album id.
            val albumArt = WhatsappManager.getInstance().getAlbumArtPath(this, albumId)

            audioData.id = id
            audioData.artist = artist
            audioData.title = title
            audioData.path = path
            audioData.albumArt = albumArt

            audioList.add(audioData)
        }
        audioCursor.close()
    }

    fun showMakingEditActivity(position : Int){
        // The position indexes audioList directly, which matches the adapter's rows because both
        // use the same list.
        val audioData = audioList[position]
        val intent = Intent(this, MakingEditActivity::class.java)
        intent.putExtra("ACTIONBAR_TITLE", getString(R.string.making_ringtone))
        // MakingEditActivity reads this extra back with getParcelableExtra under the same key.
        intent.putExtra("AUDIO_DATA", audioData)
        startActivity(intent)
        // The slide-in transition is applied right after the start request so it replaces the
        // default animation.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {

    }
}
