/*
 * Shows a paged list of products found by the keyword and category codes passed in the launching
 * intent, and plays each product's audio sample. initData fills one request object and fetches
 * page 1. initListView then binds the adapter and a bottom-reached listener, and pagingList
 * resends the same request with the next page number. Bus events from list rows arrive only
 * between onResume and onPause; they either open a player screen for a row or toggle sample
 * playback through one AudioManager, which is created on first play, stopped in onStop and
 * released in onDestroy.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.rallato.whatsapp.R
import com.rallato.whatsapp.adapter.BellListAdapter
import com.rallato.whatsapp.bus.BusNotifyListPlayAudio
import com.rallato.whatsapp.bus.BusNotifyListShowPlayer
import com.rallato.whatsapp.bus.BusProvider
import com.rallato.whatsapp.data.ProductData
import com.rallato.whatsapp.data.req.ReqProductData
import com.rallato.whatsapp.data.res.ResProductData
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.enums.SortType
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.NetworkManager
import com.rallato.whatsapp.manager.PropertyManager
import com.rallato.whatsapp.statics.APIErrorCode
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.utils.ScrollListView
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_search_list.*

class SearchListActivity : BaseActivity() {

    // Set from end_yn == "Y" on each successful response; once true, reaching the bottom of the
    // list requests no further pages.
    var isListEnd = false

    var searchKeyword: String? = null
    var categoryCode: Int = 0
    var categorySubCode: Int = 0

    // Blocks a second bottom-reached callback from bumping pageNo again while a page request is
    // pending; it is cleared only on success, since a failed page closes the screen.
    var isPaging = false
    // Sent as pageSize on every request; each successful response is appended whole to bellList.
    val PAGE_SIZE = 20

    // Backing list of the adapter; bus events index it directly by row position, so positions must
    // match the adapter's order.
    var bellList: ArrayList<ProductData> = ArrayList()
    var bellListAdapter: BellListAdapter? = null
    var audioManager: AudioManager? = null

    // Kept across calls so each page request carries the same user, search and category filters,
    // with only pageNo changing.
    var reqBellData = ReqProductData()

    /****************************************************
     * SUPER
     */
    override fun getContentView(): Int {
        return R.layout.activity_search_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar(ActionbarType.SEARCH_LIST, searchKeyword)
    }

    override fun onResume() {
        super.onResume()
        // Subscribed only while in front, so a list screen below another one answers no rows.
        BusProvider.getInstance().register(this)
    }

    // Unregisters before the base class pauses, mirroring the register call made after
    // super.onResume.
    override fun onPause() {
        BusProvider.getInstance().unregister(this)
        super.onPause()
    }

    /****************************************************
     * INHERITED METHODS
     */
    override fun initView() {}

    override fun initData() {
        // A missing keyword leaves searchKeyword null, and missing category codes default to 0,
        // which are sent unchanged in the request.
        searchKeyword = intent.getStringExtra("SEARCH_KEYWORD")
        categoryCode = intent.getIntExtra("CATEGORY_CODE", 0)
        categorySubCode = intent.getIntExtra("CATEGORY_SUB_CODE", 0)

        //get list
        llProgress.visibility = View.VISIBLE
        reqBellData.userNo = PropertyManager.getInstance().userNo
        reqBellData.pageNo = 1
        reqBellData.pageSize = PAGE_SIZE
        reqBellData.search = searchKeyword
        reqBellData.orderBy = SortType.NEW.type
        reqBellData.productCategoryCode = categoryCode
        reqBellData.productCategorySubCode = categorySubCode

        NetworkManager.getInstance().getProductList(this@SearchListActivity, reqBellData,
            object : NetworkManager.OnNetworkResultListener<ResProductData>{
                    override fun onResult(data: ResProductData) {
                        llProgress.visibility = View.GONE
                        if(data.errcode == APIErrorCode.SUCCESS){
                            // Flag and rows are stored before initListView builds the adapter from
                            // bellList; on an error code the message is toasted and the screen
                            // closes.
                            isListEnd = data.end_yn == "Y"
                            bellList.addAll(data.list)
                            initListView()
                        }else{
                            Toast.makeText(this@SearchListActivity, data.errmsg, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
            })


    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {}

    // Stops only a sample that is currently playing; the manager is kept for reuse and released
    // only in onDestroy.
    override fun onStop() {
        super.onStop()
        if(audioManager!=null && audioManager!!.mediaPlayer.isPlaying){
            audioManager!!.stop()
        }
    }

    /****************************************************
     * CLASS METHODS
     */
    fun initListView(){

        // An empty first page shows tvInvalidList instead of the list, and no paging listener is
        // attached.
        if( bellList.isNotEmpty() ){
            slvSearch.visibility = View.VISIBLE
            tvInvalidList.visibility = View.GONE

            bellListAdapter = BellListAdapter(this, bellList)
            slvSearch.setOnBottomReachedListener(object: ScrollListView.OnBottomReachedListener{
                override fun onBottomReached() {
                    if(!isListEnd)
                        pagingList()
                }
            })
            slvSearch.adapter = bellListAdapter

        }else{
            slvSearch.visibility = View.GONE
            tvInvalidList.visibility = View.VISIBLE
        }

    }

    // Builds a manager for the row's sample_url and drives it through its state callbacks. A
    // prepared state starts playback. A completed state rewinds to 0 and clears every row's
    // selection so no row still shows as playing. A reload state prepares the player again. The
    // preparePlayer call at the end starts this chain.
    fun initAudio(position: Int){

        audioManager = AudioManager(this@SearchListActivity, bellList[position].sample_url)
        audioManager!!.setOnAudioListener(object: AudioManager.OnAudioListener{
            override fun onResult(mp: MediaPlayer?, state: AudioState?) {
                if(state==null) return
                when(state){
                    AudioState.AUDIO_STATE_PREAPRED -> {
                        audioManager!!.play()
                    }
                    AudioState.AUDIO_STATE_COMPLETE -> {
                        audioManager!!.mediaPlayer.seekTo(0)
                        for(data in bellList) {
                            data.isSelected = false
                        }
                        bellListAdapter!!.notifyDataSetChanged()
                    }
                    AudioState.AUDIO_STATE_RELOAD -> {
                        audioManager!!.preparePlayer()
                    }
                    else -> {}
                }
            }

        })

        audioManager!!.preparePlayer()
    }

    fun pagingList(){
        if(!isPaging){
            llProgress.visibility = View.VISIBLE
            isPaging = true

            //get list
            reqBellData.pageNo = reqBellData.pageNo + 1

            // pageNo has just been incremented, so after the first page (pageNo 1) this call asks
            // for page 2.
            NetworkManager.getInstance().getProductList(this@SearchListActivity, reqBellData,
                object : NetworkManager.OnNetworkResultListener<ResProductData>{
                    override fun onResult(data: ResProductData) {
                        llProgress.visibility = View.GONE

                        if(data.errcode == APIErrorCode.SUCCESS){
                            slvSearch.visibility = View.VISIBLE
                            tvInvalidList.visibility = View.GONE

                            isListEnd = data.end_yn == "Y"
                            bellList.addAll(data.list)
                            // Rows are appended to the same list the adapter holds, so notifying
                            // it is enough and no new adapter is made.
                            bellListAdapter!!.notifyDataSetChanged()

                            isPaging = false

                        }else{
                            // A failed page hides the list, shows the empty message and then
                            // closes the screen.
                            slvSearch.visibility = View.GONE
                            tvInvalidList.visibility = View.VISIBLE

                            Toast.makeText(this@SearchListActivity, data.errmsg, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                })
        }
    }

    /****************************************************
     * ANDROID
     */
    override fun onDestroy() {
        // Frees the player, which exists only if a sample was ever played.
        if(audioManager!=null) {
            audioManager!!.release()
        }
        super.onDestroy()
    }

    /****************************************************
     * BUS EVENT
     */

    @Subscribe
    fun showWhatsappPlayer(event: BusNotifyListShowPlayer?){
        // The event position indexes bellList; product_category_code is a string parsed to an int
        // to look up the title's string resource.
        val productData = bellList[event!!.position]
        val actionbarTitleId = CategoryCode.getCategoryName(Integer.parseInt(productData.product_category_code))
        val actionbarTitle = getString(actionbarTitleId)

        val intent = Intent(this@SearchListActivity, BellPlayerActivity::class.java)
        intent.putExtra("ACTIONBAR_TITLE", actionbarTitle)
        intent.putExtra("PRODUCT_DATA", productData)

        startActivity(intent)
    }

    @Subscribe
    fun playSound(event: BusNotifyListPlayAudio?){

        // Clearing every row first and then marking only the tapped row keeps at most one row
        // selected.
        for(data in bellList){
            data.isSelected = false
        }

        bellList[event!!.position].isSelected = event.isPlay
        bellListAdapter!!.notifyDataSetChanged()

        if(event.isPlay) {
            // The first play creates the manager through initAudio; later plays reuse it and
            // reload it with the new row's sample URL.
            if(audioManager==null) {
                this.initAudio(event.position)
            }else{
                // 새로운 음원 경로 설정
                audioManager!!.reload(bellList[event.position].sample_url)
            }

        }else{
            // A stop event only stops the shared manager; the row's selection has already been
            // cleared above.
            audioManager!!.stop()
        }

    }
}
