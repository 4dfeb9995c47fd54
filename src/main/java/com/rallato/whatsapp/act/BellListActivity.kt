/*
 * Shows a paged list of ringtones for one category and plays their samples from the same screen.
 * The first page loads in initData, more pages load as the list reaches its bottom, and the sort
 * buttons reload from page one. All three paths share bellList, reqBellData and isListEnd, so they
 * must keep pageNo, orderBy and the end flag consistent. Play and open requests come in through
 * the bus only while the screen is in front, and drive a single lazily created AudioManager. For
 * the my-name category, a floating button submits a name and then tries to show a rewarded video
 * ad.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.rallato.whatsapp.R
import com.rallato.whatsapp.adapter.BellListAdapter
import com.rallato.whatsapp.bus.BusNotifyListPlayAudio
import com.rallato.whatsapp.bus.BusNotifyListShowPlayer
import com.rallato.whatsapp.bus.BusProvider
import com.rallato.whatsapp.data.ProductData
import com.rallato.whatsapp.data.req.ReqMyNameInsertData
import com.rallato.whatsapp.data.req.ReqProductData
import com.rallato.whatsapp.data.res.ResData
import com.rallato.whatsapp.data.res.ResProductData
import com.rallato.whatsapp.dialog.MyNameSubmitDialog
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.enums.SortType
import com.rallato.whatsapp.manager.AdmobManager
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.NetworkManager
import com.rallato.whatsapp.manager.PropertyManager
import com.rallato.whatsapp.statics.APIErrorCode
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.utils.OgLog
import com.rallato.whatsapp.utils.ScrollListView
import com.squareup.otto.Subscribe

class BellListActivity : BaseActivity() {

    /**
     * Stays 0 until initData copies CATEGORY_CODE from the intent, so any check made before that
     * sees 0.
     */
    var categoryCode = 0 //메인화면의 카테고리 리스트 값
    var categorySubCode = 0 //사용자 음성녹음시 부가정보 (남자?, 여자?)

    /**
     * Single backing list shared with the adapter; every load mutates it in place and then
     * notifies the adapter rather than replacing it.
     */
    var bellList = ArrayList<ProductData>()
    var bellListAdapter: BellListAdapter? = null

    /**
     * Set from end_yn on every response; while true, the bottom-reached listener stops requesting
     * further pages.
     */
    var isListEnd = false //리스트 최종 데이터 여부
    /**
     * One request object reused for the first load, paging and sorting, so pageNo and orderBy
     * carry over between those calls.
     */
    var reqBellData = ReqProductData()
    val PAGE_SIZE = 20 //페이징처리 시 갖져암 서버에서 가져오는 갯수
    /**
     * Guards against overlapping page requests; it is cleared only when a page arrives
     * successfully.
     */
    var isPaging = false // 페이징처리중 여부

    /**
     * Created on the first play request and reused afterwards through reload, so one player serves
     * the whole list.
     */
    var audioManager: AudioManager? = null //링톤 오디오 객체

    var admobManager: AdmobManager = AdmobManager() //광고 객체

    private var mSaveTitle = ""

    override fun getContentView(): Int {
        return R.layout.activity_bell_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionbarTitle = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.LIST, actionbarTitle)

        //마이네임 리스트 경우에만 광고 보여주기
        if (categoryCode == CategoryCode.MY_NAME_RINGTONE) {
            // categoryCode is only assigned in initData, so this branch sees the intent's value
            // only if initData has already run inside super.onCreate. For this category, initView
            // also calls makeRewardVideoAd.
            initRewardAdmob()
        }
    }

    override fun initData() {
        //loading dialog show
        findViewById<LinearLayout>(R.id.llProgress).visibility = View.VISIBLE

        //main 화면에서 카테고리 받아오기
        categoryCode = intent.getIntExtra("CATEGORY_CODE", 0)
        categorySubCode = intent.getIntExtra("CATEGORY_SUB_CODE", 0)

        // Page 1 of PAGE_SIZE items in newest-first order; pagingList and sortList later change
        // pageNo and orderBy on this same object.
        reqBellData.userNo = PropertyManager.getInstance().userNo
        reqBellData.pageNo = 1
        reqBellData.pageSize = PAGE_SIZE
        reqBellData.productCategoryCode = categoryCode
        reqBellData.productCategorySubCode = categorySubCode
        reqBellData.orderBy = SortType.NEW.type //기본적으로 신상품순으로 리스트 보여주기

        //get list
        NetworkManager.getInstance().getProductList(this, reqBellData, object : NetworkManager.OnNetworkResultListener<ResProductData?> {
            override fun onResult(response: ResProductData?) {
                //dialog close
                findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE
                // The response is assumed non-null. On success, the first page is stored and the
                // adapter is built. On any error code the message is toasted and the screen
                // closes.
                if (response!!.errcode == APIErrorCode.SUCCESS) {
                    //list end check
                    isListEnd = response.end_yn == "Y"
                    //bell list
                    bellList.addAll(response.list)
                    //최초 리스트 생성
                    initListView()

                } else {
                    Toast.makeText(this@BellListActivity, response.errmsg, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

        })

    }

    override fun initView() {
        // Only the my-name and voice-recording categories show the floating button, each with its
        // own image. Other categories leave it in its layout state.
        when (categoryCode) {
            CategoryCode.MY_NAME_RINGTONE -> {
                findViewById<ImageButton>(R.id.ibFloating).visibility = View.VISIBLE //플로팅 버튼 생성
                findViewById<ImageButton>(R.id.ibFloating).setImageResource(R.drawable.btn_voice_submit) //플로팅 버튼 생성
                admobManager.makeRewardVideoAd(this) //광고 생성
            }

            CategoryCode.VOICE_RECORDING -> {
                findViewById<ImageButton>(R.id.ibFloating).visibility = View.VISIBLE //플로팅 버튼 생성
                findViewById<ImageButton>(R.id.ibFloating).setImageResource(R.drawable.btn_voice_floating) //플로팅 버튼 생성
            }
        }

        // Both sort buttons route through onClick to sortList.
        findViewById<Button>(R.id.btNew).setOnClickListener(this) // 최신순
        findViewById<Button>(R.id.btPopular).setOnClickListener(this) // 인기순
    }

    fun initAudio(position: Int) {

        // Binds the player to this row's sample_url; later rows reach the same player through
        // reload instead of this method.
        audioManager = AudioManager(this, bellList[position].sample_url)

        //audio onreuslt
        audioManager!!.setOnAudioListener(object : AudioManager.OnAudioListener {
            override fun onResult(mp: MediaPlayer?, state: AudioState?) {
                // Prepared leads to play, so a track starts as soon as it is ready. Completion
                // rewinds to 0 and clears every row's selection so no row stays marked as playing.
                // Reload prepares the player again for the new URL.
                when (state) {
                    AudioState.AUDIO_STATE_PREAPRED -> audioManager!!.play()
                    AudioState.AUDIO_STATE_COMPLETE -> {
                        //progress 초기화
                        audioManager!!.mediaPlayer.seekTo(0)
                        //bell list selected change
                        for (rd in bellList) rd.setSelected(false)
                        //bell list reload
                        bellListAdapter!!.notifyDataSetChanged()
                    }

                    AudioState.AUDIO_STATE_RELOAD -> audioManager!!.preparePlayer()

                    else -> {}
                }
            }

        })

        //audio prepared
        audioManager!!.preparePlayer()

    }

    /**
     * The adapter and bottom-reached listener are attached only when the first page has rows. An
     * empty first page just shows the invalid-list text, and no later page is ever requested from
     * here.
     */
    fun initListView() {
        //if bell list is empty
        if (!bellList.isEmpty()) {
            //show list
            findViewById<LinearLayout>(R.id.llVallidList).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvInvalidList).visibility = View.GONE

            //init adapter
            bellListAdapter = BellListAdapter(this, bellList)
            //페이징 처리 메소드
            findViewById<ScrollListView>(R.id.slvBell).setOnBottomReachedListener(object : ScrollListView.OnBottomReachedListener {
                override fun onBottomReached() {
                    //list end check
                    if (!isListEnd) {
                        //get paging list
                        pagingList()
                    }
                }

            })
            findViewById<ScrollListView>(R.id.slvBell).adapter = bellListAdapter

        } else {
            //not show list
            findViewById<LinearLayout>(R.id.llVallidList).visibility = View.GONE
            findViewById<TextView>(R.id.tvInvalidList).visibility = View.VISIBLE
        }
    }

    override fun clickAbLeft() {
        finish()
    }

    override fun clickAbRight() {
        showSearchActivity()
    }

    /**
     * Example with PAGE_SIZE 20: after the first load pageNo is 1, and reaching the bottom sends
     * pageNo 2 and appends rows 21 to 40. This repeats until a response has end_yn "Y".
     */
    fun pagingList() {
        //paging loading check
        if (!isPaging) {
            //loading dialog show
            findViewById<LinearLayout>(R.id.llProgress).visibility = View.VISIBLE;

            //paging loading check
            isPaging = true

            //increase page no
            reqBellData.pageNo = reqBellData.pageNo + 1

            //get list
            NetworkManager.getInstance().getProductList(this, reqBellData, object : NetworkManager.OnNetworkResultListener<ResProductData> {
                override fun onResult(response: ResProductData?) {
                    //dialog close
                    findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE;
                    // Appends rather than replaces, keeping earlier pages and their scroll
                    // position in the adapter.
                    if (response!!.errcode == APIErrorCode.SUCCESS) {
                        findViewById<LinearLayout>(R.id.llVallidList).visibility = View.VISIBLE;
                        findViewById<TextView>(R.id.tvInvalidList).visibility = View.GONE;

                        //list end check
                        isListEnd = response.end_yn == "Y"

                        //bell list add
                        bellList.addAll(response.list)

                        bellListAdapter!!.notifyDataSetChanged()

                        //페이징 REFRESH
                        isPaging = false

                    } else {
                        findViewById<LinearLayout>(R.id.llVallidList).visibility = View.GONE;
                        findViewById<TextView>(R.id.tvInvalidList).visibility = View.VISIBLE;

                        Toast.makeText(this@BellListActivity, response.errmsg, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            })
        }

    }

    /**
     * Starts over from page 1 with the new order and clears the end flag, so paging can resume
     * after the replaced list.
     */
    fun sortList(sort: SortType) {
        //dialog show
        findViewById<LinearLayout>(R.id.llProgress).visibility = View.VISIBLE;

        //init list end check
        isListEnd = false

        //reqBellData init!!
        reqBellData.pageNo = 1
        reqBellData.orderBy = sort.type

        //get list
        NetworkManager.getInstance().getProductList(this, reqBellData, object : NetworkManager.OnNetworkResultListener<ResProductData> {
            override fun onResult(response: ResProductData?) {

                // Button highlighting follows the requested sort even when the response is an
                // error.
                when (sort) {
                    SortType.NEW -> {
                        findViewById<Button>(R.id.btNew).setTextColor(ContextCompat.getColor(this@BellListActivity, R.color.btn_filter_color_on))
                        findViewById<Button>(R.id.btNew).setBackgroundResource(R.drawable.btn_filter_border_left_on)
                        findViewById<Button>(R.id.btPopular).setTextColor(ContextCompat.getColor(this@BellListActivity, R.color.btn_filter_color_off))
                        findViewById<Button>(R.id.btPopular).setBackgroundResource(R.drawable.btn_filter_border_right_off)
                    }
                    SortType.POPULAR -> {
                        findViewById<Button>(R.id.btNew).setTextColor(ContextCompat.getColor(this@BellListActivity, R.color.btn_filter_color_off))
                        findViewById<Button>(R.id.btNew).setBackgroundResource(R.drawable.btn_filter_border_left_off)
                        findViewById<Button>(R.id.btPopular).setTextColor(ContextCompat.getColor(this@BellListActivity, R.color.btn_filter_color_on))
                        findViewById<Button>(R.id.btPopular).setBackgroundResource(R.drawable.btn_filter_border_right_on)
                    }
                    else -> {}
                }
                //dialog close
                findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE;
                // On success the old rows are cleared and replaced by the new first page. The
                // scroll to the top is posted so it runs after the list has taken the new data.
                if (response!!.errcode == APIErrorCode.SUCCESS) {
                    //list end check
                    isListEnd = response.end_yn == "Y"
                    //clear list
                    bellList.clear()
                    //bell list add
                    bellList.addAll(response.list)
                    //bell list refresh
                    bellListAdapter!!.notifyDataSetChanged()
                    //scroll move
                    findViewById<ScrollListView>(R.id.slvBell).post {
                        findViewById<ScrollListView>(R.id.slvBell).smoothScrollToPosition(0)
                    }


                } else {
                    Toast.makeText(this@BellListActivity, response.errmsg, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        })
    }

    /**
     * The listener callbacks only log; nothing here reacts to load failure or close.
     */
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
            }
        })
    }

    /**
     * The base class handles its own clicks first; only the two sort buttons are handled here.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btNew -> sortList(SortType.NEW)
            R.id.btPopular -> sortList(SortType.POPULAR)
        }
    }

    override fun onResume() {
        // Reward ad lifecycle calls are made only for the my-name category, matching where the ad
        // was created.
        if (categoryCode == CategoryCode.MY_NAME_RINGTONE)
            admobManager.onResumeRewardVideoAd(this)

        super.onResume()
        // Subscribed only while in front, so a list screen below another one answers no rows.
        BusProvider.getInstance().register(this)
    }

    override fun onPause() {
        if (categoryCode == CategoryCode.MY_NAME_RINGTONE)
            admobManager.onPauseRewardVideoAd(this)

        // Unregistered before super.onPause, mirroring the registration in onResume.
        BusProvider.getInstance().unregister(this)
        super.onPause()
    }

    /**
     * Stops playback when the screen is no longer visible, but keeps the player so it can be
     * reused on return.
     */
    override fun onStop() {
        super.onStop()
        if (audioManager != null) {
            val mediaPlayer = audioManager!!.mediaPlayer
            if (mediaPlayer.isPlaying) {
                audioManager!!.stop()
            }
        }
    }

    override fun onDestroy() {
        // The player is released only here; after this the shared AudioManager must not be used
        // again.
        if (audioManager != null) {
            audioManager!!.release()
        }

        if (categoryCode == CategoryCode.MY_NAME_RINGTONE)
            admobManager.onDestroyRewardVideoAd(this)

        super.onDestroy()
    }

    @Subscribe
    fun showWhatsappPlayer(event: BusNotifyListShowPlayer?) {
        val data = bellList[event!!.position]
        // product_category_code is a string parsed with Integer.parseInt, so it must hold a
        // decimal integer for the title lookup to work.
        val actionbarTitle = getString(CategoryCode.getCategoryName(Integer.parseInt(data.product_category_code)))
        val i = Intent(this@BellListActivity, BellPlayerActivity::class.java)
        i.putExtra("ACTIONBAR_TITLE", actionbarTitle)
        i.putExtra("PRODUCT_DATA", data)
        startActivity(i)
    }

    @Subscribe
    fun playSound(event: BusNotifyListPlayAudio?) {
        //list selected init
        for (rd in bellList) {
            rd.setSelected(false)
        }
        //select data
        bellList[event!!.position].setSelected(event.isPlay)

        bellListAdapter!!.notifyDataSetChanged()

        // The first play creates the player for this row. Later plays reload it with the new row's
        // URL. A stop uses the existing player, so a stop event assumes some row was played
        // before.
        if (event.isPlay) {
            if (audioManager == null)
                initAudio(event.position)
            else
                audioManager!!.reload(bellList[event.position].sample_url)
        } else
            audioManager!!.stop()

    }

    /**
     * 플로팅버튼 클릭
     */
    fun onClickFloatingButton(v: View) {
        // Only the two categories that show the floating button react to it.
        when (categoryCode) {
            CategoryCode.MY_NAME_RINGTONE -> {
                showMyNameSubmitDialog()
            }
            CategoryCode.VOICE_RECORDING -> {
                showVoiceRecordActivity()
            }
        }
    }

    /**
     * 음성녹음 화면으로 이동
     */
    private fun showVoiceRecordActivity() {
        val i = Intent(this@BellListActivity, VoiceRecordActivity::class.java)
        i.putExtra("ACTIONBAR_TITLE", getString(R.string.voice_recording))
        startActivity(i)
    }

    /**
     * 마이네임 등록 다이얼로그
     */
    private fun showMyNameSubmitDialog() {
        val dialog = MyNameSubmitDialog()
        // The name reaches the server only through this callback, after the dialog reports
        // completion.
        dialog.setOnSubmitCompleteListener(object : MyNameSubmitDialog.OnSubmitCompleteListener {
            override fun onComplete(myName: String) {
                insertMyNameRingtone(myName)
            }

        })

        dialog.show(supportFragmentManager, "MyNameSubmitDialog")
    }

    /**
     * The request carries the stored user number, the fixed my-name category and the typed name as
     * speech.
     */
    private fun insertMyNameRingtone(myName: String) {
        val reqData = ReqMyNameInsertData()
        reqData.userNo = PropertyManager.getInstance().userNo
        reqData.productCategoryCode = CategoryCode.MY_NAME_RINGTONE
        reqData.speech = myName

        NetworkManager.getInstance().insertMyNameRingtone(this
                , reqData, object : NetworkManager.OnNetworkResultListener<ResData> {
            override fun onResult(response: ResData?) {
                //success
                if (response!!.errcode == APIErrorCode.SUCCESS) {
                    //reward video ad
                } else {
                    //error
                    Toast.makeText(this@BellListActivity, R.string.error_msg_my_name_ringtone, Toast.LENGTH_SHORT).show()
                }

                // The ad attempt runs after both success and failure; failure only adds an error
                // toast first.
                showRewardVideoAd()
            }
        })
    }

    /**
     * If the rewarded ad is not ready, this waits 3000 ms on the progress view and checks once
     * more. If it is still not loaded, it only logs and shows no ad.
     */
    private fun showRewardVideoAd() {
        //advertisement show check
        if (admobManager.isRewardAdLoaded()) {
            OgLog.d("MY_NAME_RINGTONE isRewardAdLoaded")
            admobManager.showRewardVideoAd()
        } else {
            findViewById<LinearLayout>(R.id.llProgress).postDelayed(object : Runnable {
                override fun run() {
                    OgLog.d("MY_NAME_RINGTONE postDelayed")
                    if (admobManager.isRewardAdLoaded()) {
                        OgLog.d("MY_NAME_RINGTONE postDelayed isRewardAdLoaded")
                        admobManager.showRewardVideoAd()
                    } else {
                        OgLog.d("MY_NAME_RINGTONE postDelayed finish")
                    }
                }
            }, 3000)
        }
    }

    fun showSearchActivity() {
        val i = Intent(this@BellListActivity, SearchListActivity::class.java)
        // Passes the action bar search text and the current category, so the search screen can
        // scope its query to this list's category.
        i.putExtra("SEARCH_KEYWORD", etAbSearch!!.text.toString())
        i.putExtra("CATEGORY_CODE", categoryCode)
        startActivity(i)
        // Replaces the default transition with a slide-in from the right.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }
}
